package com.belvalin.widgets;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvalin.mvp.ui.viewsource.BrowserActivity;

/**
 * Passes page events of a NewsWebView to its listener. Links tapped in the quick view open in the
 * in-app browser, so the article stays in place; the original page view follows them itself.
 */
class NewsWebViewClient extends WebViewClient {
    private final NewsWebView webView;

    NewsWebViewClient(NewsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webView.webType == 2) {
            if (url != null && url.startsWith("http")) {
                BrowserActivity.start(view.getContext(), url);
            }
            return true;
        }
        if (webView.webType == 1 && webView.newsListener != null) {
            webView.newsListener.onPageReset();
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView.newsListener != null) {
            webView.newsListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.releaseListener();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webView.newsListener != null) {
            webView.newsListener.onLoadFailed();
        }
    }
}

package com.belvalin.mvp.ui.viewsource;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the source page's links in the web view; loading shows while a page loads, and the retry
 * view when it fails.
 */
class SourceWebViewClient extends WebViewClient {

    private final NewsSourceActivity activity;

    SourceWebViewClient(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.progressBar.setVisibility(View.GONE);
        activity.retryView.setVisibility(View.VISIBLE);
    }
}

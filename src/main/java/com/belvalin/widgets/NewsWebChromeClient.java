package com.belvalin.widgets;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belvalin.BelvaLinSdk;

/**
 * Hands the article page's bridge calls, sent as prompts, to the view's bridge, and its load
 * progress to the view's listener. Script errors are reported in release builds.
 */
class NewsWebChromeClient extends WebChromeClient {
    private final NewsWebView webView;

    NewsWebChromeClient(NewsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webView.newsListener != null) {
            webView.newsListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (webView.jsBridge != null && webView.jsBridge.handleMessage(message)) {
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (!BelvaLinSdk.enabled && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            NewsWebView.reportJsError(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }
}

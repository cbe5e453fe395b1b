package com.brivotec.web;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivotec.bridge.WebBridge;

/**
 * Passes the page's bridge calls, sent as prompts, to the WebBridge, and console messages to
 * onJsConsoleMessage.
 */
public class BridgeChromeClient extends WebChromeClient {
    protected final WebBridge bridge;

    public BridgeChromeClient(WebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (bridge != null && bridge.handleMessage(message)) {
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        onJsConsoleMessage(consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }

    protected void onJsConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("BridgeChromeClient", consoleMessage.message() + " (" + consoleMessage.sourceId()
                + ":" + consoleMessage.lineNumber() + ")");
    }
}

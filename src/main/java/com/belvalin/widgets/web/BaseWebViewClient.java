package com.belvalin.widgets.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the in-app browser. Web links load in the view; links of other schemes (app
 * links such as market:, tel: or intent:) are handed to the app that handles them.
 */
public class BaseWebViewClient extends WebViewClient {
    private Context context;
    protected String url;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * The page the browser was opened with.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("about:")
                || url.startsWith("javascript:") || url.startsWith("data:")) {
            return false;
        }
        openExternal(url);
        return true;
    }

    private void openExternal(String url) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the context; links of other schemes are ignored afterwards.
     */
    public void release() {
        context = null;
    }
}

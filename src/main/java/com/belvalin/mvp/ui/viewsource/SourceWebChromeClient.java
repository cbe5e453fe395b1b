package com.belvalin.mvp.ui.viewsource;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hides the loading bar once the page has fully loaded.
 */
class SourceWebChromeClient extends WebChromeClient {

    private final NewsSourceActivity activity;

    SourceWebChromeClient(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

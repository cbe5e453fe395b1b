package com.belvalin.mvp.ui.viewsource;

import android.view.View;

/**
 * A tap on this item of the source page's menu opens the source page in a browser.
 */
class OpenInBrowserClickListener implements View.OnClickListener {

    private final NewsSourceActivity activity;

    OpenInBrowserClickListener(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openInBrowser();
    }
}

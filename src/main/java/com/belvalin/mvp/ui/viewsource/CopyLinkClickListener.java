package com.belvalin.mvp.ui.viewsource;

import android.view.View;

/**
 * A tap on this item of the source page's menu copies the source page's link.
 */
class CopyLinkClickListener implements View.OnClickListener {

    private final NewsSourceActivity activity;

    CopyLinkClickListener(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.copyLink();
    }
}

package com.belvalin.mvp.ui.viewsource;

import android.view.View;

/**
 * A tap on the retry view loads the source page again.
 */
class RetryClickListener implements View.OnClickListener {

    private final NewsSourceActivity activity;

    RetryClickListener(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoading();
        activity.loadUrl();
    }
}

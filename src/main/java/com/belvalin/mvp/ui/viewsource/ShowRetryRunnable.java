package com.belvalin.mvp.ui.viewsource;

import android.view.View;

/**
 * On the main thread after a load timed out: a page still loading gives way to the retry view.
 */
class ShowRetryRunnable implements Runnable {

    private final NewsSourceActivity activity;

    ShowRetryRunnable(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setVisibility(View.GONE);
            activity.retryView.setVisibility(View.VISIBLE);
        }
    }
}

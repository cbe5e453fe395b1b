package com.belvalin.mvp.ui.newsdetail.presenter;

import android.view.View;

/**
 * Hides the comment tip when its time is up.
 */
class HideTipRunnable implements Runnable {

    private final View tipView;

    HideTipRunnable(View tipView) {
        this.tipView = tipView;
    }

    @Override
    public void run() {
        tipView.setVisibility(View.GONE);
    }
}

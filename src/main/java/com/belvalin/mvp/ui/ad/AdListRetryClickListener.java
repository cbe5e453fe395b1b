package com.belvalin.mvp.ui.ad;

import android.view.View;

/**
 * A tap on the empty view loads the ads again, with the loading view shown meanwhile.
 */
class AdListRetryClickListener implements View.OnClickListener {
    private final AdListActivity activity;

    AdListRetryClickListener(AdListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.emptyView.setVisibility(View.GONE);
        activity.loadingView.startLoading();
        activity.presenter.loadFacebookAd();
    }
}

package com.belvalin.mvp.ui.ad;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * Pull to refresh loads another batch of ads; loading more is turned off on this list.
 */
class AdListRefreshListener implements XRecyclerView.LoadingListener {
    private final AdListActivity activity;

    AdListRefreshListener(AdListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.presenter.loadFacebookAd();
    }

    @Override
    public void onLoadMore() {
    }
}

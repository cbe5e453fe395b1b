/*
 * Shows native ads in a pull-to-refresh list. When AdListPresenter's shared cache already holds
 * ads, the list is filled from it straight away; otherwise a loading animation runs while the
 * presenter requests a batch. The presenter answers through showAds with the ads to show, or
 * through onAdsLoadFailed on error or timeout, and both paths end any refresh in progress and fade
 * the loading view out.
 */
package com.belvalin.mvp.ui.ad;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belvalin.R;
import com.belvalin.adapter.ad.AdListAdapter;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.widgets.LoadingImageView;

import java.util.List;

/**
 * 展示广告列表
 */
public class AdListActivity extends BaseActionBarActivity implements AdListView {

    XRecyclerView recyclerView;
    LoadingImageView loadingView;
    TextView emptyView;

    AdListAdapter adapter = new AdListAdapter();
    AdListPresenter presenter = new AdListPresenter();

    @Override
    protected void initViews() {
        recyclerView = findViewByIdAndCast(R.id.hi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new AdListRefreshListener(this));
        // Only pull-to-refresh is used; loading further ads by paging is switched off.
        recyclerView.setLoadingMoreEnabled(false);
        loadingView = findViewByIdAndCast(R.id.h7);
        emptyView = findViewByIdAndCast(R.id.hj);

        emptyView.setOnClickListener(new AdListRetryClickListener(this));

        // The presenter must be attached before loadFacebookAd, because that call reads the
        // attached view both to deliver its answer and to schedule the timeout.
        presenter.attach(getApplicationContext(), this);

        if (!presenter.hasAdCache()) {
            // 初次加载
            recyclerView.setVisibility(View.GONE);
            loadingView.startLoading();

            presenter.loadFacebookAd();
        } else {
            // 填充广告数据
            showAds(presenter.getAdNews());
        }
    }

    @Override
    public void showAds(List ads) {
        if (CollectionUtils.isNotEmpty(ads)) {
            adapter.addItems(ads);

            // 记录填充过广告
            com.flurry.android.FlurryAgent.logEvent("show_ad_list");
        }

        // An empty batch still hides the loading and empty views and shows the list, so a load
        // that brings no new ads ends in an empty list rather than the empty view.
        loadingView.fadeOutWithListener(null);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.refreshComplete();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        TextView title = findViewByIdAndCast(R.id.qw);
        title.setText(R.string.am);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.at;
    }

    @Override
    public void onAdsLoadFailed() {
        recyclerView.refreshComplete();
        loadingView.fadeOutWithListener(new AdListFadeOutListener(this));
    }
}

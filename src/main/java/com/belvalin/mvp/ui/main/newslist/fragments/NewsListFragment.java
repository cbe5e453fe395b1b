/*
 * Base news list for one category, read from the "category" argument, that drives
 * NewsListPresenter. The presenter is created in initData, and pull refresh, tap refresh, category
 * refresh and load-more all go to it. refreshInProgress blocks overlapping refreshCategory calls
 * until onRefreshComplete clears it. The seconds between onCreateView and onDestroyView are added
 * to DurationStats for the category. Statistics are flushed whenever a refresh completes or
 * finishes.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.common.events.RefreshEvent;
import com.belvalin.mvp.ui.main.newslist.presenter2.NewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.net2.VolleyManager;
import com.belvalin.statistics.StatisticsManager;
import com.belvalin.R;
import com.belvalin.support.DurationStats;

import de.greenrobot.event.EventBus;

public class NewsListFragment extends BaseNewsListFragment {

    //计算Fragment停留时间，输出category停留时间
    private long viewStartTime;

    /**
     * Passed to the presenter in reportDataRequest. Subclasses set it from their own auto-play
     * state.
     */
    protected boolean pendingAutoPlay = false;

    /**
     * Set only by refreshCategory and cleared only in onRefreshComplete, so a refresh that never
     * completes blocks further category refreshes.
     */
    private boolean refreshInProgress = false;

    private boolean checkNetwork2() {
        // Fails only when there is no network and VolleyManager is not in offline mode. In that
        // case the hint is shown with -1 and no refresh starts.
        if (!presenter.hasNetwork() && !VolleyManager.getInstance().isOffline()) {
            uiHandler.showHint(newsCountTipsView, -1);
            return false;
        }
        return true;
    }

    private void tapRefresh() {
        recyclerView.setRefreshing(true);
        getPresenter().setTapRefresh(true);
        scrollToTop();
    }

    protected String getCategory() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument yields "", and so does a fragment with no arguments.
            return bundle.getString("category", "");
        }
        return "";
    }

    public void loadOfflineNews() {
        getPresenter().loadOfflineNewsManually();
    }

    protected NewsListPresenter getPresenter() {
        return (NewsListPresenter) presenter;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getPresenter().fetchNewsFromServer(category);
    }

    @Override
    protected void openNewsItem(NewsItem item) {
        if (item != null) {
            // Type 4 turns the tap into a list refresh, type 17 goes to app install, and type 30
            // opens a special topic. Any other type opens the detail page unless it is an ad or a
            // tab.
            if (item.getType() == 4) {
                tapRefresh();
            } else if (item.getType() == 17) {
                NewsNavigator.installApp(getActivity(), item);
            } else if (item.getType() == 30) {
                //special topic type open special topic page
                openSpecialItem(item);
            } else if (!item.isAd() && !item.isTab()) {
                openNewsDetail(item);
            }
        }
    }

    @Override
    protected boolean isOtherCategory(NewsUpdateEvent event) {
        // Returns false for every event.
        return false;
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
                // The go-to-top button is scheduled to hide only when scrolling stops while it is
                // shown. Any other scroll state cancels a scheduled hide.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && gotoTopButton.isShown()) {
                    uiHandler.scheduleHide();
                } else {
                    uiHandler.cancelHide();
                }
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                // Scroll deltas are not forwarded to the presenter while older news is loading.
                if (!loadingMore && recyclerView != null) {
                    getPresenter().onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    @Override
    protected void initData() {
        presenter = new NewsListPresenter();
    }

    protected void openSpecialItem(NewsItem item) {
        NewsNavigator.openSpecialTopic(getActivity(), item);
    }

    @Override
    protected void reportDataRequest() {
        super.reportDataRequest();
        getPresenter().showNews(category, pendingAutoPlay);
    }

    protected void fetchNewsFromServer(String category) {
        getPresenter().fetchNewsFromServer(category);
    }

    public void refreshCategory(String category) {
        // Ignored while the list is refreshing or pulling, or while an earlier category refresh is
        // still in progress.
        if (recyclerView != null && !recyclerView.isRefreshingOrPulling() && !refreshInProgress) {
            if (!checkNetwork2()) {
                return;
            }
            handleEmptyNetworkState();
            refreshInProgress = true;
            scrollToTop();
            stopLoadMore();
            // Goes through fetchNewsFromServer so subclasses can substitute the category.
            fetchNewsFromServer(category);
        }
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Without a network, a toast is shown and onRefreshFinished ends the load-more state.
        // loadingMore stays unset in that case.
        if (ScreenUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            loadingMore = true;
            getPresenter().loadOlderNews(category);
        } else {
            ToastUtils.show(BelvaLinSdk.getContext(), R.string.no_network);
            onRefreshFinished();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        category = getCategory();
        // Start of the stay time that onDestroyView records for this category.
        viewStartTime = System.currentTimeMillis();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        long viewCloseTime = System.currentTimeMillis();
        // Truncated to whole seconds. For example, 2500 ms gives 2, and anything under one second
        // gives 0.
        int viewKeepAliveTime = (int) ((viewCloseTime - viewStartTime) / 1000);
        DurationStats.addCategoryDuration(category, viewKeepAliveTime);
        super.onDestroyView();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        refreshInProgress = false;
        StatisticsManager.getInstance().flush();
        // Posted after the flag is cleared and statistics are flushed, so listeners see the
        // refresh as over.
        EventBus.getDefault().post( RefreshEvent.create(2));
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        StatisticsManager.getInstance().flush();
    }
}

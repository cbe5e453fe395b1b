/*
 * Shows the history of past push notifications in a list that supports pull-to-refresh and
 * load-more, driven by PushHistoryPresenter through the PushHistoryView callbacks. initViews
 * attaches the presenter, inflates the recycler from a stub, sets the adapter and starts in the
 * refreshing state. A refresh calls refreshData, and its result reaches showHistory, which puts
 * the items at the top of the list. Load-more passes the last item's url to loadMore, and its
 * result reaches appendHistory. An empty or failed result either reveals the empty tips view or,
 * when the list already has items, shows a toast; while the tips are shown, a downward swipe on
 * the root view also refreshes.
 */
package com.belvalin.mvp.ui.push.framents;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.ShareItem;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.newslist.presenter2.TouchSwipeDetector;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.push.history.PushHistoryAdapter;
import com.belvalin.mvp.ui.push.persenter.PushHistoryPresenter;
import com.belvalin.mvp.ui.push.view.PushHistoryView;
import com.belvalin.net.ApiResult;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PushHistoryFragment extends BaseFragment implements PushHistoryView {

    /**
     * detects a pull gesture on the root view while the empty tips are shown
     */
    protected TouchSwipeDetector swipeDetector = new TouchSwipeDetector();


    protected TextView newsCountTipsView;
    /**
     * Made visible only when a load comes back empty or failed while the adapter holds no items,
     * and hidden again once showHistory receives items.
     */
    protected View noNewsTipsView;
    /**
     * Stays null if the layout has no news_stub, because initRecyclerView returns early in that
     * case.
     */
    protected XRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private PushHistoryPresenter presenter;
    private PushHistoryAdapter adapter;
    private ViewStub newsStub;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview;
    }

    /**
     * Needs recyclerView to be set already, so initViews calls this after initRecyclerView; every
     * item tap is routed to openPushNews.
     */
    private void initAdapter() {
        adapter = new PushHistoryAdapter(getContext());

        adapter.setOnItemClickListener(new OnItemClickListener<ShareItem>() {
            @Override
            public void onClick(ShareItem item, int position) {
                openPushNews(item);
            }
        });

        recyclerView.setAdapter(adapter);

    }

    /**
     * shows the empty tips when the adapter has no items,
     * otherwise shows a "no news" toast
     */
    private void updateEmptyState() {
        // A null adapter also falls through to the toast branch.
        if (adapter != null && CollectionUtils.isEmpty(adapter.getItems())) {
            noNewsTipsView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.show(getContext(), R.string.no_news);
        }
    }

    protected void openPushNews(ShareItem item) {
        NewsItem newsItem = item.newsItem;
        // Chooses one of three screens. Type 30 opens the special-topic page. Ad or tab items post
        // a CommentStateEvent and open the immersive video screen. All other items open the detail
        // page with news_source set to push_history.
        if (newsItem.getType() == 30) {
            NewsNavigator.openSpecialTopic(getActivity(), newsItem);
        } else if (newsItem.isAd() || newsItem.isTab()) {
            EventBus.getDefault().post(new CommentStateEvent(2));
            ImmerseVideoActivity.start(getActivity(), newsItem, false, false);
        } else {
            Bundle extra = new Bundle();
            extra.putString("news_source", "push_history");
            NewsNavigator.openDetail(getActivity(), item.newsItem, extra);

        }
        // The click is logged after whichever branch ran, with the current language and the item's
        // content type.
        Bundle bundle = new Bundle();
        bundle.putString("lang", LanguageManager.getInstance().getLanguage(getActivity()));
        bundle.putString("type", newsItem.contentType);
        Analytics.logEvent("click_push_history", bundle);
    }


    @Override
    public void showError(ApiResult result) {

        updateEmptyState();

        // Both indicators are stopped because the presenter sends errors here from both
        // refreshData and loadMore.
        recyclerView.loadMoreComplete();

        recyclerView.setRefreshing(false);


    }

    @Override
    public void showHistory(List<ShareItem> items) {

        recyclerView.setRefreshing(false);

        // Refreshed items are put before the items already listed rather than replacing them; a
        // null or empty list leaves the list as it is and goes to updateEmptyState.
        if (CollectionUtils.isNotEmpty(items) && adapter != null) {
            noNewsTipsView.setVisibility(View.GONE);
            adapter.addItemsFirst(items);
        } else {
            updateEmptyState();
        }

    }

    @Override
    protected void initViews() {

        // The presenter is created and attached first, so that its callbacks, which check
        // isAttached, can reach this view.
        presenter = new PushHistoryPresenter();

        presenter.attach(getContext(), this);

        newsCountTipsView = (TextView) findChildView(R.id.news_count_tips_tv);

        noNewsTipsView = findChildView(R.id.no_news_tips_tv);

        initRecyclerView();

        this.initAdapter();

        // Puts the list into the refreshing state on open; showHistory and showError turn it off
        // again.
        this.recyclerView.setRefreshing(true);

    }

    @Override
    public void appendHistory(List<ShareItem> items) {
        // Always ends the load-more footer first. A non-empty page is added at the end, and an
        // empty page goes to updateEmptyState, which shows a toast when the list already has
        // items.
        recyclerView.loadMoreComplete();

        if (CollectionUtils.isNotEmpty(items) && adapter != null) {
            adapter.addItems(items);
        } else {
            updateEmptyState();
        }


    }


    protected void initRecyclerView() {

        // The recycler lives inside a ViewStub; without the stub this method returns and leaves
        // recyclerView and layoutManager unset.
        newsStub = (ViewStub) findChildView(R.id.news_stub);

        if (newsStub == null) {
            return;
        }

        View itemView = newsStub.inflate();

        recyclerView = (XRecyclerView) itemView.findViewById(R.id.news_recycler_view);

        layoutManager = new FixedLinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, prepended or appended items appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setVisibility(View.VISIBLE);

        //not has shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setElevation(0);
        }

        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);

        recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        recyclerView.setLoadMoreFooterView(new DefaultFooterView(getActivity()));

        // Pull-to-refresh reloads through refreshData, and its result arrives in showHistory or
        // showError.
        recyclerView.setOnRefreshListener(new com.aspsine.irecyclerview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshData();
            }
        });

        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested with the url of the last listed item. With no item
                // listed, load-more just ends.
                ShareItem lastItem = (ShareItem) adapter.getLastItem();
                if (lastItem == null) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                presenter.loadMore(lastItem.url);
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are passed to the swipe detector only while the empty tips are visible
                // and the recycler is not already refreshing or being pulled, so a refresh can
                // still start when there is no list to pull.
                if (noNewsTipsView.isShown() && !recyclerView.isRefreshingOrPulling()) {
                    swipeDetector.recordTouch(event);
                }
                // A release that the detector reads as a downward swipe triggers refreshData;
                // returning true consumes every touch on the root view.
                if (event.getAction() == MotionEvent.ACTION_UP && swipeDetector.isSwipeDown()) {
                    presenter.refreshData();
                }
                return true;
            }
        });
    }

}

/*
 * Shows short videos in a two-column staggered grid on top of RefreshFragment, acting as the view
 * for a ShortVideoPresenter bound to the "shortvideos" category. initAdapter sets the click
 * handler, builds the action dispatcher, attaches the presenter and starts the first load with the
 * spinner on. Most presenter callbacks end in finishLoading, which also reports impressions.
 * EventBus events scroll to a position picked elsewhere, request paging and apply item updates.
 * The bus is registered in initRecyclerView and unregistered in onDestroyView. Impressions are
 * reported only while the fragment is resumed and its user-visible hint is set.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.milavia.video.mvp.detail.ShortVideoDetailActivity;
import com.milavia.video.mvp.detail.model.IndexHolder;
import com.milavia.video.mvp.detail.model.NewsSection;
import com.milavia.video.mvp.detail.model.FeedParams;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.newslist.shortvideo.GridSpacingDecoration;
import com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.adapter.ShortVideoAdapter;
import com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.impression.ImpressionReporter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.main.updater.NewsListUpdater;
import com.belvalin.R;
import com.belvalin.click.ClickThrottle;
import com.belvalin.widgets.layoutmanager.FixedStaggeredGridLayoutManager;

import de.greenrobot.event.EventBus;

public class ShortVideoStaggeredFragments extends RefreshFragment implements IndexListener, NewsListView {

    private NewsActionDispatcher listHelper;
    /**
     * Created once with the fragment. It is attached again in initAdapter on each view creation
     * and detached in onDestroyView.
     */
    private ShortVideoPresenter presenter = new ShortVideoPresenter();

    /**
     * The refreshLayout.isRefreshing() check is repeated inside the runnable because its state may change
     * before the post runs. Without it, onRefresh could be started twice.
     */
    private void startRefresh2() {
        // The outer check skips posting while the view is not built yet or a refresh is already
        // showing.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout.isRefreshing()) {
                        return;
                    }
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }
    }

    private void reportVisibleImpressions() {
        if (!isVisibleToUser()) {
            return;
        }
        // Called on scroll idle, on resume, after a visibility change and after each load, so
        // visible items are reported at each of those moments.
        ImpressionReporter.reportImpressions(recyclerView);
    }

    private boolean isVisibleToUser() {
        // A fragment can be resumed while its hint is false, so both conditions must hold.
        return isResumed() && getUserVisibleHint();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void onLoadNewsFailed() {
        // A failed load and an exhausted list both just stop the indicators.
        finishLoading();
    }

    @Override
    public void onNoMoreNews() {
        finishLoading();
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void onNewsUpdated() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_staggered_list_layout;
    }


    public void onTabSelected(int position) {

    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);

        // Adds 1 dp of spacing between grid cells, converted to pixels for this screen.
        recyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtils.dpToPx(getActivity(), 1.0F)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reporting only on SCROLL_STATE_IDLE means one report per scroll, once the list
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleImpressions();
                }
            }
        });

        // Registers on every view creation. The unregister in onDestroyView keeps registrations
        // balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical spans replace the base class's linear manager, so its extra layout space
        // does not apply here.
        return new FixedStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onIndexChanged(int position) {

        // Repeated taps within the throttle window are ignored, so the list neither rescrolls nor
        // refreshes again.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        scrollToTop();
        startRefresh2();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        ((ShortVideoAdapter)adapter).setOnItemClickListener(new OnItemClickListener() {
            public void openDetail(NewsItem item, int position) {
                // The fragment's hashCode lets IndexHolder events coming back be matched to this
                // page. The index comes from indexOf rather than the captured position, and is -1
                // if the item is no longer in the list.
                FeedParams source = new FeedParams(ShortVideoStaggeredFragments.this.hashCode(), ((ShortVideoAdapter)adapter).getItems(), "shortvideos", ((ShortVideoAdapter)adapter).getItems().indexOf(item));
                ShortVideoDetailActivity.start(getActivity(), "news_list", source);
            }

            @Override
            public void onClick(Object data, int position) {
                openDetail((NewsItem) data, position);
            }
        });

        listHelper = new ShortVideoAdapterHelper(adapter);
        listHelper.setPresenter(presenter);
        presenter.attach(getActivity(), this);
        presenter.setCategory("shortvideos");
        // Ties the sections the presenter posts to this page.
        presenter.setListPageHashCode(hashCode());
        // The spinner is shown before the first load and cleared when the presenter reports
        // completion through finishLoading.
        refreshLayout.setRefreshing(true);
        presenter.showNews("shortvideos", false);
    }


    public void onTabUnselected(int position) {

    }

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter2();
    }

    @Override
    protected void onRefresh() {
        // A refresh always fetches from the server.
        presenter.fetchNewsFromServer("shortvideos");
    }

    @Override
    protected void onLoadMore() {
        // No older news is requested while refreshLayout.isRefreshing() holds. This keeps paging from
        // overlapping a refresh.
        if (refreshLayout.isRefreshing()) {
            recyclerView.loadMoreComplete();
        } else {
            presenter.loadOlderNews("shortvideos");
        }
    }

    @Override
    protected void finishLoading() {
        super.finishLoading();

        // Reports impressions after every completed or failed load, because new items may now be
        // on screen.
        reportVisibleImpressions();
    }

    protected ShortVideoAdapter createAdapter2() {
        return new ShortVideoAdapter();
    }

    public void scrollToTop() {
        // Does nothing before the view is built or while the list is empty.
        if (adapter != null && ((ShortVideoAdapter)adapter).getCount() > 0 && recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IndexHolder holder) {
        // Ignores holders meant for another page, indexes outside the item range and the case with
        // no layout manager. For example, with 10 items a value of 10 is rejected.
        if (!holder.matchesIndex(hashCode()) || holder.value < 0 || holder.value >= ((ShortVideoAdapter)adapter).getCount() || this.layoutManager == null) {
            return;
        }

        // The target item is placed 20% of the screen height below the top, so 384 px on a 1920 px
        // screen.
        if (this.layoutManager instanceof FixedStaggeredGridLayoutManager) {
            ((FixedStaggeredGridLayoutManager) this.layoutManager).scrollToPositionWithOffset(holder.value, (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.2f));
        } else {
            this.layoutManager.scrollToPosition(holder.value);
        }

        Log.e("", "### scroll to position : " + holder.value);
    }

    public void onEventMainThread(NewsSection section) {
        if (!section.hasName("shortvideos")) {
            return;
        }

        // Only sections of type 1 start paging. They go through onLoadMore, which still defers to
        // a running refresh.
        if (section.type == 1) {
            onLoadMore();
        }
    }

    public void onEventMainThread(NewsUpdateEvent event) {
        if (listHelper != null) {
            // The callback looks up the visible holder at an adapter position so the dispatcher
            // can update that card directly.
            listHelper.handleAction(event, new NewsListUpdater.EmptyNewsCallback() {
                @Override
                public RecyclerView.ViewHolder getViewHolder(int position) {
                    return recyclerView.findViewHolderForAdapterPosition(position);
                }
            }, hashCode(), 0);
        }
    }

    public void onEventMainThread(CelebrateEvent event) {
        // Applies the event to the adapter's items with a callback that does no holder lookup.
        NewsListUpdater.updateItemsWithCallback(event, new NewsListUpdater.EmptyNewsCallback(), adapter);
    }

    @Override
    public void onRefreshComplete() {
        finishLoading();
    }

    @Override
    public void onRefreshStart() {
        // Goes through startRefresh2, so the spinner appears and onRefresh is called at most once.
        startRefresh2();
    }

    @Override
    public void onResume() {
        super.onResume();
        reportVisibleImpressions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The 200 ms delay lets reportVisibleImpressions check isResumed and the hint again when it
            // runs. onDestroyView clears the callback if the view goes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleImpressions();
                }
            }, 200);
        }
    }

    @Override
    public void onRefreshFinished() {
        finishLoading();
    }

    @Override
    public BaseListAdapter<NewsItem, ?> getAdapter() {
        return adapter;
    }

    @Override
    public void stopRefresh() {
        finishLoading();
    }

    @Override
    public void startRefresh() {
        finishLoading();
    }

    @Override
    public void hideLoadingMore() {
        // Stops only the footer and leaves the swipe spinner as it is.
        recyclerView.loadMoreComplete();
    }

    @Override
    public void showLoadingMore() {
        finishLoading();
    }

    /**
     * The grid's empty view is shown and hidden by the recycler view itself.
     */
    @Override
    public void hideEmptyView() {
    }

    @Override
    public void notifyDataChanged() {
        // Rebinds every item.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        ((ShortVideoAdapter) adapter).removeItemAt(position);
    }

    @Override
    public void updateItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showContent() {
        finishLoading();
    }
}

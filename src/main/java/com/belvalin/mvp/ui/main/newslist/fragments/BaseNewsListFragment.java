/*
 * Runs a pull-to-refresh news list. onCreateView inflates an XRecyclerView from a ViewStub, builds
 * the adapter and its NewsActionDispatcher, and attaches a BaseNewsPresenter that reports back
 * through the NewsListView callbacks; initData must leave that presenter non-null. Each refresh or
 * load-more posts a 30-second timeout message on uiHandler, and the completion callbacks
 * onRefreshComplete and onRefreshFinished cancel it. After loads and idle scrolls,
 * visibleCheckTask preloads the visible rows and flushes statistics unless placeholders are
 * showing. EventBus events keep rows in sync, and lifecycle and visibility changes stop the
 * players and release views, handlers and listeners.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.GotoTopButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.utils.NetworkUtil;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.adapter.listener.ItemAttachListener;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.BelvaLinSdk;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoActionEvent;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.bus.events.TabChangeEvent;
import com.belvalin.host.LanguageManager;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.core.ref.FragmentListener;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.presenter2.BaseNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter2.TouchSwipeDetector;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.main.newslist.utils.PlaceholderUtils;
import com.belvalin.mvp.ui.main.newslist.utils.TipHandler;
import com.belvalin.mvp.ui.main.newslist.utils.VideoPlayHelper;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.main.helper.VisibleNewsPreloader;
import com.belvalin.mvp.ui.main.updater.NewsListUpdater;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.net2.VolleyManager;
import com.belvalin.event.NewsEvent;
import com.belvalin.R;
import com.belvalin.share.NewsTagUtils;
import com.belvalin.statistics.StatisticsManager;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.support.ChannelManager;
import com.belvalin.support.DebugLog;
import com.belvalin.leak.LeakCanaryHelper;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Base fragment for news list
 */
public abstract class BaseNewsListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, NewsListView,
        NewsActionDispatcher.NewsActionListener {
    /**
     * Message code for the load timeout. onRefreshComplete and onRefreshFinished remove any
     * pending message with this code.
     */
    private static final int MSG_LOAD_TIMEOUT = 1111;
    /**
     * Delay in milliseconds before the timeout message fires: 30 * 1000 = 30000 ms, which is 30 s.
     */
    private static final int LOAD_TIMEOUT = 30 * 1000;
    // News category source
    protected String category = "";
    /**
     * Null until initRecyclerView inflates the news_stub ViewStub, and it stays null if the layout
     * has no such stub.
     */
    protected XRecyclerView recyclerView;
    protected GotoTopButton gotoTopButton;
    protected BaseNewsPresenter presenter;
    protected View noNewsTipsView;
    /**
     * Looks up items and dispatches row actions over the adapter. It is created in initAdapter
     * right after the adapter it wraps.
     */
    protected NewsActionDispatcher adapterHelper;
    protected NewsListAdapter adapter;
    protected LoadingImageView loadingView;
    protected View rootView;
    /**
     * Records touches on the container while the no-news tip is shown, so that a downward swipe
     * can start retryRefresh.
     */
    protected TouchSwipeDetector touchHelper = new TouchSwipeDetector();
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Carries the load-timeout messages, the tips and most delayed tasks. Its callbacks are
     * cleared in onStop and onDestroy, and it is released in onDestroyView.
     */
    protected TipHandler uiHandler = new TipHandler(this);
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TextView newsCountTipsView;
    /**
     * Cleared by stopLoadMore, and 500 ms after onRefreshFinished.
     */
    protected boolean loadingMore = false;
    /**
     * Cancelled and dropped in onDestroyView.
     */
    private ObjectAnimator elevationAnimator;
    /**
     * Set through setNewsSource. getNewsSource falls back to "main" when it is null or empty, and
     * reportExposure does nothing while it is empty.
     */
    private String newsSource;
    private ViewStub stubView;
    /**
     * Keeps attachPresenterDelayed to one scheduled attach per view. onDestroyView resets it.
     */
    private boolean attachPending = false;
    /**
     * Set by a CommentStateEvent with state 2. The next onPause then skips stopping all video
     * players and clears it again.
     */
    private boolean pausedByPlayer = false;
    /**
     * Held so that onDestroyView can remove the same ItemAttachListener instance that
     * initRecyclerView added.
     */
    private RecyclerView.OnChildAttachStateChangeListener scrollListener = null;

    /**
     * The message's obj carries the load-more flag boxed as a Boolean: true for load more, false
     * for a refresh. The completion callbacks remove the message by its what code, not by obj.
     */
    private void sendLoadTimeout(boolean isLoadMore) {
        Message message = uiHandler.obtainMessage();
        message.what = MSG_LOAD_TIMEOUT;
        message.obj = isLoadMore;
        uiHandler.sendMessageDelayed(message, LOAD_TIMEOUT);
    }

    /**
     * delay execute attach(), and only execute once
     */
    private void attachPresenterDelayed() {
        // Schedules only when no attach is pending and the adapter is missing or still shows
        // placeholders, so a list that already has real items skips the attach.
        if (!attachPending && (adapter == null || adapter.hasPlaceholder())) {
            attachPending = true;
            // The 10 ms post runs after the current main-thread work. The run re-checks the
            // presenter, its attached state and the activity, because the fragment may have
            // detached in the meantime.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null && !presenter.isAttached()
                            && getActivity() != null) {
                        presenter.attach(getActivity(), BaseNewsListFragment.this);
                    }
                    // A data request is reported only while placeholders remain, meaning no real
                    // data has replaced them yet.
                    if (adapter.hasPlaceholder()) {
                        // report the data request
                        reportDataRequest();
                    }
                }
            }, 10);
        }
    }

    /**
     * Scroll bars are turned on 2 s (2 * 1000 ms) after the list is built. Returns true once they
     * are scheduled; subclasses may narrow the answer.
     */
    protected boolean showScrollBarDelayed() {
        // Runs on uiHandler, so clearing its callbacks in onStop or onDestroy within the 2 s
        // cancels the enabling of the scroll bars.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.awakenScrollBars();
            }
        }, 2 * 1000);
        return true;
    }

    private boolean isRecCategory() {
        // The constant goes first so a null category yields false instead of throwing.
        return "rec".equals(category);
    }

    private void postRefreshStateEvent() {
        // Posts value 0, the same value onRefreshComplete posts. postLoadEvent posts 1 when a load
        // starts.
        EventBus.getDefault().post(new TabChangeEvent(0));
    }

    @Override
    public void stopRefresh() {
        // Only shows the offline-data tip. The spinner and list visibility are left to the other
        // callbacks.
        uiHandler.showMessage(newsCountTipsView,
                getString(R.string.tip_show_offline_data));
    }

    @Override
    public void startRefresh() {
        // show the 'no news' tips when the list is empty
        if (isListEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noNewsTipsView.setVisibility(View.VISIBLE);
            presenter.clearPlaceHolderItems();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noNewsTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true unless the device is online and the adapter has no items. In that case
     * isPlaceHolderShowed is reset before showPlaceHolders, so the presenter treats the
     * placeholders as not yet shown.
     */
    protected boolean handleEmptyNetworkState() {
        noNewsTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        boolean urlEmpty = true;
        if (NetworkUtil.isNetworkConnected(BelvaLinApp.getInstance())
                && adapter != null && adapter.getItems().size() <= 0) {
            // show placeholder when there is no cached item
            urlEmpty = false;
            if (presenter != null) {
                presenter.isPlaceHolderShowed = false;
            }
            showPlaceHolders();
        }

        return urlEmpty;
    }

    protected boolean isListEmpty() {
        // False when there is no adapter. True for zero rows, or for rows that include
        // placeholders.
        return adapter != null && (adapter.getCount() == 0 || adapter.hasPlaceholder());
    }

    public void hideNewsCountTips() {
        newsCountTipsView.setVisibility(View.GONE);
    }

    public void showLoadingState() {
        noNewsTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.startLoading();
    }

    @Override
    public void hideLoadingMore() {
        noNewsTipsView.setVisibility(View.GONE);
        // Fades the loading view out and shows the list. showContent reuses this.
        loadingView.hideWithFade(null);
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showNoMoreNewsToast() {
        String txtNoMoreNews = getString(R.string.no_more_new_news);
        ToastUtils.showToast(BelvaLinSdk.getContext(), txtNoMoreNews);
    }

    /**
     * Clears the rows at once. 400 ms later it marks placeholders as not shown and starts the
     * refresh spinner. A ContentEvent of type 1 leads here.
     */
    protected void resetAndRefresh() {
        if (adapter != null) {
            adapter.clearItems();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.isPlaceHolderShowed = false;
                    recyclerView.setRefreshing(true);
                }
            }, 400);
        }
    }

    /**
     * Ends a load of older news that is still running, before the list is refreshed.
     */
    protected void stopLoadMore() {
        recyclerView.loadMoreComplete();
        loadingMore = false;
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void showLoadingMore() {
        // Stops the spinner, tags the item sources, schedules visibleCheckTask in 50 ms and
        // re-evaluates whether load more is allowed.
        recyclerView.setRefreshing(false);
        reportExposure();
        uiHandler.postDelayed(visibleCheckTask, 50);
        updateLoadMoreEnabled();
    }

    @Override
    public void showEmptyView() {
        // Posted on mainHandler, which, unlike uiHandler, is not cleared in onStop.
        mainHandler.postDelayed(visibleCheckTask, 50);
    }

    @Override
    public void hideEmptyView() {
        reportExposure();
    }

    protected void reportExposure() {
        // Runs only when newsSource was set explicitly. It then tags every current item with the
        // same source string.
        if (adapter != null && !TextUtils.isEmpty(newsSource)) {
            NewsTagUtils.setFromTypeForAll(adapter.getItems(), getNewsSource());
        }
    }

    /**
     * The list is shown, without the loading view or the no-news tip.
     */
    @Override
    public void showContent() {
        hideLoadingMore();
    }

    @Override
    public void notifyDataChanged() {
        // Only scrolls to the first row. The adapter is not notified here.
        recyclerView.scrollToPosition(0);
    }

    protected void clearVideoPlayerClick() {
        // The player view is a single shared instance, so removing its controls' click listener
        // affects every list that uses it.
        DogPlayerView playerView = Mp4VideoPlayer.getSharedInstance().getPlayerView();
        if (playerView != null) {
            playerView.getPlayerControlsWrapper().setOnClickListener(null);
        }
    }

    @Override
    public void onRefresh() {
        // report event
        if (checkNetwork()) {
            Analytics.reportNewsPage(BelvaLinApp.getInstance(),
                    LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()),
                    ChannelManager.getInstance().getSelectedChannelCode());
        } else {
            return;
        }
        // set timeout task in case not receive the refresh result
        sendLoadTimeout(false);
    }

    /**
     * If the presenter reports no network, shows hint -1 and posts the state event instead of
     * refreshing. Otherwise the call is ignored while a refresh or pull is in progress or
     * refreshing is disabled.
     */
    public void refreshData(int delay) {
        if (presenter != null && !presenter.hasNetwork()) {
            uiHandler.showHint(newsCountTipsView, -1);
            postRefreshStateEvent();
            return;
        }
        if (recyclerView == null || recyclerView.isRefreshingOrPulling() || !recyclerView.isRefreshEnabled()) {
            return;
        }
        scrollToTop();
        recyclerView.setRefreshing(true);
        // Any non-zero delay skips the load event. For example, refreshData(0) posts
        // TabChangeEvent(1), while refreshData(300) only starts the spinner.
        if (delay == 0) {
            postLoadEvent();
        }
    }

    /**
     * Records the item's index in the adapter (-1 if the item is not there, as with List.indexOf)
     * under list_pos, plus the news source, and marks the item's area as blank.
     */
    protected void putItemExtras(Bundle bundle, NewsItem item) {
        item.putExtraString("area", "blank");
        bundle.putInt("list_pos", adapter.getItems().indexOf(item));
        bundle.putString("news_source", getNewsSource());
    }

    protected void openNewsItem(NewsItem item) {
        openNewsDetail(item);
    }

    /**
     * will be called when list scrolled
     *
     * @param recyclerView The RecyclerView which scrolled.
     */
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        // just subClass implement
    }

    /**
     * Finds the tip and loading views, then builds the recycler view and then the adapter.
     * onCreateView runs this before initData and before the presenter attaches.
     */
    protected void initViews(View container) {
        newsCountTipsView = (TextView) container.findViewById(
                R.id.news_count_tips_tv);
        loadingView = (LoadingImageView) container.findViewById(R.id.news_loading_imgview);
        // swipe down on the 'no news' tips to retry
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (noNewsTipsView.isShown() && !recyclerView.isRefreshingOrPulling()) {
                    touchHelper.recordTouch(event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        && touchHelper.isSwipeDown()) {
                    retryRefresh();
                }
                return true;
            }
        });
        noNewsTipsView = container.findViewById(R.id.no_news_tips_tv);
        // init goto top
        gotoTopButton = (GotoTopButton) container.findViewById(R.id.goto_top_imagebtn);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // initAdapter calls setAdapter on recyclerView, so it must come after initRecyclerView.
        initRecyclerView(container);
        initAdapter();
        // clear the click listener of the video player controls
        clearVideoPlayerClick();
    }

    /**
     * Opens the detail screen with the extras, then reports a click event carrying the item's
     * current list index.
     */
    protected void openNewsDetail(NewsItem item) {
        final Bundle bundle = new Bundle();
        putItemExtras(bundle, item);
        NewsNavigator.openDetail(getActivity(), item, bundle);
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        statisticsManager.report(NewsEventFactory.clickToDetailEvent(item, adapter.getItems().indexOf(item)));
    }

    @Override
    public void onItemChanged(NewsActionDispatcher.NewsActionListener listener, NewsItem item, int position) {

    }

    public void onNewsUpdated(NewsUpdateEvent event, int position) {

    }

    public void onNewsEvent(NewsUpdateEvent event, int position) {

    }

    /**
     * An action on a row (like, favorite, report...) is done; subclasses react in onNewsEvent.
     */
    @Override
    public void onActionDone(NewsUpdateEvent event, int position) {
        onNewsEvent(event, position);
    }

    // will be overwrite by subClass
    protected boolean isOtherCategory(NewsUpdateEvent event) {
        // onEventMainThread(NewsUpdateEvent) ignores events whose item source differs from
        // category. The comparison calls equals on the source, so a null source would throw.
        return !event.newsItem.source.equals(category);
    }

    /**
     * create a recycler view adapter
     */
    protected NewsListAdapter createAdapter() {
        return new NewsListAdapter();
    }

    /**
     * Only toggles the goto-top button: hidden for position 0, shown for any other value.
     */
    @Override
    public void removeItem(int position) {
        // show or hide the 'goto top' button
        if (position == 0) {
            gotoTopButton.hide();
        } else {
            gotoTopButton.show();
        }
    }

    protected void initRecyclerView(View rootView) {
        // With no stub in the layout the method returns early, leaving recyclerView and
        // layoutManager unset.
        stubView = (ViewStub) rootView.findViewById(R.id.news_stub);
        if (stubView == null) {
            return;
        }
        View stubContent = stubView.inflate();
        recyclerView = (XRecyclerView) stubContent.findViewById(R.id.news_recycler_view);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // disable change animator!
        recyclerView.setItemAnimator(null);
        showScrollBarDelayed();
        recyclerView.setVisibility(View.VISIBLE);
        // View.setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setElevation(0);
        }
        // set refresh and loadMore operation
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        recyclerView.setLoadMoreFooterView(new DefaultFooterView(getActivity()));
        // The library listeners forward to this fragment's own onRefresh and onLoadMore, so
        // subclass overrides of those methods take effect.
        recyclerView.setOnRefreshListener(new com.aspsine.irecyclerview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseNewsListFragment.this.onRefresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                BaseNewsListFragment.this.onLoadMore();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling is idle, visibleCheckTask runs 10 ms later and acts on the rows
                // that settled in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // scroll has stopped
                    mainHandler.postDelayed(visibleCheckTask, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onListScrolled(recyclerView, dx, dy);
            }
        });

        scrollListener = new ItemAttachListener(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
        // Tags the view with the category string.
        recyclerView.setTag(category);
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    protected abstract void initData();

    /**
     * report a data request event!
     */
    protected void reportDataRequest() {
        if (checkNetwork()) {
            String currentLanguage = LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
            Analytics.reportNewsPage(BelvaLinApp.getInstance(), currentLanguage,
                    ChannelManager.getInstance().getSelectedChannelCode());
        }
    }

    @Override
    public void updateItem(int position) {
        startRefresh();
        uiHandler.showHint(newsCountTipsView, position);
    }

    /**
     * Find the view holder at the specified position
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    public String getNewsSource() {
        // For example, a null or empty newsSource yields "main", and "push" yields "push".
        return TextUtils.isEmpty(newsSource) ? "main" : newsSource;
    }

    protected void initAdapter() {
        adapter = createAdapter();
        // The click listener reaches the fragment through FragmentListener and not through an
        // inner class. adapterHelper must be built after the adapter it wraps.
        adapter.setOnItemClickListener(new NewsItemClickListener(this));
        adapterHelper = new NewsActionDispatcher(adapter);
        // set adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPositionRemoved(int position) {
        if (adapter != null) {
            // Only re-binds the row at that position. No item is removed from the list.
            adapter.notifyItemChanged(position);
        }
    }

    public void onLoadMore() {
        // Only arms the 30 s timeout with the load-more flag set.
        sendLoadTimeout(true);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview;
    }

    protected void retryRefresh() {
        // Resets the tip and may show placeholders, then starts the spinner and calls onRefresh,
        // which arms the timeout unless the network check fails.
        handleEmptyNetworkState();
        recyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data is handled. Request code 1000 reads list_pos, which defaults to
        // 0.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1000) {
            int position = data.getIntExtra("list_pos", 0);
            NewsItem newItem = NewsItemIntents.getNewsItem(data);
            List<NewsItem> items = adapter.getItems();
            // Copies collected, style and version only when the position is in range. For example,
            // position 5 with 3 items is ignored.
            if (position >= 0 && items != null && items.size() > position) {
                items.get(position).collected = newItem.collected;
                items.get(position).style = newItem.style;
                items.get(position).version = newItem.version;
                adapter.refreshAll();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views first, then initData, which must leave presenter non-null, then the
        // category and attach.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        initViews(rootView);
        initData();

        presenter.setCategory(category);
        presenter.attach(getActivity(), this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        LeakCanaryHelper.watch(this);
    }

    /**
     * Detaches the presenter, releases uiHandler, allows a new delayed attach and unregisters from
     * EventBus. It then clears the items, the attach listener, the view pool, the animator and the
     * adapter before calling super.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        uiHandler.release();
        // Reset so that attachPresenterDelayed can schedule again once a new view is created.
        attachPending = false;

        EventBus.getDefault().unregister(this);
        // clear memory cache when view is destroy
        ImageLoaderHelper.getInstance().clearMemoryCache();
        removeItem(8);
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(scrollListener);
            if (null != recyclerView.getRecycledViewPool()) {
                recyclerView.getRecycledViewPool().clear();
            }
        }

        if (elevationAnimator != null) {
            elevationAnimator.cancel();
            elevationAnimator = null;
        }

        if (adapter != null) {
            adapter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.clearItems();
        }
        DebugLog.logError("", "### " + this + ", on detach!");
    }

    public void onEventMainThread(VideoActionEvent event) {
        // Acts only when the fragment is resumed and visible to the user, and only for events of
        // type 256.
        if (isResumed() && getUserVisibleHint()) {
            if (event.type == 256) {
                VideoPlayHelper.playIfVisible(recyclerView, event);
            }
        }
    }

    public void onEventMainThread(NewsEvent newsEvent) {
        if (newsEvent == null || !newsEvent.isValid()) {
            return;
        }
        // Lookup uses a probe item that has only the event's URL set. The found item and its index
        // both come from the adapter rows.
        NewsItem item = NewsItem.create();
        item.url = newsEvent.url;

        NewsItem itemFound = adapterHelper.findItem(item);
        int position = adapterHelper.indexOf(item);
        if (itemFound != null) {
            // Increments the found item's layout field, stores it through the DAO and re-binds its
            // row.
            itemFound.layout++;
            NewsRepository.getDao().insert(itemFound);
            adapter.notifyItemChanged(position);
        }
    }

    public void onEventMainThread(CommentStateEvent event) {
        if (event.state == 2) {
            // Consumed and cleared by the next onPause.
            pausedByPlayer = true;
        }
    }

    public void onEventMainThread(ContentEvent event) {
        if (event.type == 1) {
            resetAndRefresh();
        }
    }

    public void onEventMainThread(NewsUpdateEvent event) {
        // Events without an item, or for another category according to isOtherCategory, are
        // ignored.
        if (event.newsItem == null || isOtherCategory(event)) {
            return;
        }

        // The presenter is set on each event so the dispatcher always uses the current one.
        adapterHelper.setPresenter(presenter);
        adapterHelper.handleAction(event, this, getActivity().hashCode(), 1);
    }

    public void onEventMainThread(CelebrateEvent event) {
        if (event.type == 1) {
            NewsListUpdater.updateRecyclerItems(event, recyclerView, adapter);
        }
    }

    /**
     * stop the audio player when the fragment gets hidden
     *
     * @param hidden is current fragment hidden?
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // stop the audio player
            AudioPlayer.getInstance().stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop the player when current fragment is pause
        if (!pausedByPlayer) {
            BaseVideoPlayer.stopAll();
        }

        // close the mini player
        MiniVideoController.postClosePlayer();
        AudioPlayer.getInstance().stop();
        pausedByPlayer = false;
    }

    @Override
    public void onRefreshComplete() {
        // The delayed block stops the spinner and the load-more footer, posts TabChangeEvent(0)
        // and updates the tips. The timeout message is removed at once, before that block runs.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
                recyclerView.loadMoreComplete();

                EventBus.getDefault().post(new TabChangeEvent(0));
                startRefresh();
            }
        }, 20);
        uiHandler.removeMessages(MSG_LOAD_TIMEOUT);
        reportExposure();
        // An instance of PlaceholderUtils is posted as an EventBus event. onRefreshFinished posts
        // the same.
        EventBus.getDefault().post(new PlaceholderUtils());
        mainHandler.postDelayed(visibleCheckTask, 50);
        updateLoadMoreEnabled();
    }

    @Override
    public void onRefreshStart() {
        // Only a non-empty list scrolls to the top with the refresh header.
        if (adapter.getCount() > 0) {
            scrollToTopWithRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placeholders are requested on every resume. The delayed attach happens only when the
        // fragment is visible to the user.
        showPlaceHolders();
        if (getUserVisibleHint()) {
            attachPresenterDelayed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending timeouts and delayed tasks on uiHandler. Posts on mainHandler survive
        // until onDestroy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * may be overwrite by subClass, default use {@link com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager}
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Built from the application context, so the layout manager holds no reference to the
        // activity.
        return new FixedLinearLayoutManager(getActivity().getApplicationContext());
    }

    protected void showPlaceHolders() {
        if (presenter != null) {
            presenter.showPlaceHolderItems();
        }
    }

    protected boolean isVideoCategory() {
        return "video".equals(category);
    }

    protected void autoPlayVisibleItem() {
        if (layoutManager == null || !getUserVisibleHint()) {
            return;
        }

        VisibleNewsPreloader.preloadVisibleItems(layoutManager, adapter);
    }

    /**
     * Posted from several places. Each post queues a separate run, because Handler.postDelayed
     * does not merge repeated posts of the same Runnable. While placeholders are shown it does
     * nothing.
     */
    protected Runnable visibleCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!adapter.hasPlaceholder()) {
                autoPlayVisibleItem();
                StatisticsManager.getInstance().flush();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignored until the adapter exists, since this can be called before onCreateView.
        if (isVisibleToUser && adapter != null) {
            attachPresenterDelayed();
            uiHandler.postDelayed(visibleCheckTask, 100);
        } else if (!isVisibleToUser && adapter != null) {
            // Only the video and rec categories stop playback when the fragment becomes invisible.
            if (isVideoCategory() || isRecCategory()) {
                // stop the player when hide the current fragment
                BaseVideoPlayer.stopAll();
                AudioPlayer.getInstance().stop();
                // close the mini player when click other pages
                MiniVideoController.postClosePlayer();
            }
        }
    }

    /**
     * check network !
     *
     * @return if network error post state finish event
     */
    protected boolean checkNetwork() {
        // Fails only when the presenter reports no network and VolleyManager is not offline. It
        // then shows hint -1 and runs onRefreshComplete, so callers can simply return. A null
        // presenter passes.
        if (presenter != null && !presenter.hasNetwork() && !VolleyManager.getInstance().isOffline()) {
            uiHandler.showHint(newsCountTipsView, -1);
            // complete refresh state
            onRefreshComplete();
            return false;
        }
        // network is ok !
        return true;
    }

    /**
     * called when the load state is start
     */
    protected void postLoadEvent() {
        EventBus.getDefault().post(new TabChangeEvent(1));
    }

    /**
     * scroll to top and refresh at same time
     */
    public void scrollToTopWithRefresh() {
        // scroll to top
        recyclerView.scrollToTopWithRefresh();
    }

    @Override
    public void onRefreshFinished() {
        recyclerView.setRefreshing(false);
        recyclerView.loadMoreComplete();
        uiHandler.removeMessages(MSG_LOAD_TIMEOUT);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //  loading data can be call
                loadingMore = false;
            }
        }, 500);
        reportExposure();
        EventBus.getDefault().post(new PlaceholderUtils());
        updateLoadMoreEnabled();
    }

    // enable load more only when the list has real news and no placeholder
    protected void updateLoadMoreEnabled() {
        // Returns early and keeps the current setting when there are no rows, no view, or
        // placeholders.
        if (adapter.getCount() <= 0 || recyclerView == null || adapter.hasPlaceholder()) {
            return;
        }

        boolean loadEnable = false;
        // Enabled if any item's type is neither 43 nor 35. For example, types [43, 35] leave it
        // disabled, while [43, 7] enable it.
        for (NewsItem item : adapter.getItems()) {
            if (item.type != 43
                    && item.type != 35) {
                // has a real news item
                loadEnable = true;
            }
        }

        recyclerView.setLoadMoreEnabled(loadEnable);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public BaseListAdapter<NewsItem, ?> getAdapter() {
        return adapter;
    }

    /**
     * The class is static and reaches the fragment through FragmentListener, so the adapter's
     * listener holds no implicit outer reference. getFragment is checked for null before use.
     */
    private static class NewsItemClickListener extends FragmentListener<BaseNewsListFragment>
            implements OnItemClickListener {

        public NewsItemClickListener(BaseNewsListFragment parent) {
            super(parent);
        }

        public void handleClick(NewsItem newsItem, int position) {
            // Drops clicks on a null item, on an item without a URL, or after the fragment is
            // gone.
            if (newsItem == null
                    || getFragment() == null
                    || TextUtils.isEmpty(newsItem.url)) {
                return;
            }
            getFragment().openNewsItem(newsItem);
            // check play event
            getFragment().autoPlayVisibleItem();
        }

        @Override
        public void onClick(Object obj, int position) {
            // The clicked object is cast to NewsItem, so any other type throws ClassCastException.
            handleClick((NewsItem) obj, position);
        }
    }
}

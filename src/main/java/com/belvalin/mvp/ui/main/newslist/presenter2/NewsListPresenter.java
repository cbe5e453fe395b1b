/*
 * Runs one channel's news feed. showNews decides whether the device must register first, whether
 * cached or offline items are shown, and whether the server is called. Server results come back
 * through NewsResultCallback into onNewsFetched. There the items are de-duplicated and stamped
 * with sort weights. They are prepended when isRefresh is false (the fetchNewsFromServer path) and
 * appended when it is true (the older-items path). They are then stored and passed to
 * ListAdPresenter for ad slots. Each server or registration request posts a 20-second timeout on
 * mainHandler, and a real response cancels it by removing all pending callbacks.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.DailyTipStore;
import com.belvalin.config.DeviceConfig;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.storage.FavDraftDao;
import com.belvalin.cache.news.VideoTabTags;
import com.belvalin.facebook.User;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.presenter.support.NewsKeyResolver;
import com.belvalin.mvp.ui.main.newslist.presenter.support.NewsSequencer;
import com.belvalin.mvp.ui.main.newslist.presenter.support.RefreshTimer;
import com.belvalin.mvp.ui.main.newslist.presenter.support.ScrollVisibilityController;
import com.belvalin.mvp.ui.main.newslist.utils.PreloadedNews;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleEventLogger;
import com.belvalin.net.ApiResult;
import com.belvalin.p.news.ChannelUpdater;
import com.belvalin.net2.VolleyManager;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.push.common.PushReporter;
import com.belvalin.R;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.track.log.ActionLogger;
import com.simple.database.callback.ResultCallback2;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NewsListPresenter extends BaseNewsPresenter {

    /**
     * Static, so it is shared by all instances: while one registration is in progress, showNews in
     * any instance returns without starting another. It is cleared by the registration response or
     * by the timeout.
     */
    private static boolean isRegistering = false;
    /**
     * Once true, loadCachedNews stops reading the cache and cacheNewsIfNeeded stops clearing it;
     * detach resets it.
     */
    private boolean cacheCleaned = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once by onNewsFetched for load-time logging and then cleared.
     */
    private boolean tapRefresh = false;
    protected ListAdPresenter adPresenter = new ListAdPresenter();
    protected ScrollVisibilityController scrollTracker = new ScrollVisibilityController();

    /**
     * Redraws the whole list if any item of type 35 or 43 is present; it runs after the new items
     * have been added.
     */
    private void refreshIfSpecialItemPresent(BaseListAdapter<NewsItem, ?> adapter) {
        List<NewsItem> items = adapter.getItems();
        int videoItemIndex = NewsListUtils.indexOfType(items, 35);
        int liveAdIndex = NewsListUtils.indexOfType(items, 43);
        boolean hasVideoItem = videoItemIndex != -1;
        if (hasVideoItem || liveAdIndex != -1) {
            adapter.notifyChanged();
        }
    }


    /**
     * Handles items loaded from downloaded offline channels. It stamps them ahead of the current
     * head, adds them at the head, and leaves offline mode only if something came back.
     */
    class CacheLoadCallback implements NewsListCallback {
        @Override
        public void onResult(List<NewsItem> newsList) {
            if (getView() == null) {
                return;
            }
            getView().onRefreshComplete();
            clearPlaceHolderItems();
            insertNewsAtTop(newsList);
            onNewsReceived(newsList);
            getView().notifyDataChanged();
            if (CollectionUtils.isNotEmpty(newsList)) {
                VolleyManager.getInstance().setOffline(false);
            }
        }
    }

    /**
     * isRefresh is false for refreshCallback, whose items go to the head, and true for
     * loadMoreCallback, whose items go to the tail.
     */
    class NewsResultCallback implements ListCallback {

        boolean isRefresh;

        public NewsResultCallback() {

        }

        public NewsResultCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onResult(ApiResult result, List<NewsItem> news) {
            // Cancels the pending timeout and any delayed refresh UI first, so the timeout cannot
            // deliver a second result later.
            mainHandler.removeCallbacksAndMessages(null);
            onNewsFetched(isRefresh, news);
            showError(result);
            DailyTipStore.getInstance().saveLastRefreshTime(System.currentTimeMillis());
        }
    }

    /**
     * Static, so refresh timing is shared by all presenters and keyed by the video-tab-prefixed
     * category.
     */
    protected static RefreshTimer cacheStrategy = new RefreshTimer();

    private NewsResultCallback refreshCallback = new NewsResultCallback();

    private NewsResultCallback loadMoreCallback = new NewsResultCallback(true);

    private boolean fetchingFromServer = false;

    /**
     * Newest item id as reported by the key resolver; when it is empty, loadOlderNews falls back
     * to loadMoreNews.
     */
    private String lastOffset = "";

    private long requestStartTime;

    protected NewsSequencer itemSorter = new NewsSequencer();

    private NewsKeyResolver newsSource = null;

    private NewsListCallback cacheLoadListener = new NewsListPresenter.CacheLoadCallback();

    /**
     * Gives every item the same weight, one above the current head's weight, and uses its index as
     * sortTime. For example, a head weight of 7 and three items gives each item weight 8, with
     * sortTime 0, 1 and 2. An empty adapter gives weight 0 and leaves the sequencer untouched. The
     * items are marked as in the feed and saved.
     */
    private void insertNewsAtTop(List<NewsItem> newsList) {
        if (CollectionUtils.isEmpty(newsList)) {
            return;
        }

        int startIdx;
        BaseListAdapter<NewsItem, ?> adapter = getNewsAdapter();
        if (adapter != null && adapter.getItems().size() > 0) {
            startIdx = adapter.getItems().get(0).sortWeight + 1;
            itemSorter.increment();
        } else {
            startIdx = 0;
        }

        for (int i = 0; i < newsList.size(); i++) {
            NewsItem newsItem = newsList.get(i);
            newsItem.sortTime = i;
            newsItem.sortWeight = startIdx;
            newsItem.inFeed = true;
        }
        newsDatabase.saveAll(newsList);
    }

    private void logNewsView(String category, String eventType, boolean isTapRefresh) {
        ArticleEventLogger.logGetArticles(category, eventType, isTapRefresh);
        ActionLogger.logAction(category, eventType, isTapRefresh);
    }

    private void logLoadTime(String category, boolean isTapRefresh) {
        // Milliseconds since the last request started; a negative value skips the event.
        int useTime = (int) (System.currentTimeMillis() - requestStartTime);
        if (useTime < 0) {
            return;
        }

        Analytics.getInstance().log(NewsEventFactory.newsToUiEvent(category, isTapRefresh, useTime));
        FlurryAgent.endTimedEvent("rf_load_show_time");
    }

    /**
     * Marks registration as in progress, arms the timeout and fetches channels. Only a response
     * with a null error result and a non-null list cancels the timeout and starts the news fetch.
     * Any other response clears the flag but leaves the timeout armed, so it fires later.
     */
    private void registerDeviceThenFetch(final String category) {
        isRegistering = true;
        scheduleRequestTimeout();
        ChannelUpdater.fetch(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResponse(ApiResult result, List<ChannelItem> channelItems) {
                isRegistering = false;
                if (result == null && channelItems != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                    fetchNewsFromServer(category);
                    PushReporter.report(BelvaLinApp.getInstance(), "NewsListPresenter_registerDeviceAtFirstTime");
                }
            }
        });
    }

    /**
     * Stamps the same weight and the list index on each item and clears its video-tab flag.
     */
    private void setNewsPositions(List<NewsItem> items, int sortIndex) {
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            item.sortWeight = sortIndex;
            item.sortTime = i;
            item.tabVideo = false;
        }
    }

    /**
     * Only used on the head path (isRefresh false). The last item of type 17 is moved to index 0,
     * so [A, S, B] becomes [S, A, B].
     */
    private void moveStickyToFront(boolean isRefresh, List<NewsItem> items) {
        if (isRefresh) {
            return;
        }
        NewsItem stickyNews = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == 17) {
                stickyNews = items.get(i);
            }
        }
        if (stickyNews != null) {
            items.remove(stickyNews);
            items.add(0, stickyNews);
        }
    }

    /**
     * Clears the category's cache at most once per attach, and only when at least five new items
     * arrived, so a small batch never wipes the stored feed.
     */
    private void cacheNewsIfNeeded(boolean isRefresh, List<NewsItem> newsList) {
        if (canCleanCache(newsList)) {
            newsDatabase.clearCache(VideoTabTags.addVideoTabPrefix(isVideoBottomTab, category), isRefresh);
            Analytics.getInstance().flush();
            cacheCleaned = true;
        }
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        adPresenter.attach(context, view);
        scrollTracker.attach(context, view);
        newsDatabase.setLocalMode(localNews);
        newsDatabase.setVideoTabMode(isVideoBottomTab);
    }

    /**
     * If the stored device id equals one fixed invalid value, this resets registration, the user
     * and the location settings. It also clears stored items on a background thread. Because the
     * device is then marked unregistered, the next shouldLoadOffline call returns true and
     * showNews takes the registration path.
     */
    private static void clearInvalidSession() {
        String lastDeviceId = DeviceConfig.getInstance().getDeviceId();
        if (TextUtils.isEmpty(lastDeviceId)) {
            return;
        }
        String invalidId = "d41d8cd98f00b204e9800998ecf8427e";
        if (lastDeviceId.equals(invalidId)) {
            BelvaLinApp.getInstance();
            DeviceConfig.getInstance().saveDeviceUniqueId(DeviceConfig.getInstance().getDeviceId());
            DeviceConfig.getInstance().setRegistered(false);
            DeviceConfig.getInstance().saveUser(new User());
            AutoLocationPrefs.getInstance().clearAll();
            AutoLocationPrefs.getInstance().saveLocationStatus("");
            new Thread() {
                @Override
                public void run() {
                    NewsItemStore.getDao().close();
                    new FavDraftDao().deleteAll();
                }
            }.start();
        }
    }

    void updateRefreshState(boolean isRefresh) {
        if (isRefresh) {
            getView().onRefreshFinished();
        } else {
            getView().onRefreshComplete();
        }
    }

    /**
     * The sort weight is read before the items are added, so it reflects the adapter as it was.
     * After that the items are added, the refresh time is recorded, positions are stamped, and the
     * sticky item is moved to the front. Finally the items are stored and also saved to the cache
     * while online.
     */
    protected void handleNewNewsList(boolean isRefresh, List<NewsItem> newsList) {
        int timeWeight = itemSorter.nextSortWeight(getNewsAdapter(), isRefresh);
        addNewsList(isRefresh, newsList);
        AppLifecycleTracker.getInstance().recordLoadedCount(newsList.size());
        cacheStrategy.recordRefresh(getContext(), VideoTabTags.addVideoTabPrefix(isVideoBottomTab, category));
        setNewsPositions(newsList, timeWeight);
        moveStickyToFront(isRefresh, getNewsAdapter().getItems());
        getView().showEmptyView();
        newsDatabase.insertAll(newsList);
        cacheNews(newsList);
    }

    /**
     * Sets isLoading, which blocks further loadCachedNews calls until detach. An empty cache
     * starts a server fetch unless one is already running. Otherwise the items are appended, ad
     * slots are looked up and lastOffset is updated.
     */
    protected void showCachedNews(List<NewsItem> news) {
        isLoading.set(true);
        if (getView() != null) {
            getView().hideLoadingMore();
        }
        if (CollectionUtils.isEmpty(news)) {
            if (!fetchingFromServer) {
                fetchNewsFromServer(category);
            }
            return;
        }

        clearPlaceHolderItems();
        if (getView() != null && getView().getAdapter() != null) {
            appendNews(news);
            adPresenter.requestNativeAdForCacheNews(category, news);
            lastOffset = getListFetcher().getLatestNewsId();
        }
        if (getView() != null) {
            getView().showLoadingMore();
        }
    }

    protected void addNewsList(boolean isRefresh, List<NewsItem> news) {
        if (isRefresh) {
            appendNews(news);
        } else {
            fetchingFromServer = false;
            onNewsReceived(news);
        }
    }

    /**
     * Without a category, the refresh ends and nothing is fetched. Offline, it shows cached or
     * offline items and returns false. Online, it shows the cache and returns true only when
     * isRefresh is false and the refresh timer says the category is due.
     */
    protected boolean shouldFetchFromServer(boolean isRefresh) {
        if (TextUtils.isEmpty(category)) {
            if (getView() != null) {
                getView().onRefreshComplete();
            }
            return false;
        }

        if (!hasNetwork()) {
            loadInitialNews();
            return false;
        }
        loadCachedNews();
        return !isRefresh && cacheStrategy.shouldRefresh(getContext(), VideoTabTags.addVideoTabPrefix(isVideoBottomTab, category));
    }

    protected boolean shouldLoadOffline() {
        return !DeviceConfig.getInstance().isRegistered();
    }

    /**
     * For example, 4 items return false; 5 items return true until cacheCleaned is set, and false
     * after that.
     */
    public boolean canCleanCache(List<NewsItem> newNews) {
        if (newNews == null) {
            return false;
        }
        return !cacheCleaned && newNews.size() >= 5;
    }

    @Override
    public void detach() {
        super.detach();
        // Resetting these lets the next attach read the cache again; removing the callbacks
        // cancels any pending timeout and delayed refresh UI.
        cacheCleaned = false;
        isLoading.set(false);
        scrollTracker.clearListener();
        adPresenter.detach();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Without network, it ends the refresh UI and clears tapRefresh. Otherwise the refresh UI is
     * shown after 50 ms unless a response cancels it first, the start time is recorded, the
     * timeout is armed, and the result goes to refreshCallback.
     */
    public void fetchNewsFromServer(String category) {
        if (!hasNetwork()) {
            finishRefreshUi();
            tapRefresh = false;
            return;
        }
        scheduleRefreshUi();

        FlurryAgent.logEvent("rf_load_show_time", true);
        requestStartTime = System.currentTimeMillis();

        // Also tells the timeout which callback to fail.
        fetchingFromServer = true;
        scheduleRequestTimeout();
        newsDatabase.fetchNews(category, refreshCallback);
        logNewsView(category, "new", tapRefresh);
        FlurryAgent.endTimedEvent("refresh_time");
        FlurryAgent.logEvent("refresh_time", true);
    }

    /**
     * Only acts in offline mode: it loads items from the downloaded channels through
     * cacheLoadListener and leaves offline mode immediately.
     */
    public void loadOfflineNewsManually() {
        if (VolleyManager.getInstance().isOffline()) {
            Set<String> downloadedChannels =
                    OfflineChannelStore.getInstance().getDownloadedChannels(getContext());
            newsDatabase.loadFromChannels(downloadedChannels, cacheLoadListener);
            VolleyManager.getInstance().setOffline(false);
        }
    }

    /**
     * Paging needs lastOffset. Without it, this falls back to loadMoreNews, which fetches the
     * latest items but sends them to the tail.
     */
    public void loadOlderNews(String category) {
        this.category = category;
        if (TextUtils.isEmpty(lastOffset)) {
            loadMoreNews();
            return;
        }

        FlurryAgent.logEvent("rf_load_show_time", true);
        requestStartTime = System.currentTimeMillis();

        scheduleRequestTimeout();
        newsDatabase.fetchOlderNews(category, lastOffset, loadMoreCallback);
        logNewsView(category, "old", false);
        FlurryAgent.endTimedEvent("loadmore_time");
        FlurryAgent.logEvent("loadmore_time", true);
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollTracker.onScrolled(recyclerView, dx, dy);
    }

    public void setTapRefresh(boolean tapRefresh) {
        this.tapRefresh = tapRefresh;
    }

    /**
     * The order matters here: clearInvalidSession can mark the device as unregistered, which sends
     * it down the registration branch below.
     */
    public void showNews(String category, boolean isRefresh) {
        this.category = category;
        ensureListFetcher();
        clearInvalidSession();
        if (shouldLoadOffline()) {
            if (!isRegistering) {
                startRefreshUi();
                registerDeviceThenFetch(this.category);
            }
            return;
        }

        if (!shouldFetchFromServer(isRefresh)) {
            return;
        }

        fetchNewsFromServer(this.category);
    }


    private void startRefreshUi() {
        if (getView() != null) {
            getView().onRefreshStart();
        }
        showPlaceHolderItems();
    }

    private void finishRefreshUi() {
        if (getView() != null) {
            getView().onRefreshComplete();
            if (getNewsAdapter() instanceof NewsListAdapter) {
                ((NewsListAdapter) getNewsAdapter()).clearIfPlaceholder();
            }
        }
    }

    private void loadInitialNews() {
        if (!VolleyManager.getInstance().isOffline()) {
            loadCachedNews();
        } else if (isRecommendChannel()) {
            loadOfflineNews();
        }
    }

    /**
     * Preloaded items are used only for the recommended channel. Otherwise skeleton rows are shown
     * and the cache for the prefixed category is read asynchronously.
     */
    final void loadCachedNews() {
        if (cacheCleaned || isLoading.get()) {
            return;
        }

        List<NewsItem> preloadedNews = PreloadedNews.consumePreloaded();
        if (isRecommendChannel() && CollectionUtils.isNotEmpty(preloadedNews)) {
            showCachedNews(preloadedNews);
            Analytics.getInstance().flush();
            PreloadedNews.consumePreloaded().clear();
            return;
        }

        if (getView() != null) {
            showPlaceHolderItems();
        }
        newsDatabase.loadNews(VideoTabTags.addVideoTabPrefix(isVideoBottomTab, category), new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> cachedNews) {
                showCachedNews(cachedNews);
                Analytics.getInstance().flush();
            }
        });
    }

    /**
     * After the offline items are shown, loadCachedNews also runs; it returns early if isLoading
     * or cacheCleaned is already set.
     */
    private void loadOfflineNews() {
        Set<String> downloadedChannels = OfflineChannelStore.getInstance().getDownloadedChannels(getContext());
        newsDatabase.setChannel(category);
        newsDatabase.loadFromChannels(downloadedChannels, new CacheLoadCallback() {
            @Override
            public void onResult(List<NewsItem> newsList) {
                super.onResult(newsList);
                loadCachedNews();
            }
        });
    }

    private void scheduleRefreshUi() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshUi();
            }
        }, 50);
    }

    /**
     * An empty list gives nothing to page from, so the refresh simply ends. Otherwise a fresh
     * fetch goes through loadMoreCallback, so its results are appended.
     */
    private void loadMoreNews() {
        BaseListAdapter<NewsItem, ?> adapter = getNewsAdapter();
        if (adapter != null && adapter.getItems().size() > 0) {
            scheduleRequestTimeout();
            newsDatabase.fetchNews(category, loadMoreCallback);
        } else {
            if (getView() != null) {
                getView().onRefreshFinished();
            }
        }
    }

    /**
     * True when the lower-cased category equals the rec string resource.
     */
    private boolean isRecommendChannel() {
        return !TextUtils.isEmpty(category)
                && category.toLowerCase().equals(getString(R.string.rec));
    }

    private void ensureListFetcher() {
        if (newsSource == null) {
            newsSource = getListFetcher();
        }
    }

    /**
     * Built once, on first use, with the adapter and channel kind of that moment; later changes to
     * the adapter or category do not rebuild it.
     */
    private NewsKeyResolver getListFetcher() {
        if (newsSource == null) {
            newsSource = new NewsKeyResolver(getNewsAdapter(), isRecommendChannel());
        }
        return newsSource;
    }

    /**
     * If 20 seconds pass with no response, this clears the registration flag and deletes all
     * stored items. It then delivers error 30001 with an empty list to refreshCallback if a server
     * fetch is running, or to loadMoreCallback otherwise. Each call posts a new timer.
     */
    private void scheduleRequestTimeout() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRegistering = false;
                NewsListPresenter.this.newsDatabase.deleteAll();
                ApiResult result = ApiResult.failure(30001, null);
                ListCallback callback =
                        fetchingFromServer ? refreshCallback : loadMoreCallback;
                callback.onResult(result, Collections.<NewsItem>emptyList());
            }
        }, 20000);
    }

    /**
     * Only the head path clears fetchingFromServer. If the list holds only placeholders or is
     * empty and no items arrived, the list is emptied and a refresh is started. Otherwise the
     * items are filtered against what is shown, including types 35 and 43, then added, offered to
     * the ad presenter, and used to update the paging offset.
     */
    protected void onNewsFetched(boolean isRefresh, List<NewsItem> newsList) {
        boolean wasTapRefresh = tapRefresh;
        tapRefresh = false;
        if (!isRefresh) {
            fetchingFromServer = false;
        }
        AppLifecycleTracker.getInstance().reset();
        if (getView() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        logLoadTime(category, wasTapRefresh);
        clearPlaceHolderItems();
        updateRefreshState(isRefresh);

        BaseListAdapter<NewsItem, ?> adapter = getNewsAdapter();
        if (adapter != null &&
                (adapter.hasPlaceholder() || adapter.getCount() == 0) &&
                CollectionUtils.isEmpty(newsList)) {
            adapter.clearItems();
            getView().startRefresh();
        }

        if (CollectionUtils.isEmpty(newsList) || adapter == null) {
            return;
        }

        getView().hideEmptyView();
        cacheNewsIfNeeded(isRefresh, newsList);
        // Set after any non-empty result, even when fewer than five items arrived and nothing was
        // cleared, so later loadCachedNews calls return early.
        cacheCleaned = true;

        NewsListUtils.removeDuplicateNews(adapter, newsList);
        NewsListUtils.removeTypeFromCategory(newsDatabase, adapter, newsList, 35);
        NewsListUtils.removeTypeFromCategory(newsDatabase, adapter, newsList, 43);

        removeExistNews(newsList, adapter.getItems());
        handleNewNewsList(isRefresh, newsList);
        adPresenter.requestNativeAd(category, newsList, isRefresh);
        lastOffset = getListFetcher().getLatestNewsId();
        refreshIfSpecialItemPresent(adapter);
    }
}

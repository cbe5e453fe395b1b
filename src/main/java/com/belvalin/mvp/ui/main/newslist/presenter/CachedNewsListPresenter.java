/*
 * Serves a category's news from a local preload table when it holds fresh items, otherwise from
 * the network, and after each delivery preloads the next page. A preloaded page goes to a listener
 * set through setListener if one is waiting, or into the table for the next loadNews. The loading
 * flag covers the time a preload request is open.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.callback.ListCallback;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.net.ApiResult;
import com.belvalin.api.FeedApi;
import com.belvalin.news.parse.NewsItemParser;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

/**
 * This presenter serves news from a preloaded news cache and refills the cache from the network.
 */
public class CachedNewsListPresenter extends BaseNewsListPresenter {
    /**
     * Table of preloaded items, read and written through an async DAO.
     */
    private AsyncDao<NewsItem> newsTable;

    private ListCallback listener;

    private boolean loading = false;

    public void reset() {
        listener = null;
        loading = false;
    }

    public CachedNewsListPresenter(FeedApi repo) {
        super(repo);
        newsTable = AsyncDao.create(PreloadNewsCache.class);
    }

    @Override
    public void loadNews(final long time, final String category, final ListCallback listCallback) {
        // reset runs right after the task is started, not when it ends, so a listener set before
        // this call is cleared.
        new NewsRepository.NewsListTask() {
            @Override
            protected List<NewsItem> loadData() {
                // The cutoff is now minus the configured expiry in seconds, so 600 s gives now -
                // 600000 ms. Each returned item gets the current time label and is deleted from
                // the table, so it is served once.
                PreloadNewsCache table = (PreloadNewsCache) newsTable.getDao();
                long nowMs = System.currentTimeMillis();
                long lastExpiredMs = nowMs - (DynamicConfig.getInstance().getPreloadExpiredTime() * 1000);
                List<NewsItem> results = table.getPreloaded(category, lastExpiredMs);
                String sourceLabel = NewsItemParser.formatNow();
                if (CollectionUtils.isNotEmpty(results)) {
                    for (NewsItem item : results) {
                        item.sourceLabel = sourceLabel;
                        table.deleteItem(item);
                    }
                }
                return results;
            }

            @Override
            protected void onResult(List<NewsItem> results) {
                dispatchResult(time, category, listCallback, results);
            }
        }.execute();

        // clear the pending listener and the loading flag
        reset();
    }

    /**
     * Empty cache results fall back to the network; cached ones are delivered with a null
     * ApiResult and a preload follows, but only when a callback was given.
     */
    protected void dispatchResult(long time, String category, ListCallback callback, List<NewsItem> results) {
        if (CollectionUtils.isEmpty(results)) {
            loadFromNetwork(time, category, callback);
        } else {
            if (callback != null) {
                callback.onResult(null, results);
                fetchNews(time, category);
            }
        }
    }

    /**
     * A waiting listener receives the page and is cleared, and another preload starts; without
     * one, a non-empty page is stored for a later load.
     */
    protected void onRemoteResult(long time, String category, ApiResult result, List<NewsItem> results) {
        if (listener != null) {
            listener.onResult(result, results);
            listener = null;
            fetchNews(time, category);
        } else {
            if (CollectionUtils.isNotEmpty(results)) newsTable.insertAll(results);
        }
    }

    public void setListener(ListCallback listener) {
        this.listener = listener;
    }

    /**
     * After the network page is delivered, the preload starts from the current time rather than
     * the requested one.
     */
    protected void loadFromNetwork(long time, final String category, final ListCallback callback) {
        ListCallback networkCallback = new ListCallback() {
            @Override
            public void onResult(ApiResult result, List<NewsItem> newsItems) {
                if (callback != null) callback.onResult(result, newsItems);
                fetchNews(System.currentTimeMillis(), category);
            }
        };
        repository.loadNextPage(time, category, networkCallback);
    }

    /**
     * loading stays true until the preload answers; an empty answer only clears it. Each item gets
     * the category as source and the arrival time in durationMs before onRemoteResult.
     */
    private void fetchNews(final long time, final String category) {
        loading = true;

        ListCallback callback = new ListCallback() {
            @Override
            public void onResult(ApiResult result, List<NewsItem> newsItems) {
                loading = false;
                if (CollectionUtils.isNotEmpty(newsItems)) {
                    long now = System.currentTimeMillis();
                    for (NewsItem item : newsItems) {
                        item.source = category;
                        item.durationMs = now;
                    }
                    onRemoteResult(time, category, result, newsItems);
                }
            }
        };
        repository.preloadNextPage(time, category, callback);
    }

    public boolean isLoading() {
        return this.loading;
    }
}

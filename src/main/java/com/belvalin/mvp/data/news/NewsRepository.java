/*
 * Main news data access. It reads and writes the news cache, detail payloads and favorites on
 * background database tasks, and reaches the network through one FeedApi that both list presenters
 * share. fetchNews looks up the category's last refresh time, then lets DynamicConfig choose the
 * cached or the default presenter. loadAndSave fetches an article's detail and then queues the
 * preload flag, the item with its related data, and a favorites cleanup. getDao builds a new
 * instance on each call, so channel and presenter state are not shared between callers.
 */
package com.belvalin.mvp.data.news;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DynamicConfig;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.cache.news.FavoritesCache;
import com.belvalin.mvp.ui.main.newslist.presenter.CachedNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.DefaultNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter2;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.statistics.impression.ImpressionDispatcher;
import com.belvalin.support.ChannelManager;
import com.simple.database.DatabaseHelper2;
import com.simple.database.async.DbAsyncTask;
import com.simple.database.async.SerialDbTask;
import com.simple.database.callback.ResultCallback2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NewsRepository extends NewsItemLoader {

    /**
     * This one client serves both presenters as well as loadTopic, loadAndSave and fetchOlderNews.
     */
    private FeedApi feedApi = ApiFactory.newFeedApi();
    private NewsListPresenter2 defaultPresenter = new DefaultNewsListPresenter(feedApi);
    private CachedNewsListPresenter cachedPresenter = new CachedNewsListPresenter(feedApi);
    /**
     * loadNews uses this to set the liked flag on each item it reads.
     */
    private FavoritesCache favoritesCache = new FavoritesCache();
    /**
     * Supplies each category's last refresh time, which fetchNews passes to the presenters.
     */
    private CateRefreshDao cateRefreshDao = new CateRefreshDao();

    /**
     * Set by setChannel; loadOffline refreshes impressions for this value, which stays null until
     * it is set.
     */
    private String channel;

    /**
     * Task typed to List<NewsItem>; loadNews passes its callback through the second constructor
     * instead of overriding onResult.
     */
    public static abstract class NewsListTask extends DbAsyncTask<List<NewsItem>> {
        public NewsListTask() {
            super();
        }

        public NewsListTask(ResultCallback2<List<NewsItem>> resultCallback) {
            super(resultCallback);
        }
    }

    protected NewsRepository() {
    }

    /**
     * Not a singleton: each call returns a fresh repository with its own presenters and channel.
     */
    public static NewsRepository getDao() {
        return new NewsRepository();
    }


    /**
     * Walks the other channels. For each keyword equal to a channel's category, it appends
     * getOfflineNews for that category with the configured per-channel count. The loop stops once
     * k equals the keyword count, so with keywords {a, b} and channels [x, a, b, c], channel c is
     * never visited.
     */
    private void loadOffline(Set<String> keywords, final ResultCallback2<List<NewsItem>> callback) {
        final Set<String> finalKeywords = keywords;
        final NewsListTask task = new NewsListTask() {
            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }

            @Override
            protected void onResult(List<NewsItem> newsItems) {
                if (callback != null) {
                    callback.onResult(newsItems);
                }
            }

            protected List<NewsItem> runInTransaction() {
                List<NewsItem> newsItems = new ArrayList();
                List<ChannelItem> otherChannels = ChannelManager.getInstance().getOtherChannels();
                int perCount = DynamicConfig.getInstance().getOfflinePerCount();
                int k = 0;

                ChannelItem channelItem;
                // stops once every keyword has been matched to a channel
                for (Iterator it = otherChannels.iterator(); it.hasNext() && finalKeywords.size() != k; ) {
                    channelItem = (ChannelItem) it.next();
                    for (String cate : finalKeywords) {
                        if (channelItem.category.equals(cate)) {
                            k++;
                            // The cached category name comes from the keyword, not from the
                            // channel item.
                            String category = OfflineDownloadPresenter.getCategoryNameFromKeyword(cate);
                            newsItems.addAll(newsCache.getOfflineNews(category, perCount));
                        }
                    }
                }

                // Refreshes impressions for the repository's channel field, not for the keywords
                // that were just loaded.
                ImpressionDispatcher.getInstance().refreshCategory(channel);
                return newsItems;
            }
        };

        task.execute();
    }

    /**
     * Fetches full detail for a list item and stores it; a null reply, or one without a url, is
     * dropped.
     */
    private void loadAndSave(final NewsItem newsItem) {
        feedApi.loadArticleDetail(newsItem, new ResponseCallback<NewsItem>() {
            @Override
            public void onResponse(ApiResult result, final NewsItem detailItem) {
                if (detailItem == null || TextUtils.isEmpty(detailItem.url)) {
                    return;
                }
                // State is merged in both directions, and videoPath is kept from the list item,
                // before anything is saved.
                detailItem.copyFrom(newsItem);
                newsItem.copyStateFrom(detailItem);
                detailItem.videoPath = newsItem.videoPath;
                // Each of these three steps queues a serial task, so they run in this order: the
                // preload flag and detail payload, then the item with its related data, then
                // removal from favorites if it is liked.
                markPreload(detailItem);
                cacheWithRelated(detailItem);
                removeIfLiked(detailItem);
            }
        });
    }

    private boolean isDownloadable(NewsItem newsItem) {
        // Same as isCacheable but also rejects banners; saveItem uses this stricter check, and
        // save uses the looser one.
        return isCacheable(newsItem) && !newsItem.isBanner();
    }

    private boolean isCacheable(NewsItem newsItem) {
        // Null items, video and live items, and type values 35 and 43 are not cached.
        return (newsItem == null || newsItem.isVideo() || newsItem.type == 35 || newsItem.isLive() || newsItem.type == 43) ? false : true;
    }

    private void removeIfLiked(NewsItem newsItem) {
        // A liked item's favorites row is removed once the item has been cached.
        if (newsItem.liked) {
            NewsItemStore.getDao().deleteItem(newsItem);
        }
    }

    public void updateItem(NewsItem newsItem) {
        // Updates the NewsCache row through the inherited dao, keyed by url.
        this.dao.update(newsItem, "id=?", new String[]{newsItem.url});
    }

    public void loadTopic(NewsItem newsItem, ListCallback callback) {
        feedApi.loadTopic(newsItem, callback);
    }

    /**
     * Reads the special category from the news cache on the serial queue; the callback gets the
     * list unchanged, and a null callback just drops it.
     */
    public void loadSpecial(final NewsListCallback callback) {
        DbAsyncTask dbAsyncTask = new DbAsyncTask() {
            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }

            protected List<NewsItem> runInTransaction() {
                return newsCache.getCategoryNews("special", "");
            }

            @Override
            protected void onResult(Object newsItems) {
                notifyListCallback((List<NewsItem>) newsItems);
            }

            protected void notifyListCallback(List<NewsItem> newsItems) {
                if (callback != null) {
                    callback.onResult(newsItems);
                }
            }

        };

        dbAsyncTask.executeSerial();
    }

    public void queryLatest(final ResultCallback2<NewsItem> callback) {
        DbAsyncTask dbAsyncTask = new DbAsyncTask() {
            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }

            protected List<NewsItem> runInTransaction() {
                return newsCache.getRecommendedNews();
            }

            @Override
            protected void onResult(Object newsItems) {
                notifyListResult((List<NewsItem>) newsItems);
            }

            protected void notifyListResult(List<NewsItem> newsItems) {
                // Picks one recommended item at random: with 5 items, nextInt(5) yields 0 to 4.
                // For a null or empty list, or a null callback, the callback is never called.
                if (CollectionUtils.isNotEmpty(newsItems) && callback != null) {
                    Random random = new Random();
                    callback.onResult(newsItems.get(random.nextInt(newsItems.size())));
                }
            }
        };

        dbAsyncTask.executeSerial();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * If the cached presenter is in the middle of a load, the new callback only replaces its
     * listener and no second request starts. Otherwise the category's refresh time is looked up
     * first, and shouldPreload decides which presenter loads at the moment that result arrives.
     */
    public void fetchNews(final String category, final ListCallback callback) {
        if (this.cachedPresenter.isLoading()) {
            this.cachedPresenter.setListener(callback);
        } else {

            this.cateRefreshDao.queryRefreshTime(category, new ResultCallback2<Long>() {
                @Override
                public void onResult(Long updateTime) {
                    if (DynamicConfig.getInstance().shouldPreload()) {
                        cachedPresenter.loadNews(updateTime, category, callback);
                    } else {
                        defaultPresenter.loadNews(updateTime, category, callback);
                    }
                }
            });
        }

    }

    public void loadNews(final String category, final ResultCallback2<List<NewsItem>> callback) {
        NewsListTask dbAsyncTask = new NewsListTask(callback) {
            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }

            // Impressions for this category are refreshed before the rows are read.
            protected List<NewsItem> runInTransaction() {
                ImpressionDispatcher.getInstance().refreshCategory(category);

                List<NewsItem> newsItems = newsCache.getNewsByWhere(category);
                // Runs one favorites query per item to set liked, so n items cost n extra queries.
                for (NewsItem item : newsItems) {
                    item.liked = (favoritesCache.queryList("id=?", new String[]{item.url}).size() > 0);
                }

                return newsItems;
            }

        };

        dbAsyncTask.execute();
    }

    public void fetchOlderNews(String newsId, String _id, ListCallback callback) {
        feedApi.loadPrevPage(newsId, _id, callback);
    }

    /**
     * trimAll is passed to NewsCache.trimCache unchanged, on the serial queue.
     */
    public void clearCache(final String category, final boolean trimAll) {
        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                newsCache.trimCache(category, trimAll);
                return null;
            }
        };

        dbAsyncTask.executeSerial();
    }

    public void loadFromChannels(Set<String> categories, ResultCallback2<List<NewsItem>> callback) {
        loadOffline(categories, callback);
    }

    /**
     * Forwards the flag to both presenters, so whichever one fetchNews picks sees it.
     */
    public void setLocalMode(boolean refreshing) {
        this.cachedPresenter.setRefreshing(refreshing);
        this.defaultPresenter.setRefreshing(refreshing);
    }

    public void saveDetail(final NewsItem newsItem) {
        // Nothing is saved when there is no detail payload.
        if (newsItem.detailInfo == null) {
            return;
        }

        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                detailCache.saveDetail(newsItem.detailInfo);
                return null;
            }
        };

        dbAsyncTask.executeSerial();
    }

    /**
     * Runs updateAll on the serial queue, so the transaction happens off the caller's thread.
     */
    public void saveAll(final List<NewsItem> newsItemList) {
        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                updateAll(newsItemList);
                return null;
            }
        };

        dbAsyncTask.executeSerial();
    }

    /**
     * Sets loadingMore on both presenters, for the same reason as setLocalMode.
     */
    public void setVideoTabMode(boolean loadingMore) {
        this.cachedPresenter.setLoadingMore(loadingMore);
        this.defaultPresenter.setLoadingMore(loadingMore);
    }

    public void resetCachedPresenter() {
        this.cachedPresenter.reset();
    }

    public void markPreload(final NewsItem newsItem) {
        if (newsItem.detailInfo == null) {
            return;
        }

        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // The flag is added to the payload before it is saved, so the stored detail
                // carries it.
                newsItem.putDetailExtra("news_preload", true);
                detailCache.saveDetail(newsItem.detailInfo);
                return null;
            }
        };
        dbAsyncTask.executeSerial();
    }

    /**
     * Runs synchronously on the calling thread; saveAll wraps it in a serial task. With
     * write-ahead logging, a non-exclusive transaction lets readers carry on.
     * setTransactionSuccessful is reached only if every update completes, so an exception makes
     * endTransaction roll all of them back.
     */
    public void updateAll(List<NewsItem> newsItemList) {
        try {
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            if (database == null) {
                return;
            }

            if (DatabaseHelper2.getInstance().isWriteAheadLogging()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            for (NewsItem newsItem : newsItemList) {
                newsCache.update(newsItem, "id=?", new String[]{newsItem.url});
            }

            database.setTransactionSuccessful();
        } finally {
            DatabaseHelper2.getInstance().getWritableDatabase().endTransaction();
        }
    }

    /**
     * Empties the news table.
     */
    public void deleteAll() {
        // Goes through the inherited NewsCache dao.
        this.dao.deleteAll();
    }

    public void clearOfflineContent() {
        // Removes only the rows whose is_offline_content column equals "1".
        this.dao.delete("is_offline_content=?", new String[]{"1"});
    }

    public void markRead(final NewsItem newsItem) {
        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                newsCache.markRead(newsItem);
                return null;
            }
        };

        dbAsyncTask.executeSerial();
    }

    /**
     * Inserts the whole list in one transaction, using the same pattern as updateAll, and runs on
     * the caller's thread.
     */
    public void saveOfflineList(List<NewsItem> list) {
        try {
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            if (database == null) {
                return;
            }

            if (DatabaseHelper2.getInstance().isWriteAheadLogging()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }
            newsCache.insertAll(list);
            database.setTransactionSuccessful();
        } finally {
            DatabaseHelper2.getInstance().getWritableDatabase().endTransaction();
        }
    }

    public String getChannel() {
        return this.channel;
    }

    public void saveItem(NewsItem newsItem) {
        // Banners are skipped here, unlike in save.
        if (!isDownloadable(newsItem)) {
            return;
        }
        loadAndSave(newsItem);
    }

    public void save(NewsItem newsItem) {
        if (!isCacheable(newsItem)) {
            return;
        }
        loadAndSave(newsItem);
    }

    public void cacheWithRelated(final NewsItem newsItem) {
        SerialDbTask dbAsyncTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // Queued on the serial executor, so it runs after any serial writes queued
                // earlier.
                newsCache.saveItemWithRelated(newsItem);
                return null;
            }
        };

        dbAsyncTask.executeSerial();
    }
}

/*
 * Keeps local tables of read news and read push items and prunes them in the background. A
 * schedule call posts a delayed task on the main looper. That task queries the table and checks at
 * most ten rows against the server, then deletes each row whose check passes. The DAOs, API
 * clients and the single instance are all static and are created together when the class loads.
 */
package com.belvalin.mvp.ui.newsdetail.helper;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.api.PushApi;
import com.belvalin.storage.ReadedNewsDao;
import com.belvalin.storage.ReadedPushDao;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public final class NewsCacheCleaner {
    private static AsyncDao<NewsItem> newsItemDb;
    private static AsyncDao<PushNewsItem> pushNewsItemDb;
    private static FeedApi newsService;
    private static PushApi pushSender;
    private static NewsCacheCleaner instance;
    /**
     * Bound to the main looper, so the delayed cleanups begin on the main thread whatever thread
     * schedules them.
     */
    private Handler mainHandler;

    private NewsCacheCleaner() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static NewsCacheCleaner getInstance() {
        return instance;
    }

    /**
     * Reports the item through PushApi and deletes the row whose news_id equals the item's
     * imageUrl. A response code of 20002 deletes it whatever the result. Otherwise the result must
     * be non-null and pass isRemovable, so a false result deletes the row only while the device is
     * online.
     */
    private void removeStalePushNews(final PushNewsItem newsItem) {
        NewsCacheCleaner.pushSender.reportNotification(newsItem, new BooleanCallback() {
            @Override
            public void onComplete(final ApiResult apiResult, final Boolean result) {
                if (apiResult != null && apiResult.code == 20002) {
                    NewsCacheCleaner.pushNewsItemDb.delete("news_id=?", new String[]{newsItem.imageUrl});
                } else if (result != null && isRemovable(result)) {
                    NewsCacheCleaner.pushNewsItemDb.delete("news_id=?", new String[]{newsItem.imageUrl});
                }
            }
        });
    }

    /**
     * A true flag is always removable; false or null counts only while the network is online.
     */
    private static boolean isRemovable(final Boolean b) {
        return isTrue(b) || (isNullOrFalse(b) && BelvaLinApp.getInstance().getComponents().isOnline());
    }

    /**
     * Reloads the article in the background and deletes the row whose nid equals the item's url
     * once a non-null article comes back and passes isAllowedToShow. A null result leaves the row
     * in place.
     */
    private void removeStaleNewsItem(final NewsItem newsItem) {
        NewsCacheCleaner.newsService.loadArticleBackground(newsItem, new ResponseCallback<NewsItem>() {
            @Override
            public void onComplete(final ApiResult apiResult, final NewsItem result) {
                if (result != null && isAllowedToShow(result)) {
                    NewsCacheCleaner.newsItemDb.delete("nid=?", new String[]{newsItem.url});
                }
            }
        });
    }

    private static boolean isTrue(final Boolean b) {
        return b != null && b;
    }

    /**
     * Items with a detail always pass; items without one pass only while the network is online.
     */
    private static boolean isAllowedToShow(final NewsItem newsItem) {
        return !newsItem.isDetailEmpty() || (newsItem.isDetailEmpty() && BelvaLinApp.getInstance().getComponents().isOnline());
    }

    private static boolean isNullOrFalse(final Boolean b) {
        return b == null || !b;
    }

    /**
     * Only the first ten rows are checked per run. With 25 stored items, 10 server requests go out
     * and the remaining 15 wait for a later cleanup.
     */
    private void cleanNewsItems() {
        NewsCacheCleaner.newsItemDb.queryAll(new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(final List<NewsItem> list) {
                for (int limit = Math.min(list.size(), 10), i = 0; i < limit; ++i) {
                    NewsCacheCleaner.this.removeStaleNewsItem(list.get(i));
                }
            }
        });
    }

    private void cleanPushItems() {
        NewsCacheCleaner.pushNewsItemDb.queryAll(new ResultCallback2<List<PushNewsItem>>() {
            @Override
            public void onResult(final List<PushNewsItem> list) {
                for (int limit = Math.min(list.size(), 10), i = 0; i < limit; ++i) {
                    NewsCacheCleaner.this.removeStalePushNews(list.get(i));
                }
            }
        });
    }

    /**
     * Inserts go through the same async DAO that the cleanup later queries and deletes from.
     */
    public void saveNewsItem(final NewsItem newsItem) {
        NewsCacheCleaner.newsItemDb.insert(newsItem);
    }

    public void savePushNewsItem(final PushNewsItem pushNewsItem) {
        NewsCacheCleaner.pushNewsItemDb.insert(pushNewsItem);
    }

    /**
     * Runs on the main looper after 3 s when BelvaLinSdk.enabled, otherwise after 10 s; every call
     * posts its own cleanup.
     */
    public void scheduleNewsCleanup() {
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanNewsItems();
            }
        }, (BelvaLinSdk.enabled ? 3000 : 10000));
    }

    /**
     * Uses the same 3 s or 10 s delay as scheduleNewsCleanup, but prunes the push table.
     */
    public void schedulePushCleanup() {
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanPushItems();
            }
        }, (BelvaLinSdk.enabled ? 3000 : 10000));
    }

    static {
        // Runs once at class load; instance is assigned here, so getInstance returns a ready
        // object from its first call onward.
        NewsCacheCleaner.newsItemDb = AsyncDao.create(ReadedNewsDao.class);
        NewsCacheCleaner.pushNewsItemDb = AsyncDao.create(ReadedPushDao.class);
        NewsCacheCleaner.newsService = ApiFactory.newFeedApi();
        NewsCacheCleaner.pushSender = new PushApi();
        NewsCacheCleaner.instance = new NewsCacheCleaner();
    }
}

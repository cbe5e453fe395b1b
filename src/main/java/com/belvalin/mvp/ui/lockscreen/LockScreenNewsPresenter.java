package com.belvalin.mvp.ui.lockscreen;

import android.content.Intent;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadPrefs;
import com.belvalin.mvp.data.news.NewsItemCache;
import com.belvalin.quickread.cache.OfflineNewsStore;
import com.belvalin.support.DebugLog;
import com.belvalin.timeago.RelativeTimeFormatter;
import com.simple.database.callback.ResultCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item to show. First choice is an unread feed item within an hour. Next is the offline
 * store's getHctrItem result. Last is an older unread feed item.
 */
public class LockScreenNewsPresenter {

    /**
     * Static, so all instances share it. loadHotNews clears it before each query.
     */
    private static final List<NewsItem> pendingNews = new ArrayList<>();
    private OfflineNewsStore quickReadModel = null;
    private NewsItemCache feedModel = null;


    public LockScreenNewsPresenter() {
        quickReadModel = new OfflineNewsStore();
        feedModel = new NewsItemCache();
    }

    private NewsItem findAvailableNews(boolean inDayFlag) {
        for (NewsItem item : pendingNews) {
            long current = System.currentTimeMillis();
            //timestamp
            long itemTime = item.publishTime * 1000L;

            int hours = RelativeTimeFormatter.hoursBetween(current, itemTime);
            DebugLog.logError("LockScrNewsPresenter", "findAvailableNews: " + hours);

            // When inDayFlag is true, items at hoursBetween ≤ 1 qualify; when false, only items
            // over 1. Both cases skip items that are read or have hasVideo set.
            boolean available = inDayFlag ? (hours <= 1 && !item.read && !item.hasVideo) :
                    (hours > 1 && !item.read && !item.hasVideo);
            if (available) {
                // Setting hasVideo and saving marks the item, so later searches skip it.
                item.hasVideo = true;
                // Update content
                feedModel.updateItem(item);

                return item;
            }
        }
        return null;
    }

    private String getImageUrl(NewsItem item) {
        if (item != null && item.images != null && item.images.size() > 0) {
            return item.images.get(0).url;
        } else {
            return "";
        }
    }

    private void launchLockScreen(NewsItem item, String dbSource, boolean isHot) {
        // Started from the application context. Any exception is only printed.
        try {
            Intent intent = new Intent(BelvaLinApp.getInstance(), LockScreenActivity.class);
            intent.putExtra("id", item.url);
            intent.putExtra("HOT", isHot);
            intent.putExtra("db_source", dbSource);

            intent.putExtra("title", item.title);
            intent.putExtra("top_image_url", getImageUrl(item));

            //FLAG: FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            BelvaLinApp.getInstance().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHotNews() {
        if (!canShowLockScreen()) {
            return;
        }
        pendingNews.clear();

        feedModel.loadAll(new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                if (CollectionUtils.isNotEmpty(newsItems)) {
                    pendingNews.addAll(newsItems);
                }

                NewsItem availableItem = findAvailableNews(true);
                if (availableItem == null) {
                    // No recent feed item, so fall back to the offline store.
                    loadQuickReadNews();
                } else {
                    // Show lockscreen
                    launchLockScreen(availableItem, "24", true);
                }
            }
        });
    }

    private void loadQuickReadNews() {
        if (!canShowLockScreen()) {
            return;
        }
        quickReadModel.getHctrItem(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                if (item != null) {
                    launchLockScreen(item, "QuickRead", false);
                } else {
                    NewsItem availableItem = findAvailableNews(false);
                    if (availableItem != null) {
                        launchLockScreen(availableItem, "In24", true);
                    }
                }
            }
        });
    }

    private boolean canShowLockScreen() {
        // Both the user setting and the dynamic config must allow it. It is checked again before
        // the fallback query.
        return QuickReadPrefs.getInstance().isShowLockScreen() && DynamicConfig.getInstance().isLockScreenNews();
    }

    public void start() {
        loadHotNews();
    }
}

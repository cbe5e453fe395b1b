/*
 * Reads a news item, and how the detail screen was opened, from its Intent, then reports open,
 * click, show and read events. loadNewsItem has to run first: it sets newsItem, intent,
 * listPosition, source and the push fields that every report method reads, and reportPushClick
 * reads intent directly. The item comes from NewsItemIntents. Push details come from intent extras
 * only when the item's isExpanded() is true, and that flag also chooses which read-ids preference
 * markReaded writes to.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.events.log.EventLogger;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleEventLogger;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushSdk;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.share.NewsTagUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.support.ChannelManager;
import com.belvalin.tracking.UserTracker;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailArgs {
    public boolean fromNotifyCenter;
    private boolean isPush;
    public int listPosition;
    private boolean fromNotify;
    private boolean lockScreenNews;
    public String pushSdk = "";
    private String pushId = "";
    /**
     * Stays "gcm" unless a push intent supplies push_news_type. pushId, pushSdk and category are
     * read without defaults, so a push intent missing those extras leaves them null.
     */
    private String pushNewsType = "gcm";
    public String source = "";
    NewsItem newsItem;
    Intent intent;
    public String category = "";

    /**
     * Reports one click two ways: through the presenter with action "click", and as an analytics
     * event labelled "article" and "gcm" that is sent at once through trackNow.
     */
    public static final void sendPushClickStat(Context context, NewsDetailPresenter presenter, String pushNewsId, String type, String url) {
        presenter.sendPushNewsId(pushNewsId, type, url, "click");
        Analytics.getInstance().trackNow(EventFactory.pushClickEvent(pushNewsId, "article", "gcm", url));
    }

    /**
     * Chooses the stat source in order: "s_push" when isPush is already set, then "notification"
     * when fromNotify is set, otherwise a value resolved from the news_source extra, which
     * defaults to "main".
     */
    private void applySource(NewsItem newsItem, Bundle extras) {
        String statSource;
        if (this.isPush) {
            statSource = "s_push";
        } else if (this.fromNotify) {
            statSource = "notification";
        } else {
            statSource = NewsTagUtils.resolveFromType(newsItem, extras.getString("news_source", "main"));
        }
        this.source = statSource;
        if (this.source.equals("notification")) {
            FlurryAgent.logEvent("notify_news_detail");
            EventLogger.logNotificationOpen();
        }
        // All intent extras are copied into the item. The three keys below are then written again
        // with defaults, so they exist even when the intent lacks them; for example, a missing
        // user_group becomes "".
        newsItem.extras.putAll(extras);
        newsItem.putExtraBoolean("from_mini_video", extras.getBoolean("from_mini_video", false));
        newsItem.putExtraBoolean("from_tab_video", extras.getBoolean("from_tab_video", false));
        newsItem.putExtraString("user_group", extras.getString("user_group", ""));
        newsItem.setNewsSource(this.source);
    }

    public int getListPosition() {
        return this.listPosition;
    }

    /**
     * Null extras give a fresh NewsItem.create(). Extras without an item fall back to
     * getNewsItemFromBundle, which also ends in NewsItem.create().
     */
    public NewsItem loadNewsItem(Intent intent) {
        this.intent = intent;
        this.newsItem = NewsItemIntents.getNewsItem(intent);
        this.listPosition = intent.getIntExtra("list_pos", 0);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.fromNotify = extras.getBoolean("from_notify", false);
            if (this.newsItem != null) {
                applySource(this.newsItem, extras);
                // The item's isExpanded() flag is what marks this open as a push open.
                this.isPush = this.newsItem.isExpanded();
                this.fromNotifyCenter = extras.getBoolean("from_notify_center", false);
                this.lockScreenNews = extras.getBoolean("lock_screen_news", false);
                if (this.isPush) {
                    this.pushId = extras.getString("push_id");
                    this.pushNewsType = extras.getString("push_news_type", "gcm");
                    this.pushSdk = extras.getString("push_sdk");
                    this.category = extras.getString("category");
                    // Cancels the notification whose id came in notify_id, defaulting to 0.
                    NotificationHelper.cancelNotification(intent.getIntExtra("notify_id", 0));
                }
            } else if (this.newsItem == null) {
                this.newsItem = NewsItemIntents.getNewsItemFromBundle(extras);
            }
        } else {
            this.newsItem = NewsItem.create();
        }
        // fromNotify stays false when the intent has no extras, so no refresh is scheduled in that
        // case.
        if (this.fromNotify) {
            QuickReadManager.getInstance().scheduleSourceRefresh("click_refresh");
        }
        return this.newsItem;
    }

    public void reportNewsOpened(Context context) {
        AppLifecycleTracker.getInstance().recordActivity();
        String language = LanguageManager.getInstance().getLanguage(context);
        UserTracker.trackLanguage(context, language);
        UserTracker.trackLanguageChannel(context, language, ChannelManager.getInstance().getSelectedChannelCode());
        // The check is case-insensitive against the GCM enum name. A null or empty pushSdk skips
        // it.
        if (!TextUtils.isEmpty(this.pushSdk) && this.pushSdk.equalsIgnoreCase(PushSdk.GCM.name())) {
            UserTracker.trackGcmOpen(context, language);
        }
    }

    public void reportPushClick(Context context, NewsDetailPresenter presenter) {
        if (this.newsItem != null && !TextUtils.isEmpty(this.newsItem.url)) {
            if (this.isPush) {
                sendPushClickStat(context, presenter, this.pushId, this.pushNewsType, this.newsItem.url);
                if (this.intent.getBooleanExtra("pull_news", false)) {
                    EventLogger.logPullNewsClick();
                } else {
                    // The first argument is true when the source contains "popup", for example a
                    // source of "push_popup".
                    EventLogger.logPushClick(!TextUtils.isEmpty(this.source) && this.source.contains("popup"), this.pushId, this.pushSdk, this.newsItem.contentType);
                }
                PushDispatcher.getInstance().removeCached(this.pushId);
            }
            // pushNewsType changes only in the push branch of loadNewsItem, so "qr" is reached
            // only when a push intent sent that type.
            if (!TextUtils.isEmpty(this.pushNewsType) && this.pushNewsType.equals("qr")) {
                EventLogger.logEvent("push_qr_click");
                Analytics.getInstance().track(EventFactory.pushQrEvent(this.newsItem.url, "click"));
            }
        }
    }

    public void reportLockScreenClick() {
        if (!this.lockScreenNews) {
            return;
        }
        if (this.newsItem != null && !TextUtils.isEmpty(this.newsItem.url)) {
            EventLogger.logEvent("lock_scr_news_click");
            Analytics.getInstance().track(EventFactory.newsLockScreenEvent(this.newsItem.url, "click"));
        }
    }

    public void reportPushDetail(Context context) {
        if (this.isPush) {
            Map<String, String> params = new HashMap<>();
            String language = LanguageManager.getInstance().getLanguage(context);
            // An empty language is reported as "en".
            if (TextUtils.isEmpty(language)) {
                language = "en";
            }
            params.put("language", language);
            FlurryAgent.logEvent("push_news_detail", params);
        }
    }

    public void reportShow() {
        // The last argument is true for items that are not pinned.
        ArticleEventLogger.logReadArticle(this.newsItem.source, getSource(), !this.newsItem.pinned);
        EventLogger.logNewsShow(this.newsItem, getSource());
    }

    public void markReaded(Context context) {
        if (this.isPush) {
            // Push opens and regular opens are recorded under separate preference keys.
            OfflineChannelStore.getInstance().addNewsToPrefs(context, this.newsItem, "push_news_readed_ids");
        } else {
            OfflineChannelStore.getInstance().addNewsToPrefs(context, this.newsItem, "news_readed_ids");
        }
    }

    public Bundle getAnalyticsBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("source", getSource());
        return bundle;
    }

    public String getSource() {
        // Falls back to "main" when source is empty, for example when loadNewsItem has not run.
        return TextUtils.isEmpty(this.source) ? "main" : this.source;
    }

    public boolean isPush() {
        return this.isPush;
    }
}

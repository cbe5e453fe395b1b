/*
 * Starts screens from the news list: an install broadcast for app items, a detail screen chosen by
 * item kind, and a special-topic screen. openDetail and openNewsFromList both pick the target
 * activity through resolveDetailActivity. Both post the item through NewsItemIntents before
 * starting the screen. They differ in what they report and in whether a result is expected.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.tooltip.NewsToolTip;
import com.belvalin.beans.NewsItem;
import com.belvalin.events.report.AppEventReporter;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.ImageDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.banner.BannerStats;
import com.belvalin.statistics.event.NewsEventFactory;

/**
 * Custom navigator for news list.
 * Using it to navigate app in news list activity/fragment.
 */

public class NewsNavigator {

    public static void installApp(Activity activity, NewsItem item) {
        Intent intent = new Intent(BelvaLinApp.getInstance(), InstallApkReceiver.class);
        // The broadcast targets InstallApkReceiver explicitly. Its data URI carries the current
        // time in milliseconds, so each request has a different URI.
        intent.setAction("com.install.apk");
        intent.putExtra("app_info", item.appInfo);
        intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        activity.sendBroadcast(intent);
        // Reads item.appInfo.packageName, so the item must carry appInfo; the install is reported
        // with the source article_list.
        AppEventReporter.reportInstall(item.appInfo.packageName, "article_list");
    }

    public static void openDetail(Activity activity, NewsItem newsItem, Bundle bundle) {
        // Dismisses the tooltip and commits pending analytics before leaving the list.
        NewsToolTip.getInstance().dismissToolbar();
        Analytics.getInstance().commit();

        Intent intent = new Intent();
        resolveDetailActivity(activity, intent, newsItem, bundle);

        NewsItemIntents.postNewsItemEvent(newsItem);
        // The item itself is not put into the intent; it is handed over by postNewsItemEvent. The
        // screen is started with request code 1000, so the caller can receive its result.
        activity.startActivityForResult(intent, 1000);
    }

    public static void openNewsFromList(Context context, int listPos, NewsItem
            item, String from, String area) {
        // area goes into the item's extras before they are copied into the bundle, so it reaches
        // the detail screen along with list_pos and news_source. An extras key named list_pos or
        // news_source replaces those two values.
        item.putExtraString("area", area);
        Bundle bundle = new Bundle();
        bundle.putInt("list_pos", listPos);
        bundle.putString("news_source", from);
        bundle.putAll(item.extras);

        Intent intent = new Intent();
        resolveDetailActivity(context, intent, item, bundle);

        NewsItemIntents.postNewsItemEvent(item);
        // Unlike openDetail, this starts the screen without a result and records a click-to-detail
        // event with the list position after starting.
        context.startActivity(intent);

        Analytics.getInstance().report(NewsEventFactory.clickToDetailEvent(item, listPos));
    }

    /**
     * First match wins: mini video, then live, then type 43, then a photo set's gallery, then the
     * regular detail screen. Type 43 opens a browser with channelName as the URL and reports a
     * banner click. The bundle is added last and can override url, hide_bar or activity_id.
     */
    private static void resolveDetailActivity(Context context, Intent intent, NewsItem item, Bundle bundle) {
        if (item.isMiniVideo()) {
            intent.setClass(context, GifDetailActivity.class);
        } else if (item.isLive()) {
            intent.setClass(context, ImageDetailActivity.class);
        } else if (item.type == 43) {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("url", item.channelName);
            intent.putExtra("hide_bar", true);
            intent.putExtra("activity_id", item.userGroup);
            BannerStats.reportClick(item);
        } else if (item.isPhotoSet()) {
            intent.setClass(context, GalleryBrowserActivity.class);
        } else {
            intent.setClass(context, NewsDetailActivity.class);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
    }

    public static void openSpecialTopic(Activity activity, NewsItem newsItem) {
        Intent intent = new Intent(activity, SpecialNewsActivity.class);
        // The intent carries only news_source set to topic; the item travels through
        // postNewsItemEvent.
        intent.putExtra("news_source", "topic");
        NewsItemIntents.postNewsItemEvent(newsItem);
        activity.startActivity(intent);
    }
}

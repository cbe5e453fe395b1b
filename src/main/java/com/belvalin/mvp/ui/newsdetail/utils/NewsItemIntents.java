/*
 * Moves a NewsItem to the detail screen either through a sticky EventBus event or as an Intent
 * extra. getNewsItem prefers the sticky event and removes it, so it is used only once. Failing
 * that, it reads the "news" parcelable, then the nested "news_bundle" that putNewsItem writes on
 * API 26 and later. NewsItem's class loader is set on every bundle it reads, so the Parcelable can
 * be unmarshalled.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;

public class NewsItemIntents {
    public static NewsItem getNewsItem(Intent intent) {
        NewsUpdateEvent event = de.greenrobot.event.EventBus.getDefault().removeStickyEvent(NewsUpdateEvent.class);
        NewsItem item = null;
        if (event != null) {
            item = event.newsItem;
        }
        if (item != null) {
            return item;
        }
        intent.setExtrasClassLoader(NewsItem.class.getClassLoader());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("news")) {
                bundle.setClassLoader(NewsItem.class.getClassLoader());
                item = (NewsItem) bundle.getParcelable("news");
            }
            // Also reached when there is no "news" key, which is the case for extras written in
            // the nested form.
            if (item == null) {
                item = getNewsItemFromBundle(bundle);
            }
        }
        return item;
    }

    /**
     * Never returns null: a missing bundle, a missing nested bundle or a missing item all give
     * NewsItem.create().
     */
    public static NewsItem getNewsItemFromBundle(Bundle bundle) {
        Bundle newsBundle = null;
        NewsItem item = null;
        if (bundle != null) {
            newsBundle = bundle.getBundle("news_bundle");
        }
        if (newsBundle != null) {
            newsBundle.setClassLoader(NewsItem.class.getClassLoader());
            item = (NewsItem) newsBundle.getParcelable("news");
        }
        if (item == null) {
            return NewsItem.create();
        }
        return item;
    }

    public static void putNewsItem(Intent intent, NewsItem newsItem) {
        // From API 26 the item is wrapped in a nested bundle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle newsBundle = new Bundle();
            newsBundle.setClassLoader(NewsItem.class.getClassLoader());
            newsBundle.putParcelable("news", newsItem);
            intent.putExtra("news_bundle", newsBundle);
        } else {
            intent.putExtra("news", newsItem);
        }
        intent.setExtrasClassLoader(NewsItem.class.getClassLoader());
    }

    /**
     * Posted as a sticky event, so a screen that subscribes later can still pick it up in
     * getNewsItem.
     */
    public static void postNewsItemEvent(NewsItem item) {
        de.greenrobot.event.EventBus.getDefault().postSticky(NewsUpdateEvent.of(item));
    }
}

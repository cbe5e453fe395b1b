package com.belvalin.events.log;

import android.os.Bundle;

import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of opening articles from notifications and pushes, and of article shows.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String name) {
        Analytics.logEvent(name);
    }

    public static void logEvent(String name, Bundle params) {
        Analytics.logEvent(name, params);
    }

    public static void logNotificationOpen() {
        Analytics.logEvent("notify_open");
    }

    public static void logPullNewsClick() {
        Analytics.logEvent("pull_news_click");
    }

    public static void logPushClick(boolean popup, String pushId, String pushSdk, String contentType) {
        Map<String, String> params = new HashMap<>();
        params.put("popup", String.valueOf(popup));
        params.put("push_id", pushId != null ? pushId : "");
        params.put("push_sdk", pushSdk != null ? pushSdk : "");
        params.put("content_type", contentType != null ? contentType : "");
        Analytics.logEvent("push_click", params);
    }

    public static void logNewsShow(NewsItem newsItem, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source != null ? source : "");
        params.put("content_type", newsItem != null && newsItem.contentType != null ? newsItem.contentType : "");
        Analytics.logEvent("news_show", params);
    }
}

package com.belvalin.event.stats;

import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Where an opened article came from (list, push, topic, ...), with its type.
 */
public final class NewsSourceTracker {

    private NewsSourceTracker() {
    }

    public static void logNewsSource(NewsItem newsItem, String newsSource) {
        Map<String, String> params = new HashMap<>();
        params.put("source", newsSource != null ? newsSource : "");
        params.put("content_type", newsItem != null && newsItem.contentType != null ? newsItem.contentType : "");
        Analytics.logEvent("news_source", params);
    }
}

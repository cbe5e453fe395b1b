package com.belvalin.stats;

import android.content.Context;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts ad clicks, comments and gallery opens, each with the session it happened in.
 */
public final class NewsStatsHelper {

    private NewsStatsHelper() {
    }

    public static void recordAdClick(Context context, String sessionId) {
        Analytics.logEvent("ad_click", params(sessionId));
    }

    public static void recordComment(Context context, String sessionId) {
        Analytics.logEvent("comment", params(sessionId));
    }

    public static void recordGalleryOpen(Context context, String sessionId) {
        Analytics.logEvent("gallery_open", params(sessionId));
    }

    private static Map<String, String> params(String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("session", sessionId != null ? sessionId : "");
        return params;
    }
}

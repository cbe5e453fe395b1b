package com.belvalin.analytics.logger;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the offline download and of the rating and share prompts.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logOfflineShow() {
        Analytics.logEvent("offline_show");
    }

    public static void logClickDownload() {
        Analytics.logEvent("click_offline_btn");
    }

    public static void logDownloadedCount(int count) {
        Analytics.logEvent("offline_downloaded_count", params("count", count));
    }

    public static void logDownloadCount(int count) {
        Analytics.logEvent("offline_download_count", params("count", count));
    }

    public static void logPromptShown(String prompt) {
        Analytics.logEvent(prompt);
    }

    private static Map<String, String> params(String key, int value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, String.valueOf(value));
        return params;
    }
}

package com.belvalin.mvp.ui.promotion.util;

import com.belvalin.statistics.Analytics;

import java.util.Map;

/**
 * Analytics events of the promotion ("make money") feature, all named with the "prom_" prefix.
 */
public class PromTracker {

    public static void track(String action) {
        Analytics.logEvent("prom_" + action);
    }

    public static void trackEvent(String action, Map<String, String> data) {
        Analytics.logEvent("prom_" + action, data);
    }
}

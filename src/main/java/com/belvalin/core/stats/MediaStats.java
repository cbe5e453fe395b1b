package com.belvalin.core.stats;

import com.belvalin.statistics.Analytics;

/**
 * Clicks on media sources: following one and opening its page.
 */
public final class MediaStats {

    private MediaStats() {
    }

    public static void trackSubscribeClick(String where) {
        Analytics.trackSubscribeClick(where);
    }

    public static void trackDetailClick(String where) {
        Analytics.trackMediaClick(where);
    }
}

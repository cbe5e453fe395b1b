package com.belvalin.statistics.banner;

import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and clicks of banner items in the feed, sent as "banner_show" and "banner_click" with the
 * banner's url.
 */
public final class BannerStats {

    private BannerStats() {
    }

    /**
     * Counts a shown item when it is a banner; other items are ignored.
     */
    public static void record(NewsItem item) {
        if (item != null && item.isBanner()) {
            Analytics.logEvent("banner_show", params(item));
        }
    }

    public static void reportClick(NewsItem item) {
        if (item != null) {
            Analytics.logEvent("banner_click", params(item));
        }
    }

    public static void onBannerClicked(NewsItem item) {
        reportClick(item);
    }

    private static Map<String, String> params(NewsItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("url", item.url != null ? item.url : "");
        return params;
    }
}

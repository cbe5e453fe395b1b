package com.belvalin.common.tracking;

import com.belvalin.statistics.Analytics;

/**
 * Records the language the user switched to.
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    public static void trackLanguage(String language) {
        Analytics.setUserLanguage(language);
        Analytics.logEvent("change_lang_" + language);
    }
}

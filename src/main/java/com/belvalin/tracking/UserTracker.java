package com.belvalin.tracking;

import android.content.Context;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Who reads an article: its language, the channel it came from, and opens from a GCM push.
 */
public final class UserTracker {

    private UserTracker() {
    }

    public static void trackLanguage(Context context, String language) {
        Analytics.logEvent("read_lang_" + language);
    }

    public static void trackLanguageChannel(Context context, String language, String channel) {
        Analytics.logEvent("read_lang_channel", params("lang", language, "channel", channel));
    }

    public static void trackGcmOpen(Context context, String language) {
        Analytics.logEvent("gcm_open", params("lang", language));
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] != null ? keyValues[i + 1] : "");
        }
        return params;
    }
}

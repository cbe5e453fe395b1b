package com.belvalin.track.log;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A list load of a channel: the kind of load and whether it came from a tap.
 */
public final class ActionLogger {

    private ActionLogger() {
    }

    public static void logAction(String category, String eventType, boolean tapRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category != null ? category : "");
        params.put("type", eventType != null ? eventType : "");
        params.put("tap", String.valueOf(tapRefresh));
        Analytics.logEvent("list_action", params);
    }
}

package com.belvalin.event.push;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the event of a received push and counts it as "push_receive" for its service.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static PushEvent createPushEvent(String sdk, String summary) {
        Map<String, String> params = new HashMap<>();
        params.put("push_sdk", sdk != null ? sdk : "");
        Analytics.logEvent("push_receive", params);
        return new PushEvent(sdk, summary);
    }
}

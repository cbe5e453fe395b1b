package com.belvalin.usage.tracker;

import android.content.Context;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts what happens in one use of the app: pages opened, shares, times the user left for
 * another app, and news loaded. stop sends the counts as "app_usage" and starts over.
 */
public final class AppLifecycleTracker {

    private static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();

    private int activityCount;
    private int shareCount;
    private int leaveCount;
    private int loadedCount;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordActivity() {
        activityCount++;
    }

    public synchronized void onShareAction() {
        shareCount++;
    }

    public synchronized void onLeaveApp() {
        leaveCount++;
    }

    public synchronized void recordLoadedCount(int count) {
        loadedCount += count;
    }

    /**
     * Clears the count of loaded news.
     */
    public synchronized void reset() {
        loadedCount = 0;
    }

    public synchronized void stop(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("pages", String.valueOf(activityCount));
        params.put("shares", String.valueOf(shareCount));
        params.put("leaves", String.valueOf(leaveCount));
        params.put("loaded", String.valueOf(loadedCount));
        Analytics.logEvent("app_usage", params);
        activityCount = 0;
        shareCount = 0;
        leaveCount = 0;
        loadedCount = 0;
    }
}

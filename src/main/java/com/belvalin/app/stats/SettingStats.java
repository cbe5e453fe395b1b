package com.belvalin.app.stats;

import android.os.Bundle;

import com.belvalin.statistics.Analytics;

/**
 * Analytics events for the switches on the settings screen.
 */
public class SettingStats {

    public static void logNotifyEnabled(boolean enabled) {
        Bundle params = new Bundle();
        params.putString("enable", String.valueOf(enabled));
        Analytics.logEvent("enable_notify_news", params);
    }

    public static void logScreenNewsEnabled(boolean enabled) {
        Bundle params = new Bundle();
        params.putString("enable", String.valueOf(enabled));
        Analytics.logEvent("enable_screen_news", params);
    }
}

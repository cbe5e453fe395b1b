/*
 * Keeps the home badge timing under the remote config key "home.badge.config". The badge counts as
 * enabled only while the remote interval, in minutes, is positive. markRefreshed saves the current
 * time, and getRemainingTime counts down from that time to the end of the interval.
 */
package com.belvalin.mvp.ui.main.helper;

import com.belvalin.config.RemoteConfig;

public class HomeBadgeConfig extends RemoteConfig {
    private static final HomeBadgeConfig INSTANCE = new HomeBadgeConfig();

    private HomeBadgeConfig() {
        super("home.badge.config");
    }

    public static HomeBadgeConfig getInstance() {
        return INSTANCE;
    }

    private int getInterval() {
        // Returns -1 when no remote JSON is loaded, which leaves the badge disabled.
        return remoteJson != null ? remoteJson.optInt(KEY_INTERVAL) : -1;
    }

    private long getLastRefresh() {
        return getLong(KEY_LAST_REFRESH, 0);
    }

    public boolean isBadgeEnabled() {
        return getInterval() > 0;
    }

    /**
     * The time is only saved while the badge is enabled, so a disabled config never resets the
     * countdown.
     */
    public void markRefreshed() {
        if (isBadgeEnabled()) {
            saveLong(KEY_LAST_REFRESH, System.currentTimeMillis());
        }
    }

    public long getRemainingTime() {
        // Interval minutes are turned into milliseconds, minus the time since the last refresh.
        // For example, a 30-minute interval with a refresh 10 minutes ago gives 1,800,000 -
        // 600,000 = 1,200,000 ms. The value goes negative once the interval has passed, or
        // whenever the interval is not positive.
        return getInterval() * 60000L - (System.currentTimeMillis() - getLastRefresh());
    }

    // keys
    private static final String KEY_LAST_REFRESH = "home_last_refresh";
    private static final String KEY_INTERVAL = "interval";
}

/*
 * Decides whether to show the video badge. It shows only when the remote "video.badge.config" JSON
 * enables the badge and more whole hours have passed since the last saved click than the remote
 * interval.
 */
package com.belvalin.mvp.ui.main.helper;

import com.belvalin.config.RemoteConfig;

public class VideoBadgeConfig extends RemoteConfig {
    private static final VideoBadgeConfig INSTANCE = new VideoBadgeConfig();

    private VideoBadgeConfig() {
        super("video.badge.config");
    }

    public static VideoBadgeConfig getInstance() {
        return INSTANCE;
    }

    private boolean isBadgeEnabled() {
        // False when no remote JSON is loaded.
        return remoteJson != null && remoteJson.optBoolean(KEY_ENABLE);
    }

    private int getInterval() {
        return remoteJson != null ? remoteJson.optInt(KEY_INTERVAL) : -1;
    }

    private long getLastClick() {
        // Defaults to 0 when no click has been saved. The elapsed time then counts from the epoch,
        // so an enabled badge with a non-negative interval shows.
        return getLong(KEY_BADGE_LAST_CLICK, 0);
    }

    public void markClicked() {
        // Clicks are only recorded while the badge is enabled.
        if (isBadgeEnabled()) {
            saveLong(KEY_BADGE_LAST_CLICK, System.currentTimeMillis());
        }
    }

    public boolean shouldShowBadge() {
        boolean enable = isBadgeEnabled();
        if (!enable) {
            return false;
        }

        int interval = getInterval();
        if (interval < 0) {
            return false;
        }

        long lastClick = getLastClick();
        long distance = System.currentTimeMillis() - lastClick;
        // An elapsed time of zero or less, for example a clock now set earlier than the saved
        // click, hides the badge.
        if (distance <= 0) {
            return false;
        }

        // Integer division drops partial hours, and the result must be strictly greater than the
        // interval. With interval 24, 25 hours shows the badge, but 24h59m gives 24 and does not.
        long display = distance / 3600000L; // hours
        return display > interval;
    }

    // keys
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_BADGE_LAST_CLICK = "video_badge_last_click";
    private static final String KEY_INTERVAL = "interval";
}

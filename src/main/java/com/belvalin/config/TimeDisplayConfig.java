package com.belvalin.config;

/**
 * How article times are shown in lists: relative ("2 hours ago") from the article's own time, and
 * after how many minutes the absolute time is shown instead. Read from the "time_display_config"
 * remote config; without one, relative times are on and never cut off.
 */
public class TimeDisplayConfig extends RemoteConfig {

    private static final TimeDisplayConfig instance = new TimeDisplayConfig();

    private TimeDisplayConfig() {
        super("time_display_config");
    }

    public static TimeDisplayConfig getInstance() {
        return instance;
    }

    public boolean isTimeAgoEnabled() {
        return optBoolean("time_ago", true);
    }

    /**
     * Zero or below means no cutoff.
     */
    public int getTimeAgoLimitMinutes() {
        return optInt("time_ago_limit_minutes", 0);
    }
}

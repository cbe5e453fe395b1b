/*
 * Singleton view of the remote config entry "splash_ad_config"; each getter reads one field from
 * remoteJson and falls back to a fixed default when the JSON or the field is missing.
 */
package com.belvalin.mvp.ui.splash.ads;

import com.belvalin.config.RemoteConfig;

public class SplashAdConfig extends RemoteConfig {

    private static final SplashAdConfig instance = new SplashAdConfig();

    private SplashAdConfig() {
        super("splash_ad_config");
    }

    public static SplashAdConfig getInstance() {
        return instance;
    }

    public int getStyle() {
        // Long values are narrowed to int, so out-of-range numbers wrap.
        return remoteJson != null ? ((int) remoteJson.optLong("style", 1)) : 1;
    }

    public boolean isCustomStyle() {
        // Needs loaded JSON: with no config getStyle still returns 1, yet this returns false.
        return remoteJson != null && getStyle() == 1;
    }

    public int getWaitMs() {
        return remoteJson != null ? ((int) remoteJson.optLong("wait_ms", 300)) : 300;
    }

    public int getShowTime() {
        // Seconds; BaseSplashAd uses this as the starting value of its countdown.
        return remoteJson != null ? ((int) remoteJson.optLong("show_time", 3)) : 3;
    }

    public String getType() {
        return remoteJson != null ? remoteJson.optString("type", "") : "";
    }

    public String getBg() {
        return remoteJson != null ? remoteJson.optString("bg", "") : "";
    }

    public String getImage() {
        return remoteJson != null ? remoteJson.optString("image", "") : "";
    }
}

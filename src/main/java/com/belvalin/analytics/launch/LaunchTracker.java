package com.belvalin.analytics.launch;

import com.belvalin.statistics.Analytics;

/**
 * Steps of the first launch: the language choice was shown, the app is ready to go on.
 */
public class LaunchTracker {

    public void trackChooseLangShown() {
        Analytics.logEvent("launch_choose_lang_show");
    }

    public void trackLaunchReady() {
        Analytics.logEvent("launch_ready");
    }
}

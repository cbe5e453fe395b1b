package com.belvalin.events.report;

import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An install offered by an app card, with the package and where the card was.
 */
public final class AppEventReporter {

    private AppEventReporter() {
    }

    public static void reportInstall(String packageName, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName != null ? packageName : "");
        params.put("from", from != null ? from : "");
        Analytics.logEvent("app_install_click", params);
    }
}

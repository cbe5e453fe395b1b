/*
 * Keeps a static, process-wide list of activities that callers add to with push, remove from with
 * pop and read by index. It also reports a quick-view click to Flurry and to Analytics, with the
 * milliseconds elapsed since a caller-supplied start time.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.belvalin.statistics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStack {
    /**
     * Static and unsynchronized, so an activity that is pushed but never popped stays referenced
     * for the life of the process.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static int size() {
        return activities.size();
    }

    public static Activity get(int i) {
        return activities.get(i);
    }

    public static void push(Activity activity) {
        activities.add(activity);
    }

    static void logQuickViewClick(boolean isTitle, long startTime) {
        Map<String, String> params = new HashMap<>();
        params.put("from_toolbar", String.valueOf(isTitle));
        // Elapsed time as text: startTime 1000 and a current time of 1250 give "250".
        params.put("util_ms", String.valueOf(System.currentTimeMillis() - startTime));
        FlurryAgent.logEvent("click_quick_view", params);

        Analytics.logQuickView(isTitle ? "topBar" : "page");
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
    }
}

/*
 * Reports GIF play events to analytics. logPlayStart records a read with ReadDurationTracker and
 * reports a click event, throttled by the time of the last accepted call. logPlaying and
 * logLoading send an auto or manual label both to Flurry and to Analytics.
 */
package com.belvalin.adapters.vh.recycler.news.video.player2;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.tracker.ReadDurationTracker;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;

import java.util.HashMap;
import java.util.Map;

class GifTracker {
    /**
     * Zero lets the first call through, since any current clock value is more than 1000 ms past
     * it.
     */
    private long lastClickTime = 0;
    private ReadDurationTracker detailHelper;


    void logPlayStart(NewsItem newsItem, int position, boolean favorite) {
        // Calls within 1000 ms of the last accepted one are dropped. After a call accepted at
        // t=5000, a call at t=5800 is ignored and one at t=6100 is logged.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            if (detailHelper == null) {
                // Created on the first accepted call and reused after that.
                detailHelper = new ReadDurationTracker();
            }
            detailHelper.startRead(newsItem, position);
            // The read starts and ends back to back with ratio 1.0, so each accepted start counts
            // as a full read.
            detailHelper.endRead(newsItem, 1.0f, NewsActionBar.actionFor(favorite, newsItem), null);
            Analytics.getInstance().report(NewsEventFactory.clickBeginWithoutArea(newsItem, position, false));
            // Stamped after reporting, so the window is measured from the end of the last accepted
            // call.
            lastClickTime = System.currentTimeMillis();
        }
    }

    void logPlaying(boolean auto) {
        Map<String, String> vals = new HashMap<>();
        vals.put("playing", auto ? "auto" : "manual");
        FlurryAgent.logEvent("gif-playing", vals);

        com.belvalin.statistics.Analytics.logGifPlaying(auto ? "auto" : "manual");
    }

    void logLoading(boolean auto) {
        Map<String, String> vals = new HashMap<>();
        vals.put("loading", auto ? "auto" : "manual");
        FlurryAgent.logEvent("gif-loading", vals);

        com.belvalin.statistics.Analytics.logGifLoading(auto ? "auto" : "manual");
    }

}

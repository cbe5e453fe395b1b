/*
 * Logs a play_short_video event whose bundle carries the given value under the key "from".
 */
package com.milavia.video.mvp.detail.stats;

import android.os.Bundle;

import com.belvalin.statistics.Analytics;

public final class VideoAnalytics {

    public static void logPlayShortVideo(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        Analytics.logEvent("play_short_video", bundle);
    }
}

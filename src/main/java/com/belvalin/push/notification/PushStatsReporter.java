package com.belvalin.push.notification;

import android.os.Bundle;

import com.belvalin.statistics.Analytics;

/**
 * Counts pushes as they arrive, by the code of the channel they came through.
 */
public final class PushStatsReporter {

    private PushStatsReporter() {
    }

    public static void recordArrival(int channelCode) {
        Bundle params = new Bundle();
        params.putString("channel", String.valueOf(channelCode));
        Analytics.logEvent("push_arrive", params);
    }
}

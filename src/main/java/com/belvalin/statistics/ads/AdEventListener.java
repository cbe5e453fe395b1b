package com.belvalin.statistics.ads;

import android.os.Bundle;

import com.belvalin.statistics.Analytics;

/**
 * Sends the ad layer's events (load, show, click, failure) to analytics.
 */
public class AdEventListener {

    public void onAdEvent(String action, Bundle params) {
        Analytics.logEvent(action, params);
    }
}

package com.belvalin.event.defaults;

import android.os.Bundle;

import com.belvalin.callback.BundleEventCallback;
import com.belvalin.statistics.Analytics;

/**
 * Sends the SDK's Bundle events through Analytics when the app set no listener of its own.
 */
public final class DefaultBundleEventCallback implements BundleEventCallback {

    private static final DefaultBundleEventCallback INSTANCE = new DefaultBundleEventCallback();

    private DefaultBundleEventCallback() {
    }

    public static DefaultBundleEventCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEventBundle(String action, Bundle value) {
        Analytics.logEvent(action, value);
    }
}

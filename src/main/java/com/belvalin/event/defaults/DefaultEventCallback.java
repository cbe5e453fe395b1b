package com.belvalin.event.defaults;

import com.belvalin.callback.EventCallback;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends the SDK's events to Flurry when the app set no data provider of its own. A toggle turned
 * on starts a timed event of that name, and turned off ends it.
 */
public final class DefaultEventCallback implements EventCallback {

    private static final DefaultEventCallback INSTANCE = new DefaultEventCallback();

    private DefaultEventCallback() {
    }

    public static DefaultEventCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEvent(String action) {
        FlurryAgent.logEvent(action);
    }

    @Override
    public void onEventWithParams(String action, Map<String, String> params) {
        FlurryAgent.logEvent(action, params);
    }

    @Override
    public void onEventToggle(String action, boolean isEnable) {
        if (isEnable) {
            FlurryAgent.logEvent(action, true);
        } else {
            FlurryAgent.endTimedEvent(action);
        }
    }
}

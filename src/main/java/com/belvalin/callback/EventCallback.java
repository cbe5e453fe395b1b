/*
 * Receives named actions, either bare, with string parameters, or with an on/off flag.
 */
package com.belvalin.callback;

import java.util.Map;

public interface EventCallback {

    void onEvent(String action);

    void onEventWithParams(String action, Map<String, String> params);

    void onEventToggle(String action, boolean isEnable);
}

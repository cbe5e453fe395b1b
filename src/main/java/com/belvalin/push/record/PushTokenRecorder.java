package com.belvalin.push.record;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.push.common.PushManager;

/**
 * Checks, when a push arrives, that its channel still has a token. A push that comes in while no
 * token is known means the binding was lost, so push is registered again (once per process).
 */
public final class PushTokenRecorder {

    private static volatile boolean registering = false;

    private PushTokenRecorder() {
    }

    public static void recordToken(String token) {
        if (!TextUtils.isEmpty(token) || registering) {
            return;
        }
        registering = true;
        PushManager.recordEvent(BelvaLinApp.getInstance(), "PushTokenRecorder_recordToken");
    }
}

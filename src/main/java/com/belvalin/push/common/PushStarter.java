package com.belvalin.push.common;

import android.content.Context;

/**
 * Registers for push again once the network is back (see PushManager.recordEvent).
 */
public final class PushStarter {

    private PushStarter() {
    }

    public static void start(Context context, String where) {
        PushManager.recordEvent(context, where);
    }
}

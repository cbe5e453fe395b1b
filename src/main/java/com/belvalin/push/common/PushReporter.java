package com.belvalin.push.common;

import android.content.Context;

/**
 * Registers for push again from the feed (see PushManager.recordEvent).
 */
public final class PushReporter {

    private PushReporter() {
    }

    public static void report(Context context, String where) {
        PushManager.recordEvent(context, where);
    }
}

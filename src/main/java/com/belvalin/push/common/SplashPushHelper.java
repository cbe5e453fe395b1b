package com.belvalin.push.common;

import android.content.Context;
import android.content.Intent;

import com.belvalin.push.gcm.RegisterService;
import com.belvalin.support.DebugLog;

/**
 * Starts push registration from the splash: RegisterService fetches the push token and hands a
 * changed one to the push manager.
 */
public final class SplashPushHelper {

    private SplashPushHelper() {
    }

    public static void register(Context context, String from) {
        DebugLog.logError("", "### register push from : " + from);
        try {
            context.startService(new Intent(context, RegisterService.class));
        } catch (Exception e) {
            // Starting a service from the background can be refused (Android O and above).
            e.printStackTrace();
        }
    }
}

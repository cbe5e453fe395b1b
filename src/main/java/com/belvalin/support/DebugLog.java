package com.belvalin.support;

import android.util.Log;

import com.belvalin.BelvaLinSdk;

/**
 * Every call logs only while BelvaLinSdk.enabled is set and does nothing otherwise.
 */
public class DebugLog {
    public static void logDebug(String tag, String msg) {
        if (BelvaLinSdk.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (BelvaLinSdk.enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (BelvaLinSdk.enabled) {
            Log.e(tag, msg);
        }
    }
}

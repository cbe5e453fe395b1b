package com.brivotec.utils;

import android.os.SystemClock;

public class FastClickUtils {
    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than 500 ms ago. Only accepted clicks move
     * the reference time.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

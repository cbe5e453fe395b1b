// Stand-in for the log helper of a forked video cache library (not served).
package com.videocache.proxy;

import android.util.Log;

public final class CacheLog {

    private CacheLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

package com.brivotec.referrer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks for the install referrer. The Play install referrer service is not part of this build, so
 * nothing can be read: the callback always receives null, on the main thread.
 */
public class ReferrerFetcher {
    public interface ReferrerCallback {
        void onReferrer(String referrer);
    }

    public static void fetch(Context context, final ReferrerCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReferrer(null);
            }
        });
    }
}

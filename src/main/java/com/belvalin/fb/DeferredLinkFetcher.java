package com.belvalin.fb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.facebook.link.FacebookLinkCallback;

/**
 * Looks up the deep link an install campaign left for this device. That lookup belongs to the
 * Facebook SDK, which this build does not have, so there is never a link: the callback hears null
 * on the main thread, as it does when a campaign left none.
 */
public class DeferredLinkFetcher {

    public void fetch(Context context, final FacebookLinkCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkReceived(null);
            }
        });
    }
}

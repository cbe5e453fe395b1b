// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager. Every load ends in
// onAdError with AdError.NO_FILL, posted on the main looper, so the app's no-ad path runs.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * The next loaded ad, or null when none is left; no load ever brings one here.
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}

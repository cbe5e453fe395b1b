// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a plain FrameLayout. Every load
// ends in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), posted on the main looper, so the app's
// no-ad path runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing is shown, so there is nothing to pause.
     */
    public void pause() {
    }

    /**
     * Nothing is shown, so there is nothing to resume.
     */
    public void resume() {
    }

    /**
     * Drops the listener, so a load still pending reports nothing.
     */
    public void destroy() {
        adListener = null;
    }
}

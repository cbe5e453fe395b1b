// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (an ad service: no ads are
// served here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

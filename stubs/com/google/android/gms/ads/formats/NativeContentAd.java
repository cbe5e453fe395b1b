// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public abstract void destroy();
}

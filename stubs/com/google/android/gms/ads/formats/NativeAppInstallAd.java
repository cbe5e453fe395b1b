// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract void destroy();
}

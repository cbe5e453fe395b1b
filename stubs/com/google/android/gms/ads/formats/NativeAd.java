// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd. No native ad is ever
// served here.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}

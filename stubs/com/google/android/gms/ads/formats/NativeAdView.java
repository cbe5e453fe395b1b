// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView: a plain
// FrameLayout that holds the ad and the views registered for its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    protected final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Forgets the ad and the asset views.
     */
    public void destroy() {
        nativeAd = null;
        assetViews.clear();
    }
}

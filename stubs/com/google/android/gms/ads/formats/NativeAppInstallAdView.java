// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        assetViews.put("body", view);
    }

    public void setIconView(View view) {
        assetViews.put("icon", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("call_to_action", view);
    }

    public void setMediaView(MediaView view) {
        assetViews.put("media", view);
    }
}

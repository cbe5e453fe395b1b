package com.belvalin.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ad service's side of the device: counts the banners the app asks the ad stand-in for, then
 * lets the stand-in answer as it does (no fill).
 */
@Implements(value = AdView.class, isInAndroidSdk = false)
public class BannerAdRequests extends ShadowViewGroup {
    public static final AtomicInteger requests = new AtomicInteger();

    @RealObject
    private AdView adView;

    @Implementation
    protected void loadAd(AdRequest adRequest) {
        requests.incrementAndGet();
        reflector(StandIn.class, adView).loadAd(adRequest);
    }

    @ForType(AdView.class)
    interface StandIn {
        @Direct
        void loadAd(AdRequest adRequest);
    }
}

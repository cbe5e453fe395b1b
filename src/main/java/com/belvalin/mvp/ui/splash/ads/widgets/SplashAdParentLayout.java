/*
 * Hosts a splash ad inside a RelativeLayout. loadAd asks AdsFactory for a loader matching the type
 * and gives it a listener that holds this layout only weakly. When an ad loads, the listener hands
 * the event back to the loader with this layout as the target. pauseAd and releaseAd forward to
 * the current loader and do nothing until loadAd has produced one.
 */
package com.belvalin.mvp.ui.splash.ads.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvalin.mvp.ui.splash.ads.AdsFactory;
import com.belvalin.mvp.ui.splash.ads.loader.AdListener;
import com.belvalin.mvp.ui.splash.ads.loader.AdLoader;
import com.belvalin.support.DebugLog;

import java.lang.ref.WeakReference;

public class SplashAdParentLayout extends RelativeLayout {
    /**
     * Stays null until loadAd gets a loader from the factory, and every method null-checks it.
     */
    private AdLoader adLoader;

    public SplashAdParentLayout(Context context) {
        this(context, null);
    }

    public SplashAdParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called only from AdEventForwarder; the loader receives both the layout and the event, so it
     * can place the ad inside this view.
     */
    private void onAdEvent(Object event) {
        if (adLoader != null) {
            adLoader.dispatchEvent(this, event);
        }
    }

    public void releaseAd() {
        if (adLoader != null) {
            adLoader.release();
        }
    }

    public void loadAd(String type) {
        // Each call replaces the field; when the factory returns null, adLoader is left null and
        // pause, release and event dispatch all become no-ops.
        adLoader = AdsFactory.create(getContext(), type);
        if (adLoader == null) {
            return;
        }
        DebugLog.logError("", "### SplashAdLayout ad type : " + type + ", loader : " + adLoader);
        adLoader.setListener(new AdEventForwarder(new WeakReference<>(this)));
    }

    public void pauseAd() {
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    // Holds the layout weakly so a pending ad load does not keep it alive
    private static final class AdEventForwarder implements AdListener {
        final WeakReference<SplashAdParentLayout> parentRef;

        public AdEventForwarder(WeakReference<SplashAdParentLayout> ref) {
            this.parentRef = ref;
        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdLoaded(Object event) {
            // Drops the event once the layout has been garbage collected, so a late load has
            // nothing to dispatch into.
            if (null != parentRef && null != parentRef.get()) {
                parentRef.get().onAdEvent(event);
            }
        }
    }
}

package com.belvalin.ads;

import android.app.Activity;

import com.belvalin.statistics.ads.AdEventListener;

import java.lang.ref.WeakReference;

/**
 * The ad layer's process-wide state: the activity ads are shown in and where ad events go. No ad
 * network fills here, so no event is produced.
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    /**
     * Weak, so a finished activity is not kept alive by the ad layer.
     */
    private WeakReference<Activity> activityRef;
    private AdEventListener eventListener;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdManager attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public AdManager setEventListener(AdEventListener listener) {
        this.eventListener = listener;
        return this;
    }
}

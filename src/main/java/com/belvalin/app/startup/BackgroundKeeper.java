package com.belvalin.app.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows whether the app is on screen: inForeground is true while at least one of the app's
 * activities is started, and false once the last one stops. (Readers use it as "the app is in
 * front": auto-play runs only then, and push popups show only when it is false.)
 */
public final class BackgroundKeeper implements Application.ActivityLifecycleCallbacks {

    public static boolean inForeground = false;

    private int startedCount = 0;

    private BackgroundKeeper() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new BackgroundKeeper());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        inForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        inForeground = startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.belvalin.library.video.common.ref;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base of callbacks that hold their activity weakly; isAlive is false once the activity is gone
 * or finishing.
 */
public class WeakActivityRef<T extends Activity> {
    private final WeakReference<T> activityRef;

    public WeakActivityRef(T activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isAlive() {
        T activity = activityRef.get();
        return activity != null && !activity.isFinishing();
    }

    public T get() {
        return activityRef.get();
    }
}

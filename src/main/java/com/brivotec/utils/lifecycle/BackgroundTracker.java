/*
 * Tracks whether any activity of the app is in the foreground through activity lifecycle callbacks
 * on one shared instance. A resume marks the app foreground at once and notifies listeners only
 * when it was background before; a pause instead posts backgroundRunnable to the main-thread
 * handler 500 ms later, and a resume within that window cancels it, so moving between activities
 * is not reported as going to the background. init must run before get, and listeners sit in a
 * copy-on-write list so they can add or remove themselves during a callback.
 */
package com.brivotec.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackgroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "com.brivotec.utils.b.a";
    private static BackgroundTracker instance;
    private boolean isForeground = false;
    private boolean isPaused = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<BackgroundListener> listeners = new CopyOnWriteArrayList<>();

    // Runs after an activity pause; reports background only if no activity resumed meanwhile
    private Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags must still hold: isForeground so background is reported once per
            // foreground stay, and isPaused so an app that has resumed again is not reported as
            // background.
            if (isForeground && isPaused) {
                isForeground = false;
                Log.i(TAG, "went background");
                for (BackgroundListener l : listeners) {
                    // Each listener is guarded so one that throws does not keep the rest from
                    // being told.
                    try {
                        l.onBackground();
                    } catch (Exception e) {
                        Log.e(TAG, "Listener threw exception!", e);
                    }
                }
            } else {
                Log.i(TAG, "still isForeground");
            }
        }
    };

    /**
     * Creates the tracker on the first call and registers it for the activity
     * lifecycle callbacks of the given application.
     *
     * @param application Application context
     * @return the shared BackgroundTracker instance
     */
    public static BackgroundTracker init(Application application) {
        if (instance == null) {
            instance = new BackgroundTracker();
            // Only the first call registers; later calls return the existing instance, even for a
            // different Application.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Returns the instance created by BackgroundTracker#init(Application).
     *
     * @return the shared BackgroundTracker instance
     * @throws IllegalStateException if init(Application) has not been called yet
     */
    public static BackgroundTracker get() {
        if (instance == null) {
            throw new IllegalStateException("BackGroundTracker is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    public void addListener(BackgroundListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void postDelayed(Runnable runnable, long timeMillis) {
        handler.postDelayed(runnable, timeMillis);
    }

    public void cancelPendingCallbacks() {
        // Passing null removes every pending callback and message on this handler, including a
        // scheduled background check and anything queued through postDelayed.
        handler.removeCallbacksAndMessages(null);
    }

    public void removeListener(BackgroundListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public boolean isBackground() {
        return !isForeground;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        if (backgroundRunnable != null) {
            // Dropping the earlier post restarts the 500 ms window from the latest pause.
            handler.removeCallbacks(backgroundRunnable);
        }
        handler.postDelayed(backgroundRunnable, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        // Read before isForeground is set, so the first resume, while isForeground is still false,
        // counts as a move to the foreground.
        boolean wasBackground = !isForeground;
        isForeground = true;

        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
        }

        if (wasBackground) {
            Log.i(TAG, "went isForeground");
            for (BackgroundListener l : listeners) {
                try {
                    l.onForeground();
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }
        } else {
            Log.i(TAG, "still isForeground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}

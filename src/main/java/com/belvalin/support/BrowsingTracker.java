package com.belvalin.support;

import android.app.Activity;

import com.brivotec.ui.widgets.swipeback.SwipeBackLayout;

import java.lang.ref.WeakReference;

/**
 * Swipe-back for the page being browsed: attach puts the page's content into a SwipeBackLayout,
 * so a swipe from the edge closes it. Only the page attached last is held, weakly.
 */
public final class BrowsingTracker {

    private static final BrowsingTracker INSTANCE = new BrowsingTracker();

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private WeakReference<SwipeBackLayout> swipeBackLayout = new WeakReference<>(null);

    private final Navigator navigator = new Navigator() {
        @Override
        public void goBack() {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    private BrowsingTracker() {
    }

    public static BrowsingTracker getInstance() {
        return INSTANCE;
    }

    public interface Navigator {
        /**
         * Closes the attached page.
         */
        void goBack();
    }

    public BrowsingTracker attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.attachToActivity(activity);
        swipeBackLayout = new WeakReference<>(layout);
        return this;
    }

    /**
     * The layout of the page attached last, or null before attach.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout.get();
    }

    public Navigator getNavigator() {
        return navigator;
    }
}

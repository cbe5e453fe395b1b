package com.belvalin.app.tracker;

/**
 * When the user last acted on the main screen (a tab choice), for the current process.
 */
public final class AppTracker {

    private static final AppTracker INSTANCE = new AppTracker();

    private long lastActionTime;

    private AppTracker() {
    }

    public static AppTracker getInstance() {
        return INSTANCE;
    }

    public void track() {
        lastActionTime = System.currentTimeMillis();
    }
}

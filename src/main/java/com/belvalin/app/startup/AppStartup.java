package com.belvalin.app.startup;

/**
 * Whether a start of the app's screens is still pending. The splash clears it when it takes over
 * and again when it hands on to the next screen.
 */
public final class AppStartup {

    private static final AppStartup INSTANCE = new AppStartup();

    private volatile boolean pending = true;

    private AppStartup() {
    }

    public static AppStartup getInstance() {
        return INSTANCE;
    }

    public void resetPending() {
        pending = false;
    }
}

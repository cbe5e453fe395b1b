package com.belvalin.app.startup;

/**
 * Whether the process still has to go through the app's start. The splash clears it when it takes
 * over and again when it hands on to the next screen; the main screen clears it too.
 */
public final class AppStartup {

    private static final AppStartup INSTANCE = new AppStartup();

    private volatile boolean pending = true;

    private AppStartup() {
    }

    public static AppStartup getInstance() {
        return INSTANCE;
    }

    public boolean isPending() {
        return pending;
    }

    public void resetPending() {
        pending = false;
    }
}

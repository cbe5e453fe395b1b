package com.belvalin.app.status;

import com.belvalin.app.startup.AppStartup;

/**
 * Whether the process went through the app's start (splash or main screen). A screen the system
 * restores into a fresh process finds status -1 and restarts at the main screen.
 */
public final class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * -1 while the start is still pending, 1 once it happened.
     */
    public int getStatus() {
        return AppStartup.getInstance().isPending() ? -1 : 1;
    }

    /**
     * A screen opened on purpose without the start (from a push) counts as the start.
     */
    public void clearIgnoreFlag() {
        AppStartup.getInstance().resetPending();
    }
}

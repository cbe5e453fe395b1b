package com.belvalin.mvp.ui.viewsource;

import java.util.TimerTask;

/**
 * Runs on the timeout timer's thread when a load took too long.
 */
class LoadTimeoutTask extends TimerTask {

    private final NewsSourceActivity activity;

    LoadTimeoutTask(NewsSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scheduleRetry();
    }
}

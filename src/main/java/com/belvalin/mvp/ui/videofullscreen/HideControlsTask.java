package com.belvalin.mvp.ui.videofullscreen;

import java.util.TimerTask;

/**
 * Runs on the hide timer's thread and hides the controls on the main thread.
 */
class HideControlsTask extends TimerTask {

    private final VideoFullScreenActivity activity;

    HideControlsTask(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideControls();
            }
        });
    }
}

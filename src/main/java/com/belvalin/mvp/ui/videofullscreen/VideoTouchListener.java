package com.belvalin.mvp.ui.videofullscreen;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the video shows the controls, which hide again a while after the last touch.
 */
class VideoTouchListener implements View.OnTouchListener {

    private final VideoFullScreenActivity activity;

    VideoTouchListener(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.showControls();
            activity.resetHideTimer();
        }
        return true;
    }
}

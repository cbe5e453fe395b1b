package com.belvalin.mvp.ui.videofullscreen;

import android.media.MediaPlayer;

/**
 * The video played to its end: the screen closes and hands back the position.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private final VideoFullScreenActivity activity;

    VideoCompletionListener(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.cancelHideTimer();
        activity.finishWithProgress();
    }
}

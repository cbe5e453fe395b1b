package com.belvalin.mvp.ui.videofullscreen;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The video is ready: the loading bar goes and the controls hide after a while.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private final VideoFullScreenActivity activity;

    VideoPreparedListener(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.loadingBar.setVisibility(View.GONE);
        activity.resetHideTimer();
    }
}

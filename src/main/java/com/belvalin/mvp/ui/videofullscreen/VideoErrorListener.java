package com.belvalin.mvp.ui.videofullscreen;

import android.media.MediaPlayer;
import android.view.View;

import com.belvalin.R;
import com.brivotec.utils.ToastUtils;

/**
 * The video can't be played: the loading bar goes and a toast says so.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private final VideoFullScreenActivity activity;

    VideoErrorListener(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.loadingBar.setVisibility(View.GONE);
        activity.showControls();
        ToastUtils.show(activity, R.string.f5);
        return true;
    }
}

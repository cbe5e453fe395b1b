/*
 * Shared player for MP4 views. createWithoutAutoPlay builds separate instances that pass autoPlay
 * false to each Mp4ExoPlayerView they create.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import android.content.Context;

import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.library.video.DogPlayerView;

public class Mp4VideoPlayer extends BaseVideoPlayer {

    private static final Mp4VideoPlayer sharedInstance = new Mp4VideoPlayer();
    public static Mp4VideoPlayer getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Read only when the view is created, so a change after initPlayer has no effect until a new
     * view is built.
     */
    private boolean autoPlayEnabled = true;
    public static Mp4VideoPlayer createWithoutAutoPlay() {
        Mp4VideoPlayer videoPlayer = new Mp4VideoPlayer();
        videoPlayer.autoPlayEnabled = false;
        return videoPlayer;
    }

    @Override
    DogPlayerView createPlayerView(Context context) {
        return createMp4View(context);
    }

    Mp4ExoPlayerView createMp4View(Context context) {
        return new Mp4ExoPlayerView(context, this.autoPlayEnabled);
    }

    @Override
    public boolean isReady() {
        // States 5 and 6 count as ready in addition to the base states 7 and 1.
        return state == 5
                || state == 6
                || super.isReady();
    }
}

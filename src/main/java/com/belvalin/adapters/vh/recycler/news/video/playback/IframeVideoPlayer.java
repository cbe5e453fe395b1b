/*
 * Shared player for iframe-based views. It builds its view on the first play using the application
 * context, and it counts as ready while that view has not finished loading.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import android.content.Context;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.iframe.youtube.IFramePlayerView;

public class IframeVideoPlayer extends BaseVideoPlayer {

    private static final IframeVideoPlayer sharedInstance = new IframeVideoPlayer();

    public static IframeVideoPlayer getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public void play(String url) {
        // Unlike the base class, play creates the view itself, so callers need not call initPlayer
        // first.
        if (playerView == null) {
            initPlayer(BelvaLinApp.getInstance());
        }
        super.play(url);
    }

    @Override
    DogPlayerView createPlayerView(Context context) {
        return createIframeView(context);
    }

    IFramePlayerView createIframeView(Context context) {
        return IFramePlayerView.create(context);
    }

    @Override
    public boolean isReady() {
        return !((IFramePlayerView) playerView).loaded || super.isReady();
    }

}

/*
 * Plays YouTube news items through the shared IframeVideoPlayer. getPlayerManager always returns
 * that one instance, so pausing, state checks and recordAndReset in any holder act on the same
 * player. getVideoUrl gives the YouTube id from sourceJson, and bindPlayerView starts playback
 * with it. bindCover sizes the player container to the screen width and the cover's aspect ratio.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.news.parse.NewsItemParser;

/**
 * Base class for {@link ListVideoViewHolder} and {@link CardVideoViewHolder}
 */
public class YoutubeVideoViewHolder extends BaseVideoViewHolder {

    public YoutubeVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initPlayerListener() {
        // After the parent's setup, the iframe player is initialized with the application context
        // and the Mp4 player's playback is reset.
        super.initPlayerListener();

        // reset Iframe and Mp4 player when the player listener is re-initialized
        IframeVideoPlayer.getSharedInstance().initPlayer(BelvaLinApp.getInstance());
        Mp4VideoPlayer.getSharedInstance().resetPlayback();
    }

    public void pausePlayback() {
        getPlayerManager().pauseIfPlaying();
    }

    @Override
    protected boolean shouldShowCover() {
        // The cover is shown only when the shared player is in state 3 or ready and the parent
        // also allows it.
        boolean shouldShow = getPlayerManager().getState() == 3
                || getPlayerManager().isReady();
        return shouldShow && super.shouldShowCover();
    }

    @Override
    protected void bindCover(ImageItem cover) {
        Point ps = ScreenUtils.getScreenSize(getContext());
        ViewGroup.LayoutParams lp = playerContainerView.getLayoutParams();
        lp.width = ps.x;
        lp.height = sPlayerHeight;
        // Without a cover, or with a zero side, the height stays sPlayerHeight. A width of 1080
        // and a 640x360 cover give 1080*360/640 = 607, kept as is since 360 is not above 400.
        if (cover != null && cover.height != 0 && cover.width != 0) {
            lp.height = ps.x * cover.height / cover.width;

            // covers taller than 400 get 80dp less height
            if (cover.height > 400) {
                lp.height -= ScreenUtils.dp2px(getContext(), 80);
            }
        }

        playerContainerView.setLayoutParams(lp);
    }

    @Override
    public BaseVideoPlayer getPlayerManager() {
        return IframeVideoPlayer.getSharedInstance();
    }

    @Override
    protected String getVideoPageType() {
        return "ytb";
    }

    @Override
    protected String getVideoUrl() {
        return NewsItemParser.getYoutubeId(newsItem.sourceJson);
    }

    @Override
    protected void bindPlayerView() {
        // bind and show player view
        startPlayingUrl();
    }

    @Override
    public void playNext() {
        // The player is paused first, so it is stopped before recordAndReset runs.
        pausePlayback();
        getPlayerManager().recordAndReset();
    }
}

/*
 * Plays an embedded video above the article's comment list. show saves the activity, item and
 * video id, builds the container, starts playback through prepareVideoPlayer, and places a loading
 * view with a cover image over the player. The state listener hides the loading view on state 3.
 * On state 8 it pauses playback and shows a start button that plays the video again when tapped.
 * hideVideo, resumeVideo and releaseVideo are the lifecycle hooks; releaseVideo drops the player
 * container so the next show builds a new one.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.R;
import com.belvalin.widgets.VideoLoadingView;

/**
 * Shows one video at a time in a container inflated from a stub. All player calls go through the
 * shared IframeVideoPlayer.getSharedInstance().
 */
public class NewsDetailVideoHelper {
    private String videoId;
    private ViewGroup videoContainer;
    private PlayerViewContainer playerContainer;
    private NewsDetailActivity activity;
    private VideoLoadingView loadingView;
    private NewsItem newsItem;

    /**
     * The stub is inflated only on the first call and the container is then cached, so the stub is
     * never looked up again. A new PlayerViewContainer is added to the existing container whenever
     * releaseVideo has set it to null.
     */
    private void ensureVideoView() {
        if (this.videoContainer == null) {
            ViewStub vStub = (ViewStub) this.activity.findViewByIdAndCast(R.id.quick_view_video_stub);
            View rootView = vStub.inflate();
            this.videoContainer = (ViewGroup) rootView.findViewById(R.id.article_detail_video_container);
        }
        if (this.playerContainer == null) {
            this.playerContainer = new PlayerViewContainer(this.activity);
            this.videoContainer.addView(this.playerContainer);
        }
    }

    /**
     * Pauses playback and turns the loading view into a start button. Tapping it plays the same
     * videoId again and shows the spinner. Without a loading view, only the pause and record flag
     * take effect.
     */
    private void bindLoadingClick() {
        IframeVideoPlayer.getSharedInstance().setShouldRecord(true);
        IframeVideoPlayer.getSharedInstance().pauseIfPlaying();
        if (this.loadingView != null) {
            this.loadingView.showStartButton();
            this.loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IframeVideoPlayer.getSharedInstance().play(NewsDetailVideoHelper.this.videoId);
                    NewsDetailVideoHelper.this.loadingView.showLoading();
                }
            });
        }
    }

    /**
     * The cover URL is derived from the item url, the video id and the item's detail JSON. The
     * loading view is detached from any earlier parent first, because Android throws if a child
     * that still has a parent is added again. Adding it here makes it the last child of the
     * container.
     */
    private void showCover() {
        if (this.loadingView == null) {
            this.loadingView = new VideoLoadingView(this.activity);
        }
        String coverUrl = NewsItemParser.findYoutubeCover(this.newsItem.url, this.videoId, this.newsItem.getDetailJson());
        ImageLoaderHelper.getInstance().displayWithOptions(coverUrl, this.loadingView.getVideoCover(), ImageOptions.getLoadingOptions());
        ViewGroup parent = (ViewGroup) this.loadingView.getParent();
        if (parent != null) {
            parent.removeView(this.loadingView);
        }
        this.videoContainer.addView(this.loadingView);
        this.loadingView.showLoading();
    }

    public void hideVideo() {
        // isShown also needs every ancestor to be visible, so a hidden parent makes this call a
        // no-op.
        if (isVideoShown()) {
            this.videoContainer.setVisibility(View.GONE);
            this.activity.changeCommentListLayout();
        }
    }

    /**
     * A null or empty videoId does nothing. ensureVideoView has to run before prepareVideoPlayer,
     * which does nothing while videoContainer is null.
     */
    public void show(NewsDetailActivity activity, NewsItem item, String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            // Skip when the same video is already visible
            if (this.videoContainer == null || this.videoContainer.getVisibility() != View.VISIBLE || !IframeVideoPlayer.getSharedInstance().isCurrentUrl(videoId)) {
                this.activity = activity;
                this.newsItem = item;
                this.videoId = videoId;
                ensureVideoView();
                prepareVideoPlayer();
                showCover();
            }
        }
    }

    public boolean isVideoShown() {
        return this.videoContainer != null && this.videoContainer.isShown();
    }

    /**
     * Needs the player container built by ensureVideoView. After releaseVideo that field is null
     * until show runs again.
     */
    public void prepareVideoPlayer() {
        if (this.videoContainer != null) {
            this.videoContainer.setVisibility(View.VISIBLE);
            this.activity.changeCommentListLayout();
            IframeVideoPlayer.getSharedInstance().play(this.videoId);
            this.playerContainer.attachPlayer(IframeVideoPlayer.getSharedInstance().getPlayerView(), 5);
            // The record flag is turned off while playback starts and turned back on when the
            // listener sees state 3.
            IframeVideoPlayer.getSharedInstance().setShouldRecord(false);
            IframeVideoPlayer.getSharedInstance().setStateListener(new PlayerStateListener() {
                @Override
                public void onStateChanged(int newState) {
                    switch (newState) {
                        case 3:
                            IframeVideoPlayer.getSharedInstance().setShouldRecord(true);
                            if (NewsDetailVideoHelper.this.loadingView == null) {
                                return;
                            }
                            NewsDetailVideoHelper.this.loadingView.hideAll();
                            return;
                        case 8:
                            NewsDetailVideoHelper.this.bindLoadingClick();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    /**
     * Leaves the player paused rather than restarting it. A start button is bound only when
     * playback has not progressed yet.
     */
    public void resumeVideo() {
        IframeVideoPlayer.getSharedInstance().setShouldRecord(true);
        IframeVideoPlayer.getSharedInstance().pauseIfPlaying();
        if (!IframeVideoPlayer.getSharedInstance().hasProgressed()) {
            bindLoadingClick();
        }
    }

    /**
     * Removes the player container and the loading view from the video container. loadingView
     * itself is kept and reused by the next showCover. The player is reset only if a container was
     * ever built.
     */
    public void releaseVideo() {
        IframeVideoPlayer.getSharedInstance().setShouldRecord(true);
        if (this.videoContainer != null) {
            this.videoContainer.removeAllViews();
            this.playerContainer.removeAllViews();
            this.playerContainer = null;
            IframeVideoPlayer.getSharedInstance().resetPlayback();
        }
    }
}

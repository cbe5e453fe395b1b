/*
 * Shows a video news detail page with a YouTube header and a video view holder bound over the root
 * layout. initExtras picks a card holder for tab items and an auto-play holder otherwise, binds
 * the item, and schedules onContentReady after 500 ms. onContentReady cancels that post and shows
 * related news. Read and record statistics are off, the read event is skipped while the holder
 * plays, and some ad shares wait on a download callback. onDestroy releases the holder and posts a
 * type 15 update before the parent teardown.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.viewholder.AutoPlayViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.holder.CardVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.ItemClickListener;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.library.video.common.ref.WeakActivityRef;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.progress.YoutubeScrollProgress;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

@Deprecated
public class VideoDetailActivity extends NewsDetailActivity {
    /**
     * Set in initExtras and cleared in onDestroy; shareItem and postReadEvent check it for null.
     */
    private BaseVideoViewHolder videoHolder;

    private YoutubeHeader getYoutubeHeader() {
        return (YoutubeHeader) headerView;
    }

    @Override
    protected boolean isScrollDisabled() {
        return listView == null;
    }

    @Override
    protected void postDelayedStats() {
    }

    @Override
    protected void updateReadStatistics() {
        // do not read statistic.
    }

    @Override
    protected void recordStatistics() {
        // do not record statistic.
    }

    @Override
    protected void shareItem(NewsItem newsItem) {
        // Ads whose video is neither in the proxy cache nor a local path wait for the
        // AutoPlayViewHolder share callback when that holder is present. Every other item,
        // including ads with that retryCount, shares at once.
        if ((newsItem.isAd() && newsItem.retryCount != 140082)) {

            final String resolveVideoUrl = NewsItemParser.resolveVideoUrl(newsItem);
            // Either check passing means the ad is shared at once, followed by the parent's
            // delayed stats.
            if (VideoPreloader.getProxyCache().isCached(resolveVideoUrl) || VideoPreloader.isLocalPath(resolveVideoUrl)) {
                super.shareItem(newsItem);
                super.postDelayedStats();

            } else if (videoHolder != null && videoHolder instanceof AutoPlayViewHolder) {
                ((AutoPlayViewHolder) videoHolder).setShareCallback(new VideoDetailActivityListener(this));

            } else {
                super.shareItem(newsItem);
                super.postDelayedStats();
            }

        } else {
            super.shareItem(newsItem);
            super.postDelayedStats();

        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headerView.getTitleView() != null) {
            headerView.getTitleView().applyStyle(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    /**
     * Forwards the callback's item to shareItem only while isAlive returns true.
     */
    private static class VideoDetailActivityListener extends
            WeakActivityRef<VideoDetailActivity> implements
            VideoDownloadController.ShareCallback {

        public VideoDetailActivityListener(VideoDetailActivity targetRef) {
            super(targetRef);
        }

        @Override
        public void onShare(final NewsItem newsItem, int adType) {
            if (isAlive()) {
                get().shareItem(newsItem);
            }
        }
    }

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            onContentReady();
        }
    };

    @Override
    protected void initExtras() {
        super.initExtras();
        final View rootLayout = findViewByIdAndCast(R.id.news_detail_root_layout);
        // Tab items get a CardVideoViewHolder and all others an AutoPlayViewHolder, the only kind
        // that shareItem can defer to.
        videoHolder = newsItem.isTab() ? new CardVideoViewHolder(rootLayout) : new AutoPlayViewHolder(rootLayout);
        videoHolder.bind(intentParams.getSource(), newsItem);
        if (videoHolder.titleView != null) {
            videoHolder.titleView.setVisibility(View.GONE);
        }
        videoHolder.refreshPlayerState();
        videoHolder.setItemClickListener((ItemClickListener) null);

        // Stores in the item's extras, under "playing", whether the holder was playing at bind
        // time.
        newsItem.extras.putBoolean("playing", videoHolder.isPlayingUrl());
        // After 500 ms autoPlayRunnable calls onContentReady. That method removes this post, so
        // an earlier call prevents a second run.
        handler.postDelayed(autoPlayRunnable, 500);
    }

    @Override
    protected void onDestroy() {
        // A zero or negative list position becomes 2 before the parent teardown.
        if (intentParams.listPosition <= 0)
            intentParams.listPosition = 2;
        // The holder is released and its player listener unbound before it is dropped, so later
        // null checks skip it.
        if (videoHolder != null) {
            videoHolder.release();
            videoHolder.getPlayerManager().unbindListener();
            videoHolder = null;
        }

        // Announces the item with type 15 on the default bus, before the parent's teardown runs.
        EventBus.getDefault().post(NewsUpdateEvent.create(newsItem, 15));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad header is added before the parent pauses, and BaseVideoPlayer.stopAll is called
        // after it.
        getYoutubeHeader().addAdHeader();
        super.onPause();
        com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer.stopAll();
    }

    @Override
    protected DetailHeaderView createHeaderView() {
        return new YoutubeHeader(this);
    }

    @Override
    protected ScrollProgressCalculator createProgressCalculator() {
        return new YoutubeScrollProgress();
    }

    @Override
    protected void onContentReady() {
        handler.removeCallbacks(autoPlayRunnable);
        showRelatedNews();
    }

    @Override
    protected void postReadEvent() {
        // While the holder is playing a url no read event is posted; otherwise the parent posts
        // it.
        if (videoHolder != null && videoHolder.isPlayingUrl()) return;
        super.postReadEvent();
    }
}

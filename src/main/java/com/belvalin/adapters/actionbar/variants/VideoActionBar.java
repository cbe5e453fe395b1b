/*
 * An action bar for video rows that uses the DefaultActionBarModel layout and changes sharing and
 * opening. shareToWhatsApp makes sure the storage permission has been asked for, then calls
 * shareWithCacheCheck. For qualifying ad items whose video is not yet cached or local, the share
 * is put off: a VideoCommentCallback is registered on the video holder, and when the holder calls
 * onShare, shareToWhatsApp runs again with every check repeated. All other cases share through
 * NewsActionBar, which also logs the share and schedules a refresh. openDetail sends ad and tab
 * items to the comment screen instead of the detail page.
 */
package com.belvalin.adapters.actionbar.variants;

import android.content.Context;
import android.view.View;

import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.library.video.core.callback.BaseVideoCallback;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.support.PermissionChecker;
import com.belvalin.click.ClickThrottle;

import de.greenrobot.event.EventBus;

/**
 * Action bar for video items; sharing waits for the video to be cached when needed.
 */

public class VideoActionBar extends NewsActionBar implements DetailActionBarHost {
    private String label = "";
    /**
     * Set only by the holder constructor. With the other constructors it stays null, and
     * bindCallback then registers nothing, so an uncached ad video is not shared at all.
     */
    protected VideoViewHolder videoHolder;

    public VideoActionBar(View actionBar, boolean fromCard) {
        super(actionBar);
    }

    public VideoActionBar(View actionBar) {
        super(actionBar);

    }

    public VideoActionBar(View actionBar, VideoViewHolder holder) {
        super(actionBar);
        this.videoHolder = holder;
    }

    private void shareWithCacheCheck(Context context) {
        // Non-ad items, and ads with this exact retryCount, skip the cache check and share at
        // once.
        if (newsItem.isAd() && newsItem.retryCount != 140082) {
            String videoUrl = NewsItemParser.resolveVideoUrl(newsItem);
            boolean hasVideoCache = VideoPreloader.getProxyCache().isCached(videoUrl);
            // Shares immediately when the video is cached or local, or when the storage permission
            // is still missing; only the remaining case waits for the holder.
            if (hasVideoCache || VideoPreloader.isLocalPath(videoUrl) || PermissionChecker.lacksStoragePermission(context)) {
                super.shareToWhatsApp(context);
            } else {
                bindCallback(context);
            }
        } else {
            super.shareToWhatsApp(context);
        }
    }

    private void bindCallback(Context context) {
        if (videoHolder != null) {
            // Replaces whatever play listener the holder had before.
            videoHolder.setPlayListener(new VideoCommentCallback(this));
        }
    }

    @Override
    protected BaseNewsActions buildActionBarModel() {
        return new DefaultActionBarModel(this.actionBarView, this.newsItem, this.position, this, clickListener);
    }

    @Override
    protected void shareToWhatsApp(final Context context) {
        if (PermissionChecker.lacksStoragePermission(context)) {
            // The callback continues whether or not the permission was granted;
            // shareWithCacheCheck then treats a missing permission as a reason to share at once.
            PermissionRequest.forSdcard().requestPermissions(MainActivity.getInstance(), new PermissionCallback2() {
                @Override
                public void onResult(boolean success) {
                    shareWithCacheCheck(context);
                }
            });
        } else {
            shareWithCacheCheck(context);
        }
    }

    @Override
    public void openDetail(NewsItem newsItem, String event_action) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Ad and tab items never open the detail page. Instead, playback stops and the comment
        // screen opens only for a comment action.
        boolean isAdOrTab = newsItem.isAd() || newsItem.isTab();
        if (!isAdOrTab) {
            NewsNavigator.openNewsFromList(this.context, this.position, newsItem, actionFor(this.favorite, newsItem), event_action);
        } else {
            EventBus.getDefault().post(new CommentStateEvent(2));
            BaseVideoPlayer.stopAll();
            // The comparison ignores case. For other actions, such as a plain tap, ad and tab
            // items only stop playback and open nothing.
            if ("comment".equalsIgnoreCase(event_action)) {
                CommentsNavigator.open(this.context, this.newsItem);
            }
        }
    }

    /**
     * Keeps the bar as its owner and retries the share only while isAttached reports that the
     * owner is still attached.
     */
    private static class VideoCommentCallback extends BaseVideoCallback<VideoActionBar> implements VideoDownloadController.ShareCallback {

        public VideoCommentCallback(VideoActionBar video) {
            super(video);
        }

        @Override
        public void onShare(NewsItem item, int index) {
            if (isAttached()) {
                getOwner().shareToWhatsApp(getOwner().context);
            }
        }
    }

}

/*
 * Shows one small floating video window in the bottom-right corner of a parent view and hands a
 * tap on it over to a full detail screen. play stores the item, list position and cover url, then
 * showPlayer builds or empties the container, picks a shared player by item type, attaches its
 * view, lays a loading cover over it until the player reports state 3, and starts playback. The
 * container's visibility is the only record of whether the window is showing, so close and
 * hidePlayer do nothing once it is hidden. Closing from elsewhere goes through an event posted on
 * the default EventBus.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.image.BitmapCache;
import com.belvalin.image.ImageCacheKeys;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.widgets.MiniPlayerViewContainer;
import com.belvalin.widgets.VideoLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.greenrobot.event.EventBus;

/**
 * This video controller plays a small floating video inside the given parent container.
 *
 * <pre>
 *    // 1. Create the controller with the parent container for the video;
 *    MiniVideoController miniVideoController = new MiniVideoController(videoContainer);
 *    // 2. Play it.
 *    miniVideoController.play(videoItem, position, coverUrl);
 *    // 3. Don't forget to close it.
 *    miniVideoController.close();
 * </pre>
 */
public class MiniVideoController {
    /**
     * One shared match-parent params object, used only to make the loading cover fill the
     * container.
     */
    private static final ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /* The target parent */
    private ViewGroup parent;

    /**
     * The current newsItem data
     */
    private NewsItem newsItem;
    /**
     * The position of current stream data
     */
    private int position = 0;
    /**
     * The last image video cover url
     */
    private String coverUrl = "";

    /**
     * Created once by ensureContainer and then reused; its visibility is what isShowing reads.
     */
    private MiniPlayerViewContainer container;
    /**
     * Created on the first cover shown and reused after that; showLoadingCover detaches it from
     * any earlier parent before adding it again.
     */
    private VideoLoadingView loadingView;
    private Context context;

    /**
     * Nothing is built here; the container is added to the parent only on the first play.
     */
    public MiniVideoController(ViewGroup parent) {
        this.parent = parent;
        context = parent.getContext();
    }

    /**
     * Recording is ended on all players before hiding, and hiding with force also stops all
     * players.
     */
    public void close() {
        if (!isShowing()) return;
        BaseVideoPlayer.finishRecordingAll();
        hidePlayer(true);
    }

    /**
     * With force false the window is emptied and hidden but playback is not stopped; the tap
     * handler uses this just before opening the detail screen.
     */
    private void hidePlayer(boolean force) {
        if (!isShowing()) return;
        container.removeAllViews();
        container.setVisibility(View.GONE);
        if (force) BaseVideoPlayer.stopAll();
    }

    /**
     * Posts a NewsListEvent with code 2; whichever subscriber handles it does the closing, so no
     * controller instance is needed to call this.
     */
    public static void postClosePlayer() {
        EventBus.getDefault().post(new NewsListEvent(2));
    }

    /**
     * Run when a screen comes back to the front: the small player does not stay open over it, in
     * line with the home page closing it when it pauses.
     */
    public static void refresh() {
        postClosePlayer();
    }

    public void play(NewsItem item, int position, String imageCoverUrl) {
        this.newsItem = item;
        this.position = position;
        this.coverUrl = imageCoverUrl;
        showPlayer();
    }

    /**
     * ensureContainer empties a container that already exists, so the previous player view and
     * cover are dropped before the new ones are attached.
     */
    private void showPlayer() {
        ensureContainer();

        if (container == null) return;

        container.setVisibility(View.VISIBLE);
        container.setVideoClickListener(new MiniPlayerViewContainer.VideoClickListener() {
            @Override
            public void onVideoClick(View view) {
                // The field is read at tap time, so the item from the latest play call is the one
                // opened.
                if (newsItem == null) return;
                EventBus.getDefault().post(new CommentStateEvent(2));
                hidePlayer(false);
                openDetail();
            }
        });

        // type 15 is played by the iframe player, everything else by the mp4 player
        BaseVideoPlayer player;
        if (newsItem.type == 15) {
            player = IframeVideoPlayer.getSharedInstance();
        } else {
            player = Mp4VideoPlayer.getSharedInstance();
        }

        DogPlayerView playerView = player.getPlayerView();
        // Without a player view this returns early, with the container already visible but empty.
        if (playerView == null) {
            return;
        }
        container.attachPlayer(playerView, 2);

        // The cover is laid over the video only when the player reports it is ready; otherwise no
        // cover is added on this show.
        if (player.isReady()) {
            showLoadingCover();
        }
        BaseVideoPlayer.savePosition(playerView);
        playerView.start();
        // Set again on every show, replacing the earlier listener on the shared player; state 3
        // hides the cover's loading views.
        player.setStateListener(new PlayerStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 3 && loadingView != null) {
                    loadingView.hideAll();
                }
            }
        });
    }

    private boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * A cover bitmap is looked for first in ImageLoader's memory cache under the key built from
     * coverUrl and the cover view, then in BitmapCache by the item's url. A found bitmap is shown
     * at once and also serves as the loading and failure image, so the cover does not go blank
     * while displayImage reloads coverUrl; with none, a stock drawable fills both roles.
     */
    private void showLoadingCover() {
        if (loadingView == null) {
            loadingView = new VideoLoadingView(context);
        }

        ImageViewAware aware = new ImageViewAware(loadingView.getVideoCover());
        String key = ImageCacheKeys.generateCacheKey(coverUrl, aware);
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
        if (bitmap == null) {
            bitmap = BitmapCache.getInstance().getBitmap(newsItem.url);
        }

        Drawable defaultDrawable;
        if (bitmap != null) {
            loadingView.getVideoCover().setImageBitmap(bitmap);
            defaultDrawable = new BitmapDrawable(bitmap);
        } else {
            defaultDrawable = loadingView.getResources().getDrawable(R.drawable.imageloading_color_1);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(coverUrl, loadingView.getVideoCover(), options);

        // A view may have only one parent, so the reused cover is detached first; addView would
        // throw otherwise.
        ViewGroup lastParent = (ViewGroup) loadingView.getParent();
        if (lastParent != null) {
            lastParent.removeView(loadingView);
        }

        container.addView(loadingView, matchParams);
        loadingView.showLoading();
        loadingView.hideDownload();
    }

    /**
     * Tab items open VideoDetailActivity, with the item handed over through
     * NewsItemIntents.postNewsItemEvent before the start and the list position in extras; other
     * items open ImmerseVideoActivity. Either way the item is tagged with the mini video area
     * before the click is tracked.
     */
    private void openDetail() {
        if (newsItem.isTab()) {
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailActivity.class);
            intent.putExtra("list_pos", position);
            intent.putExtra("from_mini_video", true);
            intent.putExtra("news_source", "mini_video");
            NewsItemIntents.postNewsItemEvent(newsItem);
            context.startActivity(intent);
        } else {
            ImmerseVideoActivity.start(context, newsItem, false, false);
        }

        newsItem.putExtraString("area", "mini_video_area");
        Analytics.getInstance().track(NewsEventFactory.clickToDetailEvent(newsItem, position));
    }

    /**
     * The window is 200 by 113 dp, which at density 2 is 400 by 226 px; its bottom margin is 10 dp
     * plus the fixed_height dimension, so at density 2 it sits 20 px plus that dimension above the
     * bottom edge. The alignment rules take effect only inside a RelativeLayout parent.
     */
    private void ensureContainer() {
        if (container != null) {
            container.removeAllViews();
            return;
        }

        container = new MiniPlayerViewContainer(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(context, 200.0F), ScreenUtils.dpToPx(context, 113.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = (int) (ScreenUtils.dpToPx(context, 10.0F) + context.getResources().getDimension(R.dimen.fixed_height));
        params.rightMargin = ScreenUtils.dpToPx(context, 10.0F);
        container.setLayoutParams(params);
        parent.addView(container, params);
    }
}

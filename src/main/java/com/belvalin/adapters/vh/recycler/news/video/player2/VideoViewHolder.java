/*
 * Feed row that plays a GIF-style clip through VideoPlayer inside a sized cover. bindItem sets the
 * video and attaches a callback that captures that bind's item and position. It then loads and
 * sizes the cover and binds the title, action bar and long clicks. Attaching starts playback when
 * canAutoPlay allows and registers the holder with VideoAnimationQueue; detaching stops playback
 * and unregisters the holder. Play and loading changes go to GifTracker, whose one-second throttle
 * stops a loading change and a play change that arrive close together from both logging a start.
 */
package com.belvalin.adapters.vh.recycler.news.video.player2;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.adapters.image.ImageSizes;
import com.belvalin.adapters.vh.recycler.news.image.BaseImageViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.main.newslist.utils.VideoAnimationQueue;
import com.belvalin.res.R;
import com.belvalin.support.HighlightTextHelper;
import com.belvalin.click.ClickThrottle;
import com.belvalin.utils.GifCacheCleaner;
import com.videolibrary.VideoPlayer;
import com.videolibrary.player.listener.PlayerListener;

import java.io.File;

public class VideoViewHolder extends BaseImageViewHolder implements PlayerListener {
    /**
     * Cleared by disableAutoPlay. It picks the auto or manual tracking label and decides whether
     * play and loading changes log a start; attach still uses canAutoPlay() to decide whether to
     * play.
     */
    private boolean autoPlay = true;
    private View playerView;
    private View textureView;
    private View coverView;
    private GifCacheCleaner cacheHelper = new GifCacheCleaner();
    /**
     * Static and shared by every instance. They are set by the first constructor to run and kept
     * afterwards as the fit box for resizeCover.
     */
    private static int screenWidth, coverHeight;
    /**
     * Set on the first loading change, and bindItem does not reset it.
     */
    private boolean played = false;
    public VideoPlayer player;
    private GifTracker gifTracker = new GifTracker();

    @Override
    public View getExtraView() {
        return coverView;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new VideoActionBar(itemView, true);
    }

    /**
     * ready to autoplay when it's in wifi or in mobile but user allow to auto-play
     */
    static public boolean canAutoPlay() {
        BelvaLinApp context = BelvaLinApp.getInstance();

        return ScreenUtils.isWifi(context) ||
                (ScreenUtils.isMobile(context) && DynamicConfig.getInstance().isAutoPlayGif());
    }

    public VideoViewHolder(View root) {
        super(root);
        playerView = root.findViewById(R.id.news_video_player);
        textureView = root.findViewById(R.id.texture_view);
        coverView = root.findViewById(R.id.cover);
        player = new VideoPlayer(root.getContext(), playerView);

        bindClickListeners(root);

        if (screenWidth <= 0 ) {
            // The available width is the screen width minus a 24 dp allowance, and the height is a
            // fixed 202 dp.
            screenWidth = ScreenUtils.getScreenSize(getContext()).x - ScreenUtils.dp2px(24);
            coverHeight = ScreenUtils.dp2px(202);
        }
    }

    public void clearClickListeners() {
        itemView.setOnClickListener(null);

        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
    }

    public void disableAutoPlay() {
        autoPlay = false;
    }

    public boolean isPlayed() {
        return played;
    }

    @Override
    public  void bindItem(int position, NewsItem item) {
        VideoAnimationQueue.flushPending(); // flush pending animate views!

        // Set before loadCover, which reads newsItem rather than the item parameter.
        this.newsItem = item;
        player.setVideo(item.tag, item.isMiniVideo());
        // Each bind installs a new callback that closes over its item and position, so events from
        // it carry the data of the bind that set it.
        player.setCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onFileReady(File localFile) {
                cacheHelper.recordGif(localFile);
            }

            @Override
            public void onPlayingChanged(boolean play) {
                VideoViewHolder.this.onPlayingChanged(play, item, position);
            }

            @Override
            public boolean interceptClick() {
                // Type 15 items block the player's own click handling and open the detail screen,
                // unless ClickThrottle reports a fast click. The block is returned either way.
                boolean block = (item.type == 15);
                if (block && !ClickThrottle.isFastClick()) {
                    actionBarHelper.openDetail(item, "blank");
                }
                return block;
            }

            @Override
            public void onStartPlay() {
                // flush previous animating view
                VideoAnimationQueue.flushPending();
                VideoAnimationQueue.register(VideoViewHolder.this);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                VideoViewHolder.this.onLoadingChanged(loading, item, position);
            }

        });

        loadCover(item);
        showTitle(item);
        bindDetail(position, item);
        setupLongClick(itemView);
        // Both the row and the texture get the long-click handler.
        setupLongClick(textureView);

        mediaHelper.bind(item, position);
    }

    private void bindDetail(int position, NewsItem item) {
        // The action bar is created on the first bind and reused; later binds only rebind the
        // news.
        if (actionBarHelper == null) {
            actionBarHelper = createActionBarHelper();
            actionBarHelper.setFavorite(longClickEnabled);
        }
        actionBarHelper.bindNews(item, position);
    }

    private void bindClickListeners(View root) {
        if (titleView != null) {
            titleView.setOnClickListener(blankClickListener);
        }
        itemView.setOnClickListener(blankClickListener);
    }

    /**
     * Instance field initializers run before the constructor body, so bindClickListeners already
     * sees this listener.
     */
    View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the newsItem field at click time, so a rebound row opens its current item.
            actionBarHelper.openDetail(newsItem, "blank");
        }
    };

    private void loadCover(NewsItem item) {
        ImageItem fitItem;

        // Without images, a placeholder is shown and a 2:1 size is used for fitting.
        if (item.images.size() > 0) {  // have cover
            ImageItem image = getFirstImage(newsItem);
            loadImage(image.url, player.coverImage);
            fitItem = image;
        }
        else {
            player.coverImage.setImageResource(R.drawable.imageloading_color_1);
            fitItem = new ImageItem(null, 2, 1);
        }

        resizeCover(fitItem);
    }

    private void onPlayingChanged(boolean play, NewsItem item, int position) {
        // Every playing change is logged. A start is reported only when playback starts while
        // autoplay is on.
        gifTracker.logPlaying(autoPlay);

        if (play && autoPlay) {
            actionBarHelper.recordFavorite(item);
            gifTracker.logPlayStart(item, position, actionBarHelper.isFavorite());
        }
    }

    private void onLoadingChanged(boolean loading, NewsItem item, int position) {
        // Any loading change, whether starting or finishing, marks the row as played.
        this.played = true;

        gifTracker.logLoading(autoPlay) ;

        // With autoPlay on, a loading change and a play change that arrive close together both
        // reach logPlayStart, and GifTracker keeps only the first one within 1000 ms.
        if (loading && autoPlay) {
            actionBarHelper.recordFavorite(item);
            gifTracker.logPlayStart(item, position, actionBarHelper.isFavorite());
        }
    }

    private void resizeCover(ImageItem coverSize) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textureView.getLayoutParams();

        // The cover size is fitted into the shared screenWidth by coverHeight box. The texture and
        // the cover get the same result so they line up.
        int[] size = ImageSizes.fitSize(coverSize.width, coverSize.height, screenWidth, coverHeight);
        lp.width = size[0];
        lp.height = size[1];
        textureView.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)coverView.getLayoutParams();
        lp2.width = size[0];
        lp2.height = size[1];
        coverView.setLayoutParams(lp2);
    }

    private void showTitle(NewsItem item) {
        if (titleView != null) {
            // An empty title clears the text but leaves the visibility from an earlier bind as it
            // was.
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(HighlightTextHelper.getInstance().removeHighlightTags(item.title));
                titleView.setVisibility(View.VISIBLE);
            }
            else {
                titleView.setText("");
            }
        }
    }

    /**
     * Left empty; row clicks go through the blankClickListener set in the constructor.
     */
    @Override
    public void setItemClickListener(NewsItem item, OnItemClickListener<NewsItem> listener) {

    }

    @Override
    public  void onViewAttached(View root, int visibleCount) {
        // Flushes any pending animation first, whether or not playback starts here.
        VideoAnimationQueue.flushPending();

        // Starts only on Wi-Fi, or on mobile data when GIF autoplay is enabled.
        if (canAutoPlay() && player != null) {
            player.start();
            VideoAnimationQueue.register(this);
        }
    }

    /**
     * Stops playback without leaving the animation queue, which is being flushed.
     */
    public void release(View root, int visibleCount) {
        if (player != null) {
            player.stop();
        }
    }

    public void refreshDetail() {
        VideoAnimationQueue.flushPending();
        // The adapter position is passed as visibleCount, which onViewAttached in this class does
        // not read.
        onViewAttached(itemView, getAdapterPosition());
    }

    @Override
    public  void onViewDetached(View root, int visibleCount) {
        if (player != null) {
            player.stop();
            // Unregisters only when a player exists, matching the registration in onViewAttached.
            VideoAnimationQueue.unregister(this);
        }
    }

}

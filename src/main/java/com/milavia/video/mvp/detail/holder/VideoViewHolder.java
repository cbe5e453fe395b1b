/*
 * Drives one video item: bindItem stores the NewsItem, resolves its video url, chooses a local
 * path or a proxy-cache url to play, fills the title, avatar, follow and report views, and loads
 * the cover image. Playback goes through a shared Mp4VideoPlayer, which initPlayer attaches to
 * this item's container when startPlay finds no live player. Player state changes come back
 * through playerCallback, which hides the cover and loading views, reports the first load, and
 * pauses when the item is not current, not visible, or the app is in the background. The visible
 * flag and pendingResume decide whether a playing state continues or is paused at once. Clicks are
 * forwarded to a VideoItemListener.
 */
package com.milavia.video.mvp.detail.holder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.FastClickUtils;
import com.brivotec.utils.lifecycle.BackgroundTracker;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.IconActionBar;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoUrlMapper;
import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.ControlsCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.R;
import com.milavia.video.mvp.detail.listener.PlayerStateAdapter;
import com.milavia.video.mvp.detail.listener.VideoItemListener;
import com.milavia.video.mvp.detail.tracker.PlayTracker;
import com.milavia.video.mvp.detail.util.LocalFileChecker;
import com.milavia.video.mvp.detail.util.ViewFadeHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewHolder extends BaseNewsViewHolder implements View.OnClickListener, ControlsCallback {
    private NewsActionBar actionBar;
    private View backButton;
    /**
     * The url handed to the player: the video url itself for local paths, otherwise the
     * proxy-cache url; it stays "" until bindItem runs.
     */
    private String cachedUrl = "";
    private ImageView coverView;
    /**
     * Set once the player position passes 0 after the progress timer starts; cleared by
     * resetPlayback.
     */
    private boolean hasProgress = false;
    private VideoItemListener itemListener;
    /**
     * Together with playStartTime, this limits reportLoading to one event per bind or per
     * resetPlayback.
     */
    private boolean loadingReported = false;
    private ImageView loadingView;
    /**
     * Timer ticks run on the Timer's own thread, so onProgressTick posts through this handler to
     * read the player view on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ToggleButton followButton;
    private ImageView avatarView;
    private TextView userNameView;
    private SimpleExoPlayer exoPlayer;
    private Mp4VideoPlayer playerManager;
    private Mp4ExoPlayerView playerView;
    private PlayerViewContainer playerContainer;
    /**
     * Registered on the shared manager by play(); PlayerStateAdapter routes raw state codes to
     * these hooks.
     */
    private PlayerStateListener playerCallback = new PlayerStateAdapter() {
        @Override
        protected void onIdle() {
            // An idle player is restarted only while this item is visible.
            if (VideoViewHolder.this.visible) {
                VideoViewHolder.this.play();
            }
        }

        @Override
        protected void onPrepared() {
            super.onPrepared();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (pauseIcon != null) {
                pauseIcon.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPlaying(int stateCode) {
            loadingView.setVisibility(View.GONE);
            // Once frames play, the cover fades out over 200 ms and the player background turns
            // opaque black.
            ViewFadeHelper.fadeOut(coverView, 200);

            progressBar.setVisibility(View.GONE);
            playerView.setBackgroundColor(0xFF000000);
            // Polls every 100 ms until playback has advanced.
            startProgressTimer();

            // A playing state that follows resetPlayback is not counted as a new load.
            if (!pendingResume) {
                reportLoading();
            }

            // The itemView tag holds the video url of the last bound item, so a rebound view, a
            // hidden item, or a backgrounded app stops playback here.
            if (!isCurrentSource() || !VideoViewHolder.this.visible || BackgroundTracker.get().isBackground()) {
                pausePlayer();
            }

            // After resetPlayback, the first playing state is paused at once and the saved volume
            // is restored; the flag is then cleared so later playing states run normally.
            if (pendingResume) {
                VideoViewHolder.this.pausePlayer();
                if (exoPlayer != null) {
                    exoPlayer.setVolume(volume);
                }
                pendingResume = false;
            }

            // Volume is applied again on every playing state, which undoes the mute set by
            // setVisible(false).
            if (playerView.getExoPlayer() != null) {
                playerView.getExoPlayer().setVolume(volume);
            }
        }
    };
    private String videoUrl = "";
    /**
     * Set by setVisible and play(); read by onIdle and onPlaying to decide between playing and
     * pausing.
     */
    private boolean visible = false;
    /**
     * Read from the player in initPlayer, then applied again in play and onPlaying;
     * setVisible(false) mutes the player without changing this field.
     */
    private float volume = 0.0f;
    private long playStartTime;
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    private PlayTracker playTracker = new PlayTracker();
    /**
     * Set by resetPlayback and cleared by play() or by the next playing state.
     */
    private boolean pendingResume = false;
    /**
     * Position saved on pause and on hiding; togglePlay seeks to it, and it is 0 before any save.
     */
    private long savedPosition = 0;
    private ProgressBar progressBar;
    private ImageView pauseIcon;
    private String sourceTag = "";
    private TextView titleView;


    public VideoViewHolder(View itemView) {
        super(itemView);
        this.actionBar = new IconActionBar(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.title_tv);
        this.playerContainer = (PlayerViewContainer) itemView.findViewById(R.id.container);
        this.avatarView = (ImageView) itemView.findViewById(R.id.avatar_imageview);
        this.userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
        this.followButton = (ToggleButton) itemView.findViewById(R.id.news_item_follow_button);
        this.backButton = itemView.findViewById(R.id.btn_back);
        this.reportView = (ImageView) itemView.findViewById(R.id.report_imageview);
        this.pauseIcon = (ImageView) itemView.findViewById(R.id.pause_icon);
        this.coverView = (ImageView) itemView.findViewById(R.id.video_cover_imageview);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_view);
        this.loadingView = (ImageView) itemView.findViewById(R.id.video_loading_imageview);
    }

    /**
     * Listeners and text are set again on each bind, the title is hidden when empty, and the
     * progress bar starts hidden.
     */
    private void bindViews() {
        this.backButton.setOnClickListener(this);
        this.titleView.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.titleView.setText(newsItem.title);
        this.titleView.setVisibility(!TextUtils.isEmpty(newsItem.title) ? View.VISIBLE : View.GONE);
        this.progressBar.setVisibility(View.GONE);
        loadAvatar();
    }


    private void loadAvatar() {
        // No image request is made when the media icon url is empty.
        if (!TextUtils.isEmpty(this.newsItem.getMedia().iconUrl)) {
            ImageLoaderHelper.getInstance().displayWithOptions(this.newsItem.getMedia().iconUrl, this.avatarView, ImageOptions.getUserPortraitOptions());
        }
    }

    private void layoutPlayer() {
        // The size comes from the first item image, or else the first related image; with neither,
        // the layout is left as it is.
        ImageItem image = null;
        if (CollectionUtils.isNotEmpty(this.newsItem.images)) {
            image = this.newsItem.images.get(0);
        } else if (CollectionUtils.isNotEmpty(this.newsItem.relatedImages)) {
            image = this.newsItem.relatedImages.get(0);
        }
        if (image == null) {
            return;
        }
        // For example, a 1920x1080 image on a 1080 px wide screen gives 1080x607, applied alike to
        // the container, the texture view and the player view.
        ImageSize size = ImageSizeCalculator.computeSize(getContext(), image.width, image.height);
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        layoutParams.width = size.getWidth();
        layoutParams.height = size.getHeight();
        this.playerView.getTextureView().setVideoSize(size.getWidth(), size.getHeight());
        this.playerContainer.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams playerParams = this.playerView.getLayoutParams();
        playerParams.width = layoutParams.width;
        playerParams.height = layoutParams.height;
        this.playerView.setLayoutParams(playerParams);
    }

    private void initPlayer() {
        // Set-up runs again only when there is no manager or view, or the view has no ExoPlayer.
        if (playerManager == null || playerView == null || playerView.getExoPlayer() == null) {
            playerManager = Mp4VideoPlayer.getSharedInstance();
            playerManager.initPlayer(itemView.getContext().getApplicationContext());
            playerView = (Mp4ExoPlayerView) playerManager.getPlayerView();
            exoPlayer = this.playerView.getExoPlayer();
            // The player's volume is captured before this holder changes anything, so play and
            // onPlaying can restore it later.
            volume = playerView.getExoPlayer().getVolume();
            // REPEAT_MODE_ALL makes the clip loop instead of stopping at the end.
            playerView.getExoPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            // The view returned by attachToContainer replaces the earlier reference, and
            // layoutPlayer runs after it so that this attached view is the one sized.
            this.playerView = (Mp4ExoPlayerView) this.playerManager.attachToContainer(this, this.playerContainer, this.position);
            layoutPlayer();
            // When the shared view is detached, its player is released and the manager is reset,
            // and the cover and loading indicator come back as they were before playback.
            playerContainer.setOnDetachListener(new PlayerViewContainer.OnDetachListener() {
                @Override
                public void onDetach() {
                    if (exoPlayer != null) {
                        exoPlayer.stop();
                        exoPlayer.release();
                        exoPlayer = null;
                    }
                    playerManager.resetPlayback();
                    playerManager.stopPlayback();
                    coverView.setAlpha(1.0f);
                    coverView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
            // A transparent background lets the cover show through until onPlaying turns it black.
            this.playerView.setBackgroundColor(0);
        }
    }

    private void play() {
        // Clearing pendingResume and setting visible keeps onPlaying from pausing this start; the
        // listener is set before play so the first state changes reach this holder.
        pendingResume = false;
        visible = true;
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
        playerManager.setStateListener(playerCallback);
        playerManager.play(cachedUrl);
        if (this.playerView.getExoPlayer() != null) {
            this.playerView.getExoPlayer().setPlayWhenReady(this.visible);
        }
    }


    private void startProgressTimer() {
        // A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so
        // both are stopped and nulled, and the checks below then always create new ones.
        stopProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTimerTask == null) {
            progressTimerTask = new ProgressTimerTask(this);
        }
        progressTimer.schedule(progressTimerTask, 0, 100);
    }

    void onProgressTick() {
        mainHandler.post(new Runnable() {
            public void run() {
                // The first tick with a position above 0 marks progress and ends polling; at
                // position 0 polling continues every 100 ms.
                if (playerView.getCurrentPosition() > 0) {
                    VideoViewHolder.this.hasProgress = true;
                    VideoViewHolder.this.stopProgressTimer();
                }
            }
        });
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // References are nulled so that startProgressTimer builds new ones.
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }


    private void reportLoading() {
        // Fires only once, until bindItem or resetPlayback clears playStartTime and
        // loadingReported.
        if (playStartTime == 0 && !loadingReported) {
            loadingReported = true;
            playStartTime = System.currentTimeMillis();
            // The item is tagged with area "loading_area" before the click-begin event is built
            // from it.
            newsItem.putExtraString("area", "loading_area");
            Event event = NewsEventFactory.clickBeginWithoutArea(newsItem, position, true);
            Analytics.getInstance().send(event);
        }
    }


    private boolean isCurrentSource() {
        Object tag = itemView.getTag();
        // True only when an item is bound and the view tag is a String equal to videoUrl, ignoring
        // case.
        return (tag == null || this.newsItem == null || !(tag instanceof String) || !((String) tag).equalsIgnoreCase(this.videoUrl)) ? false : true;
    }

    private void togglePlay() {
        if (playerView != null) {
            // If playing, this pauses and shows the icon; otherwise startPlay sets up and plays,
            // then the player seeks to savedPosition.
            if (playerView.isPlaying()) {
                playerView.pause();
                pauseIcon.setVisibility(View.VISIBLE);
            } else {
                startPlay();
                playerView.seekTo(savedPosition);
                playerView.start();
                pauseIcon.setVisibility(View.GONE);
            }
        }
    }

    private void pauseOrResume() {
        if (playerView == null) {
            return;
        }
        // The state is read before acting, so the icon shows after a pause and hides after a
        // resume.
        boolean playing = playerView.isPlaying();
        if (playing) {
            // The position is saved first so a later togglePlay can seek back to it.
            saveProgress();
            pausePlayer();
        } else {
            resumePlayer();
        }
        if (pauseIcon != null) {
            pauseIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }


    private void saveProgress() {
        if (this.playerView != null) {
            this.savedPosition = this.playerView.getCurrentPosition();
        }
    }

    private void resumePlayer() {
        if (this.playerView != null) {
            this.playerView.start();
        }
    }

    private void pausePlayer() {
        // Pausing is skipped when the view is not playing.
        if (this.playerView != null && this.playerView.isPlaying()) {
            this.playerView.pause();
        }
    }

    public void updateFollowAndCover(int position) {
        if (newsItem == null) {
            return;
        }
        reportView.setVisibility(View.VISIBLE);
        reportView.setOnClickListener(this);
        followButton.setVisibility(View.VISIBLE);
        followButton.setOnClickListener(this);
        // The follow button stays visible only when the media has a non-empty id.
        followButton.setVisibility(TextUtils.isEmpty(newsItem.getMedia().id) ? View.GONE : View.VISIBLE);
    }

    public void startPlay() {
        if (newsItem == null || TextUtils.isEmpty(newsItem.url)) {
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        // A cache file for this url means there is no download to wait for, so the progress bar is
        // hidden.
        if (VideoPreloader.getProxyCache().getCacheFile(this.videoUrl).exists()) {
            this.progressBar.setVisibility(View.GONE);
        }
        // initPlayer must run before play(), which uses playerManager and playerView.
        initPlayer();
        this.pauseIcon.setVisibility(View.GONE);
        loadingView.setImageResource(R.drawable.imageloading_color_1);
        Log.e("", "### startPlay video: mMp4Manager : " + playerManager + ", player view : " + playerView + ", player parent : " + playerView.getParent());
        this.play();
    }

    public DogPlayerView getPlayerView() {
        return this.playerView;
    }

    @Override
    public void onStart() {
        // The Timer is cancelled but the reference is kept; the next stopProgressTimer call clears
        // it.
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
        }
    }

    public void resetPlayback() {
        // Pauses, clears the progress state, and sets pendingResume so the next playing state
        // pauses again; it also re-arms reportLoading for the next real start.
        pausePlayer();
        hasProgress = false;
        stopProgressTimer();
        pendingResume = true;
        playStartTime = 0;
        loadingReported = false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public NewsItem getNewsItem() {
        return this.newsItem;
    }

    public Mp4VideoPlayer getPlayerManager() {
        return this.playerManager;
    }

    public void setItemListener(VideoItemListener listener) {
        this.itemListener = listener;
    }


    @Override
    public void onSelected(NewsItem newsItem) {
        super.onSelected(newsItem);
    }

    @Override
    public void bindNews(NewsItem newsItem, int position) {
        // Follow state and user name are refreshed only when the argument equals the bound item;
        // the action bar is rebound every time.
        if (this.newsItem != null && newsItem != null && this.newsItem.equals(newsItem)) {
            setFollowed(newsItem.getMedia().subscribed != null && newsItem.getMedia().subscribed.booleanValue());
            this.userNameView.setText(newsItem.getMedia().name);
            this.userNameView.setOnClickListener(this);
        }
        if (this.actionBar != null) {
            this.actionBar.bindNews(newsItem, position);
        }
    }

    @Override
    public void bind(Object data, int position) {
        bindItem((NewsItem) data, position);
    }

    public void setSourceTag(String tag) {
        sourceTag = tag;
    }


    public void setVisible(boolean visible, boolean keepPosition) {
        this.visible = visible;
        Mp4VideoPlayer manager = this.playerManager;
        if (this.visible) {
            // When the item becomes visible without keepPosition, playback toggles: it starts from
            // savedPosition if stopped, or pauses if already playing.
            if (!keepPosition) {
                togglePlay();
            }
            bindNews(this.newsItem, this.position);
        } else if (this.playerView != null) {
            // The position is saved before any stop or reset; in both cases the view then pauses
            // and is muted.
            this.savedPosition = this.playerView.getCurrentPosition();
            if (!keepPosition) {
                manager.stopPlayback();
                manager.resetPlayback();
            }
            this.playerView.pause();
            if (this.playerView.getExoPlayer() != null) {
                this.playerView.getExoPlayer().setVolume(0.0f);
            }
            Log.d("ALASKA", "mPlayerView pauseVideo: " + this.visible);
        }
        Log.d("ALASKA", "set View Visible: " + visible);
    }

    @Override
    public void bindItem(NewsItem item, int position) {
        // super.bindItem runs first so the newsItem and position fields are set before anything
        // below reads them.
        super.bindItem(item, position);
        // Resetting playStartTime lets reportLoading fire for the new item.
        playStartTime = 0L;
        this.playTracker.onBind(newsItem);
        this.videoUrl = NewsItemParser.resolveVideoUrl(newsItem);
        // Records the item's video format for this url.
        VideoUrlMapper.getInstance().putExtension(this.videoUrl, newsItem.videoFormat);
        this.loadingReported = false;
        // This replaces the holder tag set by the base constructor, and isCurrentSource compares
        // against it.
        this.itemView.setTag(this.videoUrl);
        // Local paths are played directly; remote urls go through the proxy cache url.
        this.cachedUrl = LocalFileChecker.isLocalPath(this.videoUrl) ? this.videoUrl : VideoPreloader.getProxyCache().getProxyUrl(this.videoUrl);
        bindViews();
        updateFollowAndCover(position);
        bindNews(newsItem, position);
        // The loading indicator and cover stay up until onPlaying fades the cover out.
        loadingView.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getInstance().displayWithOptions(VideoViewHolder.this.newsItem.getFirstImageUrl(), coverView, ImageOptions.getLoadingOptions());
        // A tap toggles playback and then notifies the listener, so setItemListener must be called
        // before the first tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOrResume();
                itemListener.onVideoClick(newsItem, VideoViewHolder.this.position);
            }
        });
    }

    public void setVisibleKeepPosition(boolean visible) {
        // This passes keepPosition as false, so showing the item toggles playback and hiding it
        // stops and resets the manager.
        setVisible(visible, false);
    }

    public boolean isSameItem(NewsItem item) {
        return this.newsItem != null && item != null && this.newsItem.equals(item);
    }

    private ImageView reportView;

    public void setFollowed(boolean followed) {
        if (newsItem == null) {
            return;
        }
        if (followed) {
            // The choice is written back to the item's media, so a later bindNews shows the same
            // state.
            followButton.setChecked(true);
            followButton.setText(R.string.following);
        } else {
            followButton.setChecked(false);
            followButton.setText(R.string.subscribe);
        }
        this.newsItem.getMedia().subscribed = Boolean.valueOf(followed);
    }

    @Override
    public Object getTarget() {
        return getNewsItem();
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getProgress() {
        // Returns the adapter position, not a playback position.
        return this.position;
    }

    @Override
    public void setLocked(boolean locked) {
        // Sends a landscape event carrying the locked flag; it reads fields of the bound newsItem.
        Event event = EventFactory.landscapeEvent(newsItem.url, "main", newsItem.source, newsItem.contentType, newsItem.videoTitle, locked);
        Analytics.getInstance().send(event);
    }

    @Override
    public void release() {
        // The timer is stopped before the container's views are removed.
        stopProgressTimer();
        if (this.playerContainer != null) {
            this.playerContainer.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are ignored; each id is then checked on its own.
        if (itemListener != null && !FastClickUtils.isFastClick()) {

            if (R.id.btn_back == v.getId()) {
                this.itemListener.onBackClick(this.newsItem, this.position);
            }

            String media = "";
            if (newsItem != null) {
                media = newsItem.getMedia().id;
            }

            // Avatar, user-name and follow clicks are forwarded only when the media has an id;
            // back and report clicks are always forwarded.
            if ((R.id.avatar_imageview == v.getId() || R.id.user_name_tv == v.getId()) && !TextUtils.isEmpty(media)) {
                this.itemListener.onAvatarClick(this.newsItem, this.position);
            }

            if ((R.id.news_item_follow_button == v.getId()) && !TextUtils.isEmpty(media)) {
                this.itemListener.onFollowClick(this.newsItem, this.position);
            }

            if (R.id.report_imageview == v.getId()) {
                itemListener.onReportClick((ViewGroup) itemView, v, newsItem, position);
            }
        }
    }
}

/*
 * Binds a video news card in a list and starts its player on demand. bindItem fills title, action
 * bar, cover, duration and divider, and routes taps on the loading view to onPlayClick. The play
 * path runs through play, preparePlayer and requestPlay: it closes the mini player, attaches the
 * player that the subclass's getPlayerManager supplies into playerViewContainer, and reports the
 * click. initPlayerListener and onPlayerStateChanged time the wait until the player reaches state
 * 3. When the player container detaches during playback, onPlayerContainerDetached either posts an
 * auto-play event or calls playNext.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.adapters.vh.recycler.media.MediaViewHelper;
import com.belvalin.adapters.vh.recycler.news.image.BaseImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.ItemClickListener;
import com.belvalin.adapters.vh.recycler.news.video.cache2.ActivePlayerHolder;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.click.ClickThrottle;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.library.video.ControlsCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.R;
import com.belvalin.widgets.VideoLoadingView;
import com.belvalin.support.DebugLog;
import com.belvalin.support.HighlightTextHelper;
import com.belvalin.support.TextSizeHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.videolibrary.player.callback.PlayerListener;

import de.greenrobot.event.EventBus;

public abstract class BaseVideoViewHolder extends BaseImageViewHolder implements ControlsCallback, PlayerListener {
    /**
     * Starts at -1 and is set to 202.2 dp by the first constructor; it is static, so every holder
     * shares that one value.
     */
    protected static int sPlayerHeight = -1;
    /**
     * Stays 0 until a constructor reads the screen width, and is read again while it is not
     * positive.
     */
    protected static int sScreenWidth = 0;

    protected DogPlayerView player;
    protected String videoUrl = "";
    protected String coverUrl = "";

    /**
     * Time of the last play request that got past the 1500 ms throttle in requestPlay; it starts
     * at 0, so the first request always passes.
     */
    private long lastPlayTime;
    /**
     * Set by initPlayerListener; onPlayerStateChanged subtracts it from the current time to get
     * the wait.
     */
    private long playStartTime;

    protected ViewGroup playerContainerView;
    protected PlayerViewContainer playerViewContainer;
    protected View divideLineView;

    protected ItemClickListener videoListener;

    /**
     * The video card's own action bar, created on the first bind; getActionBarHelper returns it.
     */
    protected NewsActionBar actionBar;

    /**
     * Set by bindItem before bindTitle, postAutoPlayEvent and onViewAttached read it.
     */
    protected int boundPosition;

    /**
     * Reset to true on every bindItem; while it is false, onPlayerContainerDetached does nothing.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Created once, then registered again with the player manager on every initPlayerListener
     * call.
     */
    private PlayerStateListener playerListener = null;

    // 如果用户点击播放, 在得到play响应后上报时长
    private boolean waitingForPlay = false;

    /**
     * The static sizes are computed only by the first holder, and the child views are looked up
     * once per holder.
     */
    public BaseVideoViewHolder(View v) {
        super(v);
        if (sPlayerHeight == -1) {
            sPlayerHeight = ScreenUtils.dpToPx(202.2f);
        }
        if (sScreenWidth <= 0) {
            sScreenWidth = ScreenUtils.getScreenSize(getContext()).x;
        }
        mutedTextView = (TextView) findViewById2(R.id.video_muted_tv);
        this.loadingView = (VideoLoadingView) findViewById2(R.id.video_loading_view);
        this.durationView = (TextView) findViewById2(R.id.video_duration_tv);
        this.playerContainerView = (ViewGroup) findViewById2(R.id.news_video_player);
        playerViewContainer = (PlayerViewContainer) findViewById2(R.id.container);
        divideLineView = findViewById2(R.id.news_divide_line_view);
    }

    protected TextView durationView;
    protected VideoLoadingView loadingView;
    private TextView mutedTextView;

    /**
     * Shows the duration view with newsItem.shareUrl as its text, unless that value is empty or
     * the literal string "null", in which case the view is hidden.
     */
    private void updateDuration() {
        if (durationView != null && newsItem != null) {
            if (!TextUtils.isEmpty(newsItem.shareUrl) && !"null".equals(newsItem.shareUrl)) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(newsItem.shareUrl);
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindTitle() {
        super.bindTitle();
        // boundPosition must already hold the new position, and bindItem assigns it before calling
        // this.
        mediaHelper.bind(newsItem, boundPosition);
        mediaHelper.applyMargins();
    }

    /**
     * Runs at the start of bindItem and when a playing container detaches, putting the card back
     * to its start-button state.
     */
    @Override
    public void onStart() {
        updateTitleView();
        updateDuration();
        loadingView.showStartButton();
    }

    @Override
    public View getExtraView() {
        return newsImage;
    }

    @Override
    public boolean isLocked() {
        return longClickEnabled;
    }

    /**
     * Used by startPlayback before resuming, so the subclass hook and the cleared overlays come
     * before playback continues.
     */
    @Override
    public void refresh() {
        onPlayerReset();
        durationView.setVisibility(View.GONE);
        loadingView.hideAll();
    }

    @Override
    public Object getTarget() {
        return getNewsItem2();
    }

    /**
     * Emptying the container drops any player view that attachToContainer placed there.
     */
    @Override
    public void release() {
        if (playerViewContainer != null) {
            playerViewContainer.removeAllViews();
        }
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new VideoActionBar(itemView);
    }

    @Override
    public NewsActionBar getActionBarHelper() {
        return actionBar;
    }

    /**
     * Example: a request at 10000 ms passes; one at 11000 ms returns at once (1000 < 1500) without
     * touching lastPlayTime; one at 11600 ms passes. Only the favorite record and the click report
     * are throttled here, not player preparation.
     */
    private void requestPlay() {
        // ignore repeated play requests within 1.5 seconds
        if (System.currentTimeMillis() - lastPlayTime < 1500) {
            return;
        }
        lastPlayTime = System.currentTimeMillis();
        if (actionBar != null) {
            actionBar.recordFavorite(newsItem);
        }

        reportLoadingArea(getNewsItem(), getProgress());
    }

    /**
     * Needs a non-null newsItem, and matches only the sources "youtube_video" and "video".
     */
    private boolean isVideoType() {
        return !TextUtils.isEmpty(newsItem.source)
                && (newsItem.source.equals("youtube_video")
                || newsItem.source.equals("video"));
    }

    /**
     * Restarts the wait timer on each call, so only the latest play attempt is measured.
     */
    protected void initPlayerListener() {
        playStartTime = System.currentTimeMillis();
        waitingForPlay = true;

        if (playerListener == null) {
            playerListener = new PlayerStateListener() {
                @Override
                public void onStateChanged(int status) {
                    BaseVideoViewHolder.this.onPlayerStateChanged(status);
                }
            };
        }
        getPlayerManager().setExternalStateListener(playerListener);
    }

    /**
     * Only the first status 3 after each initPlayerListener is logged, because the flag is
     * cleared. Example: a start at 1000 ms and state 3 at 1850 ms log time_ms 850. A cost of 0
     * logs nothing, but the flag is still cleared.
     */
    private void onPlayerStateChanged(int status) {
        if (status == 3 && waitingForPlay) {
            waitingForPlay = false;
            long cost = System.currentTimeMillis() - playStartTime;
            if (cost > 0) {
                Bundle params = new Bundle();
                params.putLong("time_ms", cost);
                DebugLog.logDebug("", "### play video wait ts : " + cost);
                Analytics.logEvent("play_video_wait_time_" + getVideoPageType() + "_v2", params);
            }
        }
    }

    private boolean isPlayingState() {
        return getPlayerManager().getPlayerSource() == 1;
    }

    /**
     * Compares the manager's current item with this holder object itself, not with the news item.
     */
    private boolean isCurrentVideo() {
        return equals(getPlayerManager().getCurrentItem());
    }

    /**
     * The listener is installed before attaching. The manager receives this holder and the
     * container, the returned player replaces the field, and newsItem must be non-null for
     * setTitle.
     */
    private void preparePlayer() {
        initPlayerListener();
        player = getPlayerManager().attachToContainer(this, playerViewContainer, getPlayerType());
        player.setTitle(newsItem.title);
        bindPlayerView();
    }

    /**
     * Taken when the manager already plays this URL: the views are reset, the position is saved
     * and the existing player resumes, with no new play call.
     */
    private void startPlayback() {
        refresh();
        BaseVideoPlayer.savePosition(player);
        getPlayerManager().resumePlayer();
    }

    protected boolean shouldShowCover() {
        return !longClickEnabled;
    }

    /**
     * Taps on the loading view arrive here through clickListener.
     */
    protected void onPlayClick() {
        unmute();
    }

    /**
     * play runs first so that player points at the newly attached view; if play returned early on
     * an empty URL, the volume goes to whatever player was there before, or nowhere if it is null.
     */
    public void unmute() {
        play();
        if (player != null) {
            player.setVolume(100);
        }
    }

    public void muteAndPlay() {
        play();
        mute();
    }

    public void mute() {
        if (player != null) {
            player.setVolume(0);
        }
    }

    public void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumeIfPaused() {
        if (player != null && !player.isPlaying()) {
            player.resume();
        }
    }

    /**
     * Recording is finished on all players even when the URL is empty. With a URL, the mini player
     * is closed and the player is prepared on every call, the throttled report follows, and the
     * holder registers itself as the active-player listener.
     */
    protected void play() {
        BaseVideoPlayer.finishRecordingAll();

        if (TextUtils.isEmpty(videoUrl)) {
            DebugLog.logDebug("", "### ======> video url is empty : ");
            return;
        }

        MiniVideoController.postClosePlayer();
        preparePlayer();
        requestPlay();

        ActivePlayerHolder.getInstance().setListener(this);
    }

    /**
     * Returns early when the title already has this alpha, which also skips the action bar and
     * media views. It needs actionBar, so the holder must have been bound.
     */
    public void setViewsAlpha(float value) {
        if (titleView != null && titleView.getAlpha() == value) {
            return;
        }
        if (titleView != null) {
            titleView.setAlpha(value);
        }
        View actionView = actionBar.getActionBarView();
        if (actionView != null) {
            actionView.setAlpha(value);
        }
        mediaHelper.root.setAlpha(value);
    }

    @Override
    public void bindItem(int position, NewsItem newsItem) {
        autoPlayEnabled = true;
        // onStart runs before newsItem is replaced, so it still sees the previous item; showTitle
        // and updateDuration below apply the new one.
        onStart();

        this.newsItem = newsItem;
        this.boundPosition = position;

        // getVideoUrl is read only after newsItem and boundPosition are set, so the subclass sees
        // the new item.
        this.videoUrl = getVideoUrl();
        loadingView.hideDownload();

        // The action bar is created on the first bind and reused for later items.
        if (actionBar == null) {
            actionBar = createActionBarHelper();
        }

        bindTitle();
        setTitleRead(newsItem.read);

        actionBar.setFavorite(longClickEnabled);
        actionBar.bindNews(newsItem, position);

        ImageItem image = getFirstImage(this.newsItem);
        // Reset on every bind so that an item without an image URL does not keep the previous
        // item's cover.
        coverUrl = "";
        if (!TextUtils.isEmpty(image.url)) {
            coverUrl = image.url;
        }
        loadCover(coverUrl);
        bindCover(image);

        showTitle(newsItem);
        updateDuration();
        updateDividerVisibility(position);

        setupLongClick(loadingView);
        // Replaced on every bind; a detach of the player container goes through onPlayerContainerDetached.
        playerViewContainer.setOnDetachListener(new PlayerViewContainer.OnDetachListener() {
            @Override
            public void onDetach() {
                BaseVideoViewHolder.this.onPlayerContainerDetached();
            }
        });

        // Routes taps on the loading view to onPlayClick.
        loadingView.setOnClickListener(clickListener);
    }

    /**
     * Posts NewsListEvent type 4 for this item and makes this holder the active-player listener
     * again.
     */
    @Override
    public void onViewAttached(View v, int eventType) {
        EventBus.getDefault().post(new NewsListEvent(4, newsItem, boundPosition));
        ActivePlayerHolder.getInstance().setListener(this);
    }

    /**
     * Binds the item at position 0 for a page opened from source, e.g. the video detail page.
     */
    public void bind(String source, NewsItem item) {
        item.setNewsSource(source);
        bind(item, 0);
    }

    public void setItemClickListener(ItemClickListener listener) {
        setVideoListener(listener);
    }

    /**
     * A null listener also clears the click listener on the player controls; a non-null one is
     * only stored.
     */
    public void setVideoListener(ItemClickListener listener) {
        this.videoListener = listener;
        if (videoListener == null &&
                player != null &&
                player.getPlayerControlsWrapper() != null) {
            player.getPlayerControlsWrapper().setOnClickListener(null);
        }
    }

    /**
     * newsImage is replaced by the loading view's cover image on each call; with no URL it shows
     * the loading color, and a failed load calls onCoverLoadFailed only when video is enabled in
     * the app components.
     */
    private void loadCover(String url) {
        newsImage = loadingView.getVideoCover();
        if (newsImage == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            newsImage.setImageResource(getLoadingColorRes());
        } else {
            loadImageWithListener(url, newsImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (BelvaLinApp.getInstance().getComponents().isVideoEnabled()) {
                        onCoverLoadFailed();
                    }
                }
            });
        }
    }

    protected void onCoverLoadFailed() {
    }

    protected abstract void bindCover(ImageItem image);

    private void showTitle(NewsItem newsItem) {
        if (titleView == null) {
            return;
        }

        if (!TextUtils.isEmpty(newsItem.title)) {
            TextSizeHelper.getInstance().applyTitleTextSize(titleView);
            titleView.setText(HighlightTextHelper.getInstance().removeHighlightTags(newsItem.title));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }

    public static void postCommentState(NewsItem newsItem) {
        EventBus.getDefault().post(new CommentStateEvent(newsItem, 1));
    }

    /**
     * If the manager is already playing videoUrl, the existing player resumes; otherwise the play
     * click is logged with the current language and playback starts from the URL.
     */
    protected final void handleClick(String url) {
        if (isPlayingUrl()) {
            startPlayback();
        } else {
            com.belvalin.statistics.Analytics.logPlayClick(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
            startPlayingUrl();
        }
    }

    public boolean isPlayingUrl() {
        return getPlayerManager().isPlayingUrl(videoUrl);
    }

    /**
     * The rules apply in order. A video-type item is hidden at position 0 and shown elsewhere,
     * while other types keep their current visibility; an invisible item or a locked card then
     * always hides it. Example: a locked video at position 3 is set visible, then gone.
     */
    private void updateDividerVisibility(int position) {
        if (divideLineView == null || newsItem == null) {
            return;
        }

        if (isVideoType()) {
            if (position == 0) {
                divideLineView.setVisibility(View.GONE);
            } else {
                divideLineView.setVisibility(View.VISIBLE);
            }
        }

        if (!newsItem.isVisible()) {
            divideLineView.setVisibility(View.GONE);
        }

        if (isLocked()) {
            divideLineView.setVisibility(View.GONE);
        }
    }

    public ItemClickListener getVideoListener() {
        return videoListener;
    }

    /**
     * Each shared player that is not on this URL is recorded and reset, even when videoUrl is
     * empty. Unlike play, this skips requestPlay and the active-player registration.
     */
    public void refreshPlayerState() {
        if (!IframeVideoPlayer.getSharedInstance().isCurrentUrl(videoUrl)) {
            IframeVideoPlayer.getSharedInstance().recordAndReset();
        }

        if (!Mp4VideoPlayer.getSharedInstance().isCurrentUrl(videoUrl)) {
            Mp4VideoPlayer.getSharedInstance().recordAndReset();
        }

        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        MiniVideoController.postClosePlayer();
        preparePlayer();
    }

    public abstract BaseVideoPlayer getPlayerManager();

    public void updateTitleView() {
        if (titleView == null) {
            return;
        }

        if (newsItem != null && !TextUtils.isEmpty(newsItem.title)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading spinner before a fresh play call.
     */
    public void resetViews() {
        durationView.setVisibility(View.GONE);
        loadingView.hideDownload();
        loadingView.showLoading();
    }

    protected abstract String getVideoUrl();

    protected void onPlayerReset() {
    }

    protected int getPlayerType() {
        return 1;
    }

    /**
     * Mutates the item by setting its "area" extra to "loading_area" before the click-begin event
     * is built from it.
     */
    protected void reportLoadingArea(NewsItem item, int position) {
        item.putExtraString("area", "loading_area");
        com.belvalin.statistics.Analytics.getInstance().post(NewsEventFactory.clickBeginWithoutArea(
                item, position, false));
    }

    /**
     * Only posts a landscape event carrying the flag; the lock state itself is not stored here,
     * since isLocked reads longClickEnabled.
     */
    @Override
    public void setLocked(boolean lock) {
        Event event = EventFactory.landscapeEvent(newsItem.url, "main",
                newsItem.source, newsItem.contentType, newsItem.videoTitle, lock);
        com.belvalin.statistics.Analytics.getInstance().post(event);
    }

    protected abstract String getVideoPageType();

    protected final void startPlayingUrl() {
        resetViews();
        getPlayerManager().play(videoUrl);
    }

    protected boolean isPlayerCached() {
        return getPlayerManager().isCurrentUrl(videoUrl);
    }

    /**
     * Acts only when auto-play is on and this holder's URL is the current one of a player with
     * source 1 whose current item is this holder; shouldShowCover then picks between the auto-play
     * event and playNext.
     */
    protected void onPlayerContainerDetached() {
        if (!autoPlayEnabled) {
            return;
        }

        if (isPlayingState() && isPlayerCached() && isCurrentVideo()) {
            onStart();

            if (shouldShowCover()) {
                postAutoPlayEvent();
            } else {
                playNext();
            }
        }
    }

    protected abstract void bindPlayerView();

    public abstract void playNext();

    /**
     * Event type 1 carries the item, its position and the cover URL set in bindItem.
     */
    protected void postAutoPlayEvent() {
        NewsListEvent newsListEvent = new NewsListEvent(1,
                newsItem, boundPosition);
        newsListEvent.coverUrl = coverUrl;

        EventBus.getDefault().post(newsListEvent);
    }

    public ViewGroup getPlayerContainerView() {
        return playerContainerView;
    }

    public DogPlayerView getPlayer() {
        return player;
    }

    /**
     * Does nothing when no player is attached; otherwise it also hides the mute label and sets the
     * auto-play override to true.
     */
    public void unmuteAndSetVolume() {
        if (player != null) {
            player.setVolume(100);
            mutedTextView.setVisibility(View.GONE);
            VideoAutoPlayConfig.getInstance().withOverride(true);
        }
    }

    public MediaViewHelper getAdapter() {
        return mediaHelper;
    }

    /**
     * A holder with no player counts as idle, as does a player in video state 0.
     */
    public boolean isPlayerIdle() {
        return player == null || player.getVideoState() == 0;
    }

    public NewsItem getNewsItem2() {
        return this.newsItem;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void onViewDetached(View v, int eventType) {
    }

    @Override
    protected void onItemClicked(NewsItem item, OnItemClickListener<NewsItem> listener) {
        // Click throttling starts before the base handler and the events that follow.
        ClickThrottle.disableClickTemporarily(itemView);
        super.onItemClicked(item, listener);

        // Posts CommentStateEvent type 2 here, then type 1 through postCommentState.
        EventBus.getDefault().post(new CommentStateEvent(2));
        MiniVideoController.postClosePlayer();

        postCommentState(newsItem);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayClick();
        }
    };

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    /**
     * Showing the label makes a tap on it call unmuteAndSetVolume; hiding it removes that
     * listener.
     */
    public void setMuteVisible(boolean showMute) {
        if (mutedTextView != null) {
            if (showMute) {
                mutedTextView.setVisibility(View.VISIBLE);
                mutedTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseVideoViewHolder.this.unmuteAndSetVolume();
                    }
                });
            } else {
                mutedTextView.setVisibility(View.GONE);
                mutedTextView.setOnClickListener(null);
            }
        }
    }
}

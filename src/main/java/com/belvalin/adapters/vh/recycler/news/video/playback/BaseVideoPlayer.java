/*
 * Wraps one lazily created player view and turns its state and error callbacks into play-time
 * records, analytics events, item refreshes and listener notifications. The view's listener and
 * error adapters route back into handleState and onPlayError. State 8 and every reported error end
 * in resetPlayback, which closes the play-time record, releases the current item, forgets the URL
 * and drops every listener. play and the full-screen handling do nothing until initPlayer has
 * created the view and its FullScreenController. The static helpers act on the shared Mp4 and
 * iframe instances together.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.ControlsCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.ErrorListener;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.listener.base.ListenerAdapter;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseVideoPlayer<T extends DogPlayerView> {

    /**
     * Null until initPlayer and again after destroyPlayer; initPlayer does nothing while it is
     * set, so a player holds one view at a time.
     */
    protected T playerView;

    /**
     * URL last passed to play, empty when none; resetPlayback empties it again, and then
     * isCurrentUrl matches no URL.
     */
    protected String currentUrl = "";
    /**
     * Last state number passed to handleState; isReady here and in the subclasses compares it with
     * fixed values.
     */
    protected int state;
    /**
     * Set by attachToContainer; it gets the refresh, onStart and release calls and is the subject
     * of play-time records.
     */
    protected ControlsCallback<NewsItem> currentItem;
    /**
     * Notified first on each state change; VideoPlayerManager swaps its own task in here and later
     * puts the saved listener back.
     */
    protected PlayerStateListener stateListener;

    private PlayerStateListener externalStateListener;

    /**
     * Further listeners told after the two above; resetPlayback drops them.
     */
    private final Set<PlayerStateListener> callbacks = new LinkedHashSet<>();

    /**
     * Both recorders live as long as this player and are reused across items, each guarded by its
     * own flags.
     */
    private PlayTimeRecorder playTimeRecorder = new PlayTimeRecorder();
    private VideoEventRecorder videoEventRecorder = new VideoEventRecorder();

    /**
     * When false, state 3 still sends the analytics event but opens no play-time record.
     */
    private boolean shouldRecord = true;

    // Updates recorders for the new player state, then notifies the listeners
    private void handleState(int state) {
        // Stored before any listener runs, so a callback that reads getState or isReady sees the
        // new value.
        this.state = state;

        if (state == 3) {
            videoEventRecorder.recordPlaying();
            if (shouldRecord) {
                // recordStart ignores further calls while a record is already open, so repeated
                // state 3 events open only one.
                playTimeRecorder.recordStart(currentItem);
            }

            // Skipped when the view reports player source 2 (see isLiveSource).
            if (currentItem != null && !isLiveSource()) {
                currentItem.refresh();
            }

            if (fullScreenController != null) {
                fullScreenController.setItem(currentItem);
            }
        } else if (state == 8) {
            // resetPlayback below clears all three listener slots, so stateListener is told of
            // state 8 here first; the notifications at the end reach only listeners that were set
            // again in between.
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }

            // completed=true records progress 1.0 whatever the position.
            playTimeRecorder.recordEnd(currentItem, playerView, true);
            // Cleared so the next video sends its loading and playing events again.
            videoEventRecorder.resetRecords();
            resetPlayback();
            MiniVideoController.postClosePlayer();

            if (currentItem != null) currentItem.onStart();
        } else if (state == 1) {
            videoEventRecorder.recordLoading();
        }

        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        if (externalStateListener != null) {
            externalStateListener.onStateChanged(state);
        }
        // Iterates over a copy, so a callback may add a listener or trigger resetPlayback, which
        // clears the set, without a ConcurrentModificationException.
        for (PlayerStateListener callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(state);
        }
    }

    /**
     * Only an Mp4ExoPlayerView saves its progress; null and other view types are ignored.
     * FullScreenController calls this each time it moves the view.
     */
    public static void savePosition(DogPlayerView playerView) {
        if (playerView != null && playerView instanceof Mp4ExoPlayerView) {
            playerView.saveProgress(playerView.getCurrentPosition());
        }
    }

    private void onPlayError(String error) {
        Log.e("video#error", "url-->" + error);
        // The comparison runs before resetPlayback, which empties currentUrl. A report needs a
        // non-empty value equal to currentUrl and an item with a target.
        if (!TextUtils.isEmpty(error) && this.currentUrl.equals(error)) {
            if (currentItem != null && currentItem.getTarget() != null) {
                Log.e("ytb#error", "error-->report : " + error);
                ReportPresenter.reportYoutubeVideoError(currentItem.getTarget());
            }
        }

        resetPlayback();
        showErrorToast();
    }

    /**
     * Destroys both shared views; a later initPlayer on either instance then builds a new view and
     * controller.
     */
    public static void releaseAll() {
        Mp4VideoPlayer.getSharedInstance().destroyPlayer();
        IframeVideoPlayer.getSharedInstance().destroyPlayer();
    }

    public static void stopAll() {
        Mp4VideoPlayer.getSharedInstance().resetPlayback();
        IframeVideoPlayer.getSharedInstance().resetPlayback();
    }

    /**
     * Closes play-time records and clears analytics flags only; views, items, URLs and listeners
     * are left as they are.
     */
    public static void finishRecordingAll() {
        Mp4VideoPlayer.getSharedInstance().recordAndReset();
        IframeVideoPlayer.getSharedInstance().recordAndReset();
    }

    /**
     * Only the full-screen controllers forget their items; currentItem in each player stays set.
     */
    public static void unbindAll() {
        Mp4VideoPlayer.getSharedInstance().unbindListener();
        IframeVideoPlayer.getSharedInstance().unbindListener();
    }

    private void resetPlayerView() {
        if (this.playerView != null) {
            this.playerView.reset();
        }
    }

    private void showErrorToast() {
        Context context = BelvaLinApp.getInstance();
        String text = context.getString(R.string.video_error_tips);
        // With no network the no-network text replaces the generic error text.
        if (!ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance())) {
            text = context.getString(R.string.no_network);
        }

        ToastUtils.show(context, text, Toast.LENGTH_LONG);
    }


    /**
     * Created in initPlayer together with the view; while it exists, getPlayerView goes through
     * it.
     */
    private FullScreenController fullScreenController;

    public T getPlayerView() {
        // Each call to FullScreenController.getPlayerView detaches the view from a
        // PlayerViewContainer parent and records that container as the place to return to after
        // full screen.
        if (fullScreenController == null || fullScreenController.getPlayerView() == null) {
            return playerView;
        }
        return (T) fullScreenController.getPlayerView();
    }

    /**
     * Takes the view out of its previous container before attaching it to the new one with the
     * given type. The old currentItem is replaced without a release call; release runs only in
     * resetPlayback.
     */
    public T attachToContainer(ControlsCallback<NewsItem> item, PlayerViewContainer container, int playerType) {
        T attachedView = getPlayerView();
        container.attachPlayer(attachedView, playerType);
        currentItem = item;
        if (fullScreenController != null) {
            fullScreenController.setItem(item);
        }
        return attachedView;
    }

    /**
     * Builds the concrete view; initPlayer calls it once per view.
     */
    abstract T createPlayerView(Context context);

    public boolean isFullScreen() {
        return playerView != null && playerView.isFullScreen();
    }

    /**
     * Returns the view to normal mode; the full-screen controller then puts it back into its
     * container.
     */
    public boolean exitFullScreen() {
        return playerView != null && playerView.exitFullScreen();
    }

    public void initPlayer(Context context) {
        // Repeat calls are ignored while a view exists. The adapters link the view's state and
        // error callbacks back to this player.
        if (playerView != null) return;
        this.playerView = createPlayerView(context);
        this.playerView.setPlayerListener(new PlayerEventAdapter(this));
        this.playerView.setVideoErrorListener(new VideoErrorAdapter(this));

        // The controller keeps the view it was built with, so each new view gets a new controller.
        fullScreenController = new FullScreenController(playerView);
        fullScreenController.bindListeners();
    }

    public void setStateListener(PlayerStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Starts at position 0 and does nothing before initPlayer. currentUrl is set first, so
     * onPlayError can match an error for this URL.
     */
    public void play(String url) {
        if (playerView != null) {
            currentUrl = url;
            playerView.play(url, 0);
        }
    }

    public void setShouldRecord(boolean record) {
        this.shouldRecord = record;
    }

    public ControlsCallback getCurrentItem() {
        return currentItem;
    }

    public void setExternalStateListener(PlayerStateListener listener) {
        externalStateListener = listener;
    }

    /**
     * Adding the same listener twice keeps one.
     */
    public void addCallback(PlayerStateListener callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public boolean isCurrentUrl(String url) {
        // An empty value on either side never matches.
        return !TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(url) && currentUrl.equals(url);
    }

    public int getPlayerSource() {
        if (playerView != null) {
            return playerView.getPlayerSource();
        }
        // -1 means no view exists yet.
        return -1;
    }

    public boolean isPlayingUrl(String url) {
        // Also requires the position to exceed 0.01, so a URL that is set but has not advanced
        // does not count.
        return isCurrentUrl(url) && hasProgressed();
    }

    public PlayerStateListener getStateListener() {
        return stateListener;
    }

    public void pauseIfPlaying() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    public void resumePlayer() {
        if (playerView != null) {
            playerView.resume();
        }
    }

    public boolean isPlayerPlaying() {
        return playerView != null && playerView.isFullScreen();
    }

    public void pausePlayer() {
        if (playerView != null) {
            playerView.exitFullScreen();
        }
    }


    /**
     * Unlike resetPlayback, this keeps the item, URL, listeners and open records. It only pauses,
     * leaves full screen if the view is in it, and calls onStart on the item.
     */
    public void stopPlayback() {
        pauseIfPlaying();
        if (isPlayerPlaying()) {
            if (playerView != null) playerView.exitFullScreen();
        }

        if (currentItem != null) {
            currentItem.onStart();
        }
    }

    public void resetPlayback() {
        // recordEnd reads position and duration from the view, so the record is closed before the
        // view is reset.
        recordAndReset();
        resetPlayerView();

        if (isPlayerPlaying()) {
            playerView.exitFullScreen();
        }

        // The item gets onStart and release and is then dropped. The view itself is kept for the
        // next attachToContainer and play.
        if (currentItem != null) {
            currentItem.onStart();
            currentItem.release();
            currentItem = null;
        }

        currentUrl = "";
        stateListener = null;
        externalStateListener = null;
        callbacks.clear();
        if (fullScreenController != null) {
            fullScreenController.clearContainers();
        }
    }

    public void destroyPlayer() {
        if (playerView != null) {
            playerView.destroy();
            playerView = null;
        }
    }

    public void unbindListener() {
        if (fullScreenController != null) {
            fullScreenController.clearItem();
        }
    }

    /**
     * The position must exceed 0.01, so a view sitting at 0 reports false.
     */
    public boolean hasProgressed() {
        return playerView != null && playerView.getCurrentPosition() > 0.01f;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        // Subclasses add their own states to these two.
        return state == 7 || state == 1;
    }

    public boolean isLiveSource() {
        // Source 2 also suppresses the item refresh in handleState.
        return playerView != null && playerView.getPlayerSource() == 2;
    }

    public void recordAndReset() {
        // completed=false makes progress equal to position over duration; see PlayTimeRecorder.
        playTimeRecorder.recordEnd(currentItem, playerView, false);
        videoEventRecorder.resetRecords();
    }

    private static class VideoErrorAdapter extends ListenerAdapter<BaseVideoPlayer> implements ErrorListener {
        public VideoErrorAdapter(BaseVideoPlayer host) {
            super(host);
        }

        @Override
        public void onError(String url) {
            // Forwards only while the ListenerAdapter reports it attached to its host player.
            if (isAttached()) {
                getTarget().onPlayError(url);
            }
        }
    }

    private static class PlayerEventAdapter extends ListenerAdapter<BaseVideoPlayer> implements PlayerStateListener {
        public PlayerEventAdapter(BaseVideoPlayer host) {
            super(host);
        }

        @Override
        public void onStateChanged(int state) {
            // AudioPlayer is stopped on state 3 whenever the host's stateListener is not
            // VideoPlayerManager's task. This check runs even if the adapter is no longer
            // attached.
            if (state == 3 && VideoPlayerManager.getInstance().isNotBoundTo(getTarget().getStateListener())) {
                AudioPlayer.getInstance().stop();
            }

            if (isAttached()) {
                getTarget().handleState(state);
            }
        }
    }
}

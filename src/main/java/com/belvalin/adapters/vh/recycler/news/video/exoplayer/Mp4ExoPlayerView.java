package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controls.ControlsWrapper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays mp4 urls with ExoPlayer on a texture view, with the controls drawn on top. Listener state
 * codes: 1 loading, 7 prepared, 3 playing, 4 paused, 8 completed, 6 error, -1 reset.
 */
public class Mp4ExoPlayerView extends DogPlayerView {
    /**
     * Saved progress per url, kept for the process.
     */
    private static final Map<String, Long> savedProgress = new HashMap<>();

    private final boolean autoPlay;
    private SimpleExoPlayer exoPlayer;
    private final VideoTextureView textureView;
    private String url;

    public Mp4ExoPlayerView(Context context, boolean autoPlay) {
        super(context);
        this.autoPlay = autoPlay;
        setBackgroundColor(0xFF000000);
        textureView = new VideoTextureView(context);
        addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controlsWrapper = new ControlsWrapper(context, this);
        addView(controlsWrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void ensurePlayer() {
        if (exoPlayer != null) {
            return;
        }
        // A holder may release the shared player itself; the next use then builds a new one.
        exoPlayer = new SimpleExoPlayer(new SimpleExoPlayer.Builder(getContext().getApplicationContext())) {
            @Override
            public void release() {
                super.release();
                if (Mp4ExoPlayerView.this.exoPlayer == this) {
                    Mp4ExoPlayerView.this.exoPlayer = null;
                }
            }
        };
        exoPlayer.setVideoTextureView(textureView);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    notifyState(1, 1);
                } else if (playbackState == Player.STATE_READY) {
                    if (exoPlayer.getPlayWhenReady()) {
                        notifyState(3, 3);
                    } else {
                        notifyState(4, 7);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    savedProgress.remove(url);
                    notifyState(5, 8);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    notifyState(3, 3);
                } else if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
                    notifyState(4, 4);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                textureView.setVideoSize(videoSize.width, videoSize.height);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                notifyState(6, 6);
                if (errorListener != null) {
                    errorListener.onError(url);
                }
            }
        });
    }

    /**
     * videoState takes the view's code, the listener gets the listener code; repeats are dropped.
     */
    private void notifyState(int viewState, int listenerState) {
        if (videoState == viewState && viewState != 1) {
            return;
        }
        videoState = viewState;
        if (controlsWrapper != null) {
            controlsWrapper.refreshPlayButton();
        }
        if (playerListener != null) {
            playerListener.onStateChanged(listenerState);
        }
    }

    /**
     * Callers set volume and repeat mode before the first play, so the player is built on demand.
     */
    public SimpleExoPlayer getExoPlayer() {
        ensurePlayer();
        return exoPlayer;
    }

    public VideoTextureView getTextureView() {
        return textureView;
    }

    @Override
    protected boolean isFullScreenSupported() {
        return true;
    }

    @Override
    public void play(String url, long position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ensurePlayer();
        this.url = url;
        long start = position;
        if (start <= 0 && savedProgress.containsKey(url)) {
            start = savedProgress.get(url);
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)), Math.max(0, start));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(autoPlay);
        notifyState(1, 1);
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void seekTo(long position) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    @Override
    public void reset() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        url = null;
        videoState = 0;
        if (playerListener != null) {
            playerListener.onStateChanged(-1);
        }
    }

    @Override
    public void destroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        url = null;
        videoState = 0;
    }

    @Override
    public void saveProgress(long position) {
        if (!TextUtils.isEmpty(url) && position > 0) {
            savedProgress.put(url, position);
        }
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null || exoPlayer.getDuration() < 0) {
            return 0;
        }
        return exoPlayer.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer != null ? exoPlayer.getBufferedPercentage() : 0;
    }

    /**
     * Callers pass 0 to mute and 100 for full volume; ExoPlayer takes 0 to 1.
     */
    @Override
    public void setVolume(float volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume > 1f ? volume / 100f : volume);
        }
    }
}

// Stand-in for com.videolibrary.VideoPlayer of the in-house video library (not served): plays a
// short looping video with android.media.MediaPlayer.
package com.videolibrary;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.videolibrary.cache.VideoCacheManager;

import java.io.File;

/**
 * Plays a video in a player view: the video is downloaded into the VideoCacheManager folder, then
 * played in a loop on the view's TextureView, with the view's ImageView as cover while it does
 * not play. A tap on the view pauses or resumes, unless the callback intercepts it.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public interface PlayerCallback {
        /**
         * The video's local file is ready to play.
         */
        void onFileReady(File localFile);

        void onPlayingChanged(boolean playing);

        /**
         * Called on a tap on the player; true keeps the player from handling it.
         */
        boolean interceptClick();

        /**
         * Playback is asked to begin: called from start, before the video loads.
         */
        void onStartPlay();

        void onLoadingChanged(boolean loading);
    }

    /**
     * Shown while the video does not play.
     */
    public ImageView coverImage;

    private final Context context;
    private final TextureView textureView;
    private PlayerCallback callback;
    private String url;
    private boolean withSound;
    private MediaPlayer mediaPlayer;
    private LoadTask loadTask;
    private boolean playing;
    private boolean paused;

    public VideoPlayer(Context context, View playerView) {
        this.context = context;
        this.textureView = findView(playerView, TextureView.class);
        ImageView cover = findView(playerView, ImageView.class);
        if (cover == null) {
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (playerView instanceof ViewGroup) {
                ((ViewGroup) playerView).addView(cover, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        this.coverImage = cover;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }
        if (playerView != null) {
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayerClick();
                }
            });
        }
    }

    /**
     * Sets the video to play; mini videos play with sound, the others muted. A different URL stops
     * what played before.
     */
    public void setVideo(String url, boolean withSound) {
        if (!TextUtils.equals(this.url, url)) {
            stop();
        }
        this.url = url;
        this.withSound = withSound;
        if (mediaPlayer != null) {
            float volume = withSound ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts playback, downloading the video first when it is not cached. Does nothing while the
     * video loads or plays.
     */
    public void start() {
        if (TextUtils.isEmpty(url) || loadTask != null || (mediaPlayer != null && !paused)) {
            return;
        }
        if (paused) {
            resume();
            return;
        }
        if (callback != null) {
            callback.onStartPlay();
        }
        File cached = VideoCacheManager.getInstance(context).getCachedFile(url);
        if (cached != null) {
            onFileLoaded(cached);
            return;
        }
        loadTask = new LoadTask(this, url);
        if (callback != null) {
            callback.onLoadingChanged(true);
        }
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops playback or loading and shows the cover again.
     */
    public void stop() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
            if (callback != null) {
                callback.onLoadingChanged(false);
            }
        }
        releasePlayer();
    }

    public void pause() {
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
            paused = true;
            setPlaying(false);
        }
    }

    /**
     * Continues a paused video, or starts it.
     */
    public void resume() {
        if (mediaPlayer != null && paused) {
            paused = false;
            mediaPlayer.start();
            setPlaying(true);
        } else {
            start();
        }
    }

    /**
     * Stops and forgets the video; start does nothing until setVideo is called again.
     */
    public void release() {
        stop();
        url = null;
    }

    /**
     * Whether the player that renders in the view (a list row) has stopped: it neither loads, nor
     * plays, nor pauses. False when no such player renders there.
     */
    public static boolean isStoppedIn(View view) {
        TextureView texture = findView(view, TextureView.class);
        if (texture == null || !(texture.getSurfaceTextureListener() instanceof VideoPlayer)) {
            return false;
        }
        VideoPlayer player = (VideoPlayer) texture.getSurfaceTextureListener();
        return player.loadTask == null && player.mediaPlayer == null;
    }

    private void onPlayerClick() {
        if (callback != null && callback.interceptClick()) {
            return;
        }
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    private void onFileLoaded(File file) {
        if (callback != null) {
            callback.onFileReady(file);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setLooping(true);
            float volume = withSound ? 1f : 0f;
            player.setVolume(volume, volume);
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                player.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            mediaPlayer = player;
            paused = false;
            player.prepareAsync();
        } catch (Exception e) {
            player.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        mp.start();
        coverImage.setVisibility(View.INVISIBLE);
        setPlaying(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            releasePlayer();
        }
        return true;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        paused = false;
        coverImage.setVisibility(View.VISIBLE);
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            if (callback != null) {
                callback.onPlayingChanged(playing);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Downloads the video off the main thread, then hands the file back to the player that still
     * waits for it.
     */
    private static class LoadTask extends AsyncTask<Void, Void, File> {
        private final VideoPlayer player;
        private final String url;

        LoadTask(VideoPlayer player, String url) {
            this.player = player;
            this.url = url;
        }

        @Override
        protected File doInBackground(Void... params) {
            return VideoCacheManager.getInstance(player.context).download(url);
        }

        @Override
        protected void onPostExecute(File file) {
            if (player.loadTask != this) {
                return;
            }
            player.loadTask = null;
            if (player.callback != null) {
                player.callback.onLoadingChanged(false);
            }
            if (file != null) {
                player.onFileLoaded(file);
            }
        }
    }
}

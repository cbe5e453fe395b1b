/*
 * Holds one WeakRetryTask that stands in for a view holder's state listener and remembers the
 * listener it replaced. bindPlayer installs the task on a holder whose player is neither paused
 * nor playing. When the task's onPlaying fires, it pauses the holder and puts the saved listener
 * back; releasePlayer or restorePlayer can put that listener back sooner. BaseVideoPlayer asks
 * isNotBoundTo whether to stop AudioPlayer.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.milavia.video.mvp.detail.listener.PlayerStateAdapter;

import java.lang.ref.WeakReference;

public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    /**
     * One task for the whole app, so only one holder can be bound at a time.
     */
    private WeakRetryTask listenerHolder = new WeakRetryTask();

    private VideoPlayerManager() {

    }

    public static VideoPlayerManager getInstance() {
        // Created on first use.
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * A paused player is left alone and a playing one is paused. Otherwise the task is installed
     * unless it already is. The task serves one holder at a time, so binding another first puts
     * the previous holder's saved listener back, then saves the new holder and listener.
     */
    public void bindPlayer(BaseVideoViewHolder viewHolder) {
        if (viewHolder != null && viewHolder.getPlayer() != null) {
            if (viewHolder.getPlayer().isPaused()) {
                return;
            }

            if (viewHolder.getPlayer().isPlaying()) {
                viewHolder.getPlayerManager().pauseIfPlaying();
            } else if (viewHolder.getPlayerManager().getStateListener() != listenerHolder) {
                // playerRef is null before the first bind, and get returns null once the old
                // holder has been collected.
                BaseVideoViewHolder previous = listenerHolder.playerRef == null ? null : listenerHolder.playerRef.get();
                if (previous != null) {
                    restorePlayer(previous);
                }
                listenerHolder.bindPlayer(viewHolder);
                viewHolder.getPlayerManager().setStateListener(listenerHolder);
            }

        }
    }

    /**
     * True for any listener other than the task, including null.
     */
    public boolean isNotBoundTo(PlayerStateListener listener) {
        return listenerHolder != listener;
    }

    public void releasePlayer(BaseVideoViewHolder viewHolder) {
        if (viewHolder != null && viewHolder.getPlayer() != null) {
            // A playing holder is left alone; otherwise the saved listener returns if the task is
            // installed, or the holder resumes if paused.
            if (viewHolder.getPlayer().isPlaying()) {
                return;
            }

            if (viewHolder.getPlayerManager().getStateListener() == listenerHolder) {
                viewHolder.getPlayerManager().setStateListener(listenerHolder.getListener());
            } else {
                viewHolder.resumeIfPaused();
            }
        }
    }

    public void restorePlayer(BaseVideoViewHolder viewHolder) {
        if (viewHolder == null) return;
        // Acts only while the task is still installed, so a listener set by someone else is not
        // overwritten.
        if (viewHolder.getPlayerManager().getStateListener() == listenerHolder) {
            viewHolder.getPlayerManager().setStateListener(listenerHolder.getListener());
        }
    }

    private static class WeakRetryTask extends PlayerStateAdapter {

        /**
         * Weak, so binding does not keep a holder alive after the list drops it.
         */
        private WeakReference<BaseVideoViewHolder> playerRef;
        private PlayerStateListener listener;

        public void bindPlayer(BaseVideoViewHolder viewHolder) {
            playerRef = new WeakReference<>(viewHolder);
            // Saved before bindPlayer in the manager installs the task, so the holder's own
            // listener is saved rather than the task.
            listener = viewHolder.getPlayerManager().getStateListener();
        }

        @Override
        protected void onPlaying(int state) {
            if (playerRef.get() != null) {
                playerRef.get().pauseIfPlaying();
                // Putting the saved listener back takes this task out of the holder's player
                // manager.
                playerRef.get().getPlayerManager().setStateListener(listener);
            }
        }

        public PlayerStateListener getListener() {
            return listener;
        }
    }
}

/*
 * Plays one audio URL at a time through a single shared MediaPlayer and keeps an
 * AudioPlayerController view in step with it. play() decides whether to resume or to switch
 * source. Switching resets the player, and prepareSource() prepares the new source asynchronously;
 * onPrepared then calls startPlayer(). A numeric state field, shared by all methods, is compared
 * by order, so stopping during preparation makes the later onPrepared reset instead of start.
 * Transitions post Tally events on the default EventBus, and views and listeners are held through
 * weak references.
 */
package com.brivotec.comment.audio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import com.brivotec.comment.display.player.AudioPlayerController;
import com.brivotec.comment.event.Tally;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    /**
     * The codes are compared with < and >, so their order matters: IDLE and INIT sit below
     * PREPARING, and PREPARED is the last state that stopPlayback treats as not yet started.
     */
    private static final int IDLE = 1000;
    private static final int INIT = 1001;
    private static final int PREPARING = 1002;
    private static final int PREPARED = 1003;
    private static final int PLAYING = 1004;
    private static final int PAUSED = 1005;
    private static final int END = 1006;

    private MediaPlayer mediaPlayer;
    private WeakReference<OnPreparedListener> preparedListener;
    private WeakReference<OnCompletionListener> completionListener;
    private WeakReference<AudioPlayerController> currentView;
    private WeakReference<AudioPlayerController> previousView;

    private int state = IDLE;

    /**
     * Empty whenever nothing is loaded; play() compares it with the requested path to decide
     * between resuming and reloading.
     */
    private String currentPath = "";
    public boolean paused = false;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    private void prepareSource(String url) {
        try {
            // The player is created lazily here, including after release() has nulled it.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            EventBus.getDefault().post(Tally.create(1));

            mediaPlayer.setDataSource(url);
            state = INIT;
            // prepareAsync returns at once; readiness arrives later through the OnPreparedListener
            // set below.
            mediaPlayer.prepareAsync();
            state = PREPARING;

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If stopPlayback ran in the meantime, state is IDLE, which is below
                    // PREPARING, so the prepared source is reset rather than started.
                    if (state >= PREPARING) {
                        state = PREPARED;
                        if (preparedListener != null && preparedListener.get() != null) {
                            preparedListener.get().onPrepared(mp);
                        }
                        startPlayer();
                    } else {
                        resetPlayer();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = END;
                    EventBus.getDefault().post(Tally.create(6));
                    // Clearing the path means a later play() of the same URL prepares it again
                    // instead of trying to resume.
                    currentPath = "";

                    if (currentView.get() != null && !currentView.get().isIdle()) {
                        currentView.get().showIdle();
                    }

                    if (completionListener != null && completionListener.get() != null) {
                        completionListener.get().onCompletion(mp);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while setting the source or preparing returns player, path and view to
            // idle, so the next play() starts fresh.
            e.printStackTrace();
            state = IDLE;
            currentPath = "";
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            if (currentView != null && currentView.get() != null && !currentView.get().isIdle()) {
                currentView.get().showIdle();
            }
        }
    }

    private void startPlayer() {
        if (mediaPlayer == null) {
            return;
        }

        state = PLAYING;
        mediaPlayer.start();

        Tally tally = Tally.create(2);
        EventBus.getDefault().post(tally);

        startCurrentView();
    }

    private void startCurrentView() {
        if (currentView != null && currentView.get() != null) {
            if (!currentView.get().isPlaying()) {
                currentView.get().showPlaying();
            }
        }
    }

    private void stopCurrentView() {
        if (currentView != null && currentView.get() != null) {
            if (currentView.get().isPlaying() || currentView.get().isPaused()) {
                currentView.get().showStopped();
            }
        }
    }


    /**
     * Does nothing, state included, while no MediaPlayer exists.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            state = IDLE;
            EventBus.getDefault().post(Tally.create(5));

            currentPath = "";
        }
    }

    public void play(String audioPath, AudioPlayerController view, OnPreparedListener preparedListener,
                     OnCompletionListener completionListener) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        // Listeners are replaced on every call, including a resume of the same path.
        this.preparedListener = new WeakReference<>(preparedListener);
        this.completionListener = new WeakReference<>(completionListener);
        WeakReference newView = new WeakReference(view);
        boolean thisIsCurrent = (view != null && getCurrentView() != null && view.equals(getCurrentView()));

        // Same path and same view: playback resumes only from PAUSED; if the source is still
        // preparing or already playing, nothing happens.
        if (currentPath.equals(audioPath) && thisIsCurrent) {
            if (state == PAUSED) {
                startPlayer();
            }
        } else {
            previousView = currentView;
            currentView = newView;

            // A different view that still shows playback is returned to idle before the new one
            // takes over.
            if (previousView != null && previousView.get() != null) {
                if (!previousView.get().equals(view) && !previousView.get().isIdle()) {
                    previousView.get().showIdle();
                }
            }

            if (currentView.get() != null) {
                currentView.get().showPaused();
            }

            // Reset clears currentPath, so the new path can only be stored after it.
            resetPlayer();
            currentPath = audioPath;
            prepareSource(currentPath);
        }
    }


    public void stopPlayback(boolean pause) {

        // From IDLE through PREPARED nothing is audible yet, so stopping just drops the pending
        // source; its onPrepared will then reset the player.
        if (state <= PREPARED) {
            state = IDLE;
            currentPath = "";
            stopCurrentView();
        }
        // isPlaying() asks the MediaPlayer itself, not the state field.
        if (isPlaying()) {
            stopCurrentView();
            mediaPlayer.pause();
            state = PAUSED;
        }
        EventBus.getDefault().post(Tally.createWithFlag(4, pause));
    }

    public void stop() {
        stopPlayback(true);
    }

    public AudioPlayerController getCurrentView() {
        return currentView != null ? currentView.get() : null;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPreparing() {
        return state == PREPARING;
    }

    public void reset() {
        resetPlayer();
    }

    /**
     * After this, the next play() builds a new MediaPlayer in prepareSource().
     */
    public void release() {
        resetPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

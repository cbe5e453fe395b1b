package com.belvalin.library.video.playback;

/**
 * Playback part of the player: load a url, start, pause, seek and free it.
 */
public interface PlaybackControl {

    /**
     * Loads url and starts at position (ms); 0 starts at the saved progress of that url, if any.
     */
    void play(String url, long position);

    void start();

    void pause();

    void resume();

    void seekTo(long position);

    /**
     * Stops playback and forgets the url; the view can play again.
     */
    void reset();

    /**
     * Frees the player; the view cannot play afterwards.
     */
    void destroy();

    /**
     * Keeps position (ms) for the current url, used when the same url plays again.
     */
    void saveProgress(long position);
}

package com.belvalin.library.video;

import com.belvalin.library.video.playback.PlaybackControl;

/**
 * Description : interface of video player
 */

public interface VideoPlayer extends FullScreenControl, PlaybackControl {


    /**
     * Adds buffering, position, duration, state and volume to the full-screen and playback
     * controls.
     */
    int getBufferPercentage();

    long getCurrentPosition();

    long getDuration();

    boolean isError();

    /**
     * Explanation : is video playback over
     */
    boolean isPlaybackCompleted();

    boolean isPlaying();

    boolean isPaused();


    boolean isNormalMode();


    void setVolume(float volume);

}

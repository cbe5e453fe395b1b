package com.belvalin.library.video;

/**
 * Full-screen part of {@link VideoPlayer}: entering, leaving and asking for the full-screen mode.
 */
public interface FullScreenControl {

    /**
     * locked is handed to the full-screen listeners, which lock the controls with it.
     */
    void setFullScreen(boolean locked);

    /**
     * True only when the player was full screen and has left it.
     */
    boolean exitFullScreen();

    boolean isFullScreen();
}

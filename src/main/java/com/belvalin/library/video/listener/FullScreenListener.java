package com.belvalin.library.video.listener;

/**
 * Told when the player asks to switch to full screen and when it leaves it.
 */
public interface FullScreenListener {
    void onSwitchFullScreen(boolean isLocked, boolean isScaleToFull);

    void onExitFullScreen();
}

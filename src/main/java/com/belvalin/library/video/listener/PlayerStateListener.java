package com.belvalin.library.video.listener;

/**
 * Player state codes: -1 idle, 1 loading, 3 playing, 4 paused, 6 error, 7 prepared, 8 completed.
 */
public interface PlayerStateListener {
    void onStateChanged(int state);
}

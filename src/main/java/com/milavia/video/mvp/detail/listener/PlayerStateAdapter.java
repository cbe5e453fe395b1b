/*
 * Splits the single onStateChanged callback into separate protected hooks that do nothing by
 * default, so a subclass such as VideoViewHolder's playerCallback overrides only the states it
 * needs.
 */
package com.milavia.video.mvp.detail.listener;

import com.belvalin.library.video.listener.PlayerStateListener;

public class PlayerStateAdapter implements PlayerStateListener {
    protected void onIdle() {
    }

    protected void onPrepared() {
    }

    protected void onPlaying(int stateCode) {
    }

    protected void onPaused(int stateCode) {
    }

    protected void onCompleted(int stateCode) {
    }

    @Override
    public void onStateChanged(int stateCode) {
        // Code -1 goes to onIdle, 3 to onPlaying, 4 to onPaused, 5, 6 and 7 all to onPrepared, and
        // 8 to onCompleted; any other code is ignored.
        switch (stateCode) {
            case -1:
                onIdle();
                return;
            case 3:
                onPlaying(stateCode);
                return;
            case 4:
                onPaused(stateCode);
                return;
            case 5:
            case 6:
            case 7:
                onPrepared();
                return;
            case 8:
                onCompleted(stateCode);
                return;
            default:
                return;
        }
    }
}

/*
 * A TimerTask that calls onProgressTick on a VideoViewHolder it holds only weakly, so a scheduled
 * task does not keep a discarded holder alive; once the holder is collected, each run does
 * nothing.
 */
package com.milavia.video.mvp.detail.holder;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    private final WeakReference<VideoViewHolder> holder;

    ProgressTimerTask(VideoViewHolder holder) {
        this.holder = new WeakReference<>(holder);
    }

    public void run() {
        if (this.holder != null) {
            if (this.holder.get() != null) {
                this.holder.get().onProgressTick();
            }
        }
    }
}

/*
 * Player state callback that shows or hides the holder's mute control. It holds the holder weakly
 * and keeps the muted flag set through VideoPanelController.setMuted.
 */
package com.belvalin.adapters.vh.recycler.news.video.autoplay;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.listener.base.WeakTargetListener;

public class VideoPlayStateListener extends WeakTargetListener<BaseVideoViewHolder> implements PlayerStateListener {

    private boolean muted;

    public VideoPlayStateListener(BaseVideoViewHolder holder) {
        super(holder);
    }

    /**
     * Returns this so the call can be chained.
     */
    public VideoPlayStateListener setMutedFlag(boolean isMuted) {
        muted = isMuted;
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        if (!isTargetAlive()) {
            return;
        }
        BaseVideoViewHolder target = getTarget();
        boolean muteVisible;
        switch (state) {
            case 3:
                // In state 3 the mute control shows only when the config is not overridden and the
                // muted flag is set.
                muteVisible = !VideoAutoPlayConfig.getInstance().isOverridden() && muted;
                break;
            case 8:
            case -1:
                muteVisible = false;
                break;
            // Any other state leaves the mute control as it is.
            default:
                return;
        }
        target.setMuteVisible(muteVisible);
    }
}

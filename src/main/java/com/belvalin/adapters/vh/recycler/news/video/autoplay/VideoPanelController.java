/*
 * Reacts to player start events for a video holder. On a start while the app is in the foreground,
 * it chooses muted or unmuted playback, installs PanelClickInterceptor on the player when panel
 * clicks are allowed, and registers VideoPlayStateListener with the player manager. The
 * interceptor and the state listener are created once per controller and share its holder.
 */
package com.belvalin.adapters.vh.recycler.news.video.autoplay;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.host.LanguageManager;
import com.videolibrary.player.listener.PlayerListener;

public class VideoPanelController implements PlayerListener {

    private BaseVideoViewHolder holder;

    private final PanelClickInterceptor panelInterceptor;

    private final VideoPlayStateListener playStateListener;

    public VideoPanelController(BaseVideoViewHolder holder) {
        this.holder = holder;
        panelInterceptor = new PanelClickInterceptor(holder);
        playStateListener = new VideoPlayStateListener(holder);
    }

    private void updatePanel() {
        // When panel clicks are disabled, the holder's video listener is cleared, so the check
        // below fails and no interceptor is installed.
        if (!LanguageManager.getInstance().isPanelClickEnabled(holder.getContext())) {
            holder.setVideoListener(null);
        }
        if (holder.getPlayer() != null && holder.getVideoListener() != null) {
            holder.getPlayer().setPanelClickInterceptorListener(panelInterceptor);
        }
    }

    public void setMuted(boolean isMuted) {
        playStateListener.setMutedFlag(isMuted);
    }

    @Override
    public void onPlayStart(View rootView, int progress) {
        // Playback starts that arrive while the app is in the background are ignored entirely.
        if (!BackgroundKeeper.inForeground) {
            return;
        }

        // An overridden auto-play config plays with sound; otherwise the holder mutes before
        // playing.
        if (VideoAutoPlayConfig.getInstance().isOverridden()) {
            holder.unmute();
        } else {
            holder.muteAndPlay();
        }
        updatePanel();
        holder.getPlayerManager().addCallback(playStateListener);
    }

    @Override
    public void onAutoPlayStart(View rootView, int progress) {
        if (holder.getNewsItem() != null) {
            holder.getNewsItem().setPlayMode("auto");
        }

        // An auto-play start marks the item's play mode as auto when there is an item, and always
        // hides the mute control.
        holder.setMuteVisible(false);
    }
}

/*
 * Lite immersive video row. It hides the cover and tags the item's play mode as manual on a play
 * tap or as auto on attach. Dimming and next-row advance go to a single ImmerseHider, created on
 * the first bind and reused afterwards.
 */
package com.belvalin.adapters.vh.recycler.news.video.immerse;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.holder.YoutubeVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.events.ImmerseActionEvent;

import de.greenrobot.event.EventBus;

public class ImmerseLiteHolder extends YoutubeVideoViewHolder {
    private ImmerseHider immerseHelper;

    public ImmerseLiteHolder(View root) {
        super(root);
    }

    @Override
    protected boolean shouldShowCover() {
        return false;
    }

    @Override
    protected void onPlayClick() {
        // Tells listeners which row was chosen before the base class starts playback.
        EventBus.getDefault().post(ImmerseActionEvent.ofPosition(boundPosition));
        newsItem.setPlayMode("immerse_manual");
        super.onPlayClick();
    }

    @Override
    protected void play() {
        super.play();
        // Runs after super.play(). attachPlayerListeners has no effect if getPlayer() is still
        // null at that point.
        immerseHelper.resetDim();
        immerseHelper.attachPlayerListeners(boundPosition);
    }

    @Override
    public void  bindItem(int position, NewsItem item) {
        super.bindItem(position, item);

        if (immerseHelper == null) {
            immerseHelper = new ImmerseHider(this);
        }

        immerseHelper.bind(newsItem);
    }

    /**
     * Left empty, so a player reset does nothing for this row.
     */
    @Override
    protected void onPlayerReset() {
    }

    @Override
    public void onViewAttached(View root, int visibleCount) {
        super.onViewAttached(root, visibleCount);

        // When the player manager reports that playback is already running, the play mode and the
        // audio are left alone.
        if (getPlayerManager().isPlayerPlaying()) {
            return;
        }

        newsItem.setPlayMode("immerse_auto");
        unmute();
    }

    @Override
    public void onViewDetached(View root, int visibleCount) {
        // Dimming is cancelled before the base detach runs.
        immerseHelper.cancelDim();
        super.onViewDetached(root, visibleCount);
    }

}

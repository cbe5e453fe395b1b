/*
 * Card variant of the YouTube holder. It reports a click-begin event without area when loading
 * starts, binds its player by calling handleClick with an empty string instead of starting the
 * url, and ignores attach events.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder;

import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;

/**
 * A class used to represent <strong>Card View</strong> of Youtube playback
 */
public class CardVideoViewHolder extends YoutubeVideoViewHolder {
    public CardVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getPlayerType() {
        return 4;
    }


    @Override
    protected void reportLoadingArea(NewsItem item, int position) {
        // report start loading event
        Analytics.getInstance().report(NewsEventFactory.clickBeginWithoutArea(item, position, true));
    }

    @Override
    protected void bindPlayerView() {
        // bind and show player view
        handleClick("");
    }

    @Override
    public void onViewAttached(View view, int viewType) {
    }

    @Override
    public void refreshPlayerState() {
        // Runs after the parent's refresh, so this volume is set last. Nothing is set when player
        // is null.
        super.refreshPlayerState();
        if (player != null) {
            player.setVolume(100.f);
        }
    }
}

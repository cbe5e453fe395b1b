package com.milavia.video.mvp.detail.tracker;

import com.belvalin.beans.NewsItem;

/**
 * Remembers which item a video row shows and since when, so playback can be tied to the item.
 */
public class PlayTracker {
    private NewsItem item;
    private long bindTime;

    /**
     * Called each time the row is bound to an item; starts tracking that item afresh.
     */
    public void onBind(NewsItem item) {
        this.item = item;
        this.bindTime = System.currentTimeMillis();
    }
}

/*
 * Starts the player carried by a VideoActionEvent only when its position is in the visible range,
 * its view is shown, and the holder at the next adapter position is that same player.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvalin.adapters.vh.recycler.news.video.cache.VideoActionEvent;

public class VideoPlayHelper {
    public static void playIfVisible(RecyclerView recyclerView, VideoActionEvent actionEvent) {
        if (recyclerView == null) return;
        // The cast expects the list to use a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.ViewHolder nextAdapterView = recyclerView.findViewHolderForAdapterPosition(actionEvent.position + 1);
        // The lower bound is one before the first visible item, so with items 4 to 9 on screen,
        // positions 3 through 9 pass the range check.
        int lastCompleteVisible = layoutManager.findFirstVisibleItemPosition() - 1;
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (actionEvent.position >= lastCompleteVisible && actionEvent.position <= lastItem && actionEvent.video != null) {
            if (actionEvent.video.itemView.isShown() && nextAdapterView == actionEvent.video) {
                actionEvent.video.startPlay();
            }
        }
    }
}

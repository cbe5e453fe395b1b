package com.belvalin.mvp.ui.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells whether a list holder is still on screen, so playback may move on from it.
 */
public class VideoVisibilityChecker {

    /**
     * True while the holder's row is a child of recyclerView and at least half of it shows.
     */
    public static boolean isVisible(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        if (recyclerView == null || holder == null) {
            return false;
        }
        View itemView = holder.itemView;
        if (itemView == null || itemView.getParent() != recyclerView) {
            return false;
        }
        Rect rect = new Rect();
        return itemView.getLocalVisibleRect(rect) && rect.height() * 2 >= itemView.getHeight();
    }
}

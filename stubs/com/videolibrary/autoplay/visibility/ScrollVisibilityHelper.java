// Stand-in for com.videolibrary.autoplay.visibility.ScrollVisibilityHelper of the in-house video library (not served).
package com.videolibrary.autoplay.visibility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells which adapter positions of a list are on screen and which view shows each.
 */
public class ScrollVisibilityHelper {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public ScrollVisibilityHelper(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * RecyclerView.NO_POSITION when nothing is laid out.
     */
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * The view bound to the position, or null when it is not laid out.
     */
    public View getView(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }
}

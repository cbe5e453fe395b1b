package com.belvalin.widgets.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

/**
 * Staggered grid that survives the list changing under a layout pass: the inconsistency the
 * recycler reports as IndexOutOfBoundsException is logged instead of crashing the app.
 */
public class FixedStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public FixedStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("FixedStaggeredGrid", "layout skipped: " + e.getMessage());
        }
    }
}

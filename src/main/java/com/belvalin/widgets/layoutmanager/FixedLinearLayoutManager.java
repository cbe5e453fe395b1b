package com.belvalin.widgets.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Vertical list that survives the list changing under a layout pass: the inconsistency the
 * recycler reports as IndexOutOfBoundsException is logged instead of crashing the app.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("FixedLinearLayout", "layout skipped: " + e.getMessage());
        }
    }
}

package com.belvalin.widgets;

import android.support.v7.widget.RecyclerView;

/**
 * Checks for a load on every scroll of an AutoLoadRecyclerView.
 */
class ScrollListener extends RecyclerView.OnScrollListener {
    private final AutoLoadRecyclerView recyclerView;

    ScrollListener(AutoLoadRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        recyclerView.checkLoadMore();
    }
}

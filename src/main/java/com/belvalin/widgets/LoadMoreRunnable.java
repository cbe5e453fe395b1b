package com.belvalin.widgets;

/**
 * Clears the loading flag of an AutoLoadRecyclerView once the load delay has passed.
 */
class LoadMoreRunnable implements Runnable {
    private final AutoLoadRecyclerView recyclerView;

    LoadMoreRunnable(AutoLoadRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        recyclerView.setLoading(false);
    }
}

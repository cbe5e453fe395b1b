/*
 * A RecyclerView that asks a LoadMoreListener for more items once the list is scrolled to its end.
 * Outside edit mode, the constructor installs a ScrollListener bound to this view. checkLoadMore
 * fires only at the bottom, when not loading, while canLoadMore is true and a listener is set.
 * Each load then clears canLoadMore, marks the view as loading and posts LoadMoreRunnable one
 * second later.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belvalin.listener.LoadMoreListener;

public class AutoLoadRecyclerView extends RecyclerView {

    private boolean isLoading = false;
    private LoadMoreListener loadListener;
    /**
     * Nothing in this class sets it back to true after loadMore clears it.
     */
    boolean canLoadMore=true;
    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipping the listener in edit mode keeps the layout editor preview from installing
        // scroll behaviour.
        if (!isInEditMode()) {
            setupScrollListener();
        }
    }

    private void setupScrollListener() {
        this.setOnScrollListener(new ScrollListener(this));
    }

    final void checkLoadMore() {
        if (isAtBottom() && !isLoading && canLoadMore) {
            if (loadListener != null)
                loadMore();
        }
    }

    private void loadMore() {
    	canLoadMore=false;
        if (loadListener != null)
            loadListener.onLoadMore();
        setLoading(true);
        // canLoadMore is cleared before onLoadMore is called, so a callback that scrolls the list
        // cannot start a second load.
        postDelayed(new LoadMoreRunnable(this),1000);
    }

    private boolean isAtBottom() {
        // The cast requires a LinearLayoutManager or a subclass, and a layout manager must already
        // be set.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int currentView = layoutManager.getChildCount();
        int totalView = layoutManager.getItemCount();
        // Example: 5 attached children, first visible position 15, 20 items gives 5 + 15 >= 20, so
        // the list counts as at the bottom.
        if (currentView + layoutManager.findFirstVisibleItemPosition() >= totalView)
            return true;
        else
            return false;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        this.loadListener = listener;
    }
    
}

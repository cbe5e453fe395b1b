package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * ListView that asks for more items when it is scrolled to its end. A load runs until
 * finishLoadMore is called, and no second load starts meanwhile.
 */
public class LoadMoreListView extends ListView implements OnScrollListener {

    private OnScrollListener wrappedScrollListener;
    private OnLoadMoreListener loadMoreListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean isLoadingMore = false;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registered through super, because setOnScrollListener below only stores the caller's
        // listener, which is forwarded from both scroll callbacks.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (wrappedScrollListener != null) {
            wrappedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // A list that fits on one screen needs no more items.
        if (loadMoreListener == null || visibleItemCount == totalItemCount) {
            return;
        }

        boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (!isLoadingMore && atEnd && scrollState != SCROLL_STATE_IDLE) {
            isLoadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        this.scrollState = state;

        if (wrappedScrollListener != null) {
            wrappedScrollListener.onScrollStateChanged(view, state);
        }
    }

    /**
     * Ends the current load, so the next scroll to the end can load again.
     */
    public void finishLoadMore() {
        isLoadingMore = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Stores the caller's listener rather than replacing this view's own.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        wrappedScrollListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

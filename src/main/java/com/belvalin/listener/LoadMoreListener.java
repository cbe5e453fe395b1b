package com.belvalin.listener;

/**
 * Told when a list was scrolled to its end and may load its next page.
 */
public interface LoadMoreListener {
    void onLoadMore();
}

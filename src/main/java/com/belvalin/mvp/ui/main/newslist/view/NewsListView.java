package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.view.ContentView;

/**
 * View side of the news list. Positions given to removeItem and updateItem are positions in the
 * adapter returned by getAdapter. The empty view calls come in show/hide pairs.
 */
public interface NewsListView extends ContentView {
    /**
     * Stop the refresh layout
     */
    void stopRefresh();

    /**
     * Start the refresh layout
     */
    void startRefresh();

    /**
     * Remove loading more view-group
     */
    void hideLoadingMore();

    /**
     * Show loading more view-group
     */
    void showLoadingMore();

    void showEmptyView();

    void hideEmptyView();

    /**
     * Notify that the data set changed.
     */
    void notifyDataChanged();

    /**
     * Remove item at position
     *
     * @param position the position will be removed
     */
    void removeItem(int position);

    /**
     * Update item at position
     *
     * @param position the position will be update
     */
    void updateItem(int position);

    /**
     * Get the base list adapter.
     *
     * @return {@link BaseListAdapter} object
     */
    BaseListAdapter<NewsItem, ?> getAdapter();

    /**
     * A pull refresh (load of the newest news) started.
     */
    void onRefreshStart();

    /**
     * The pull refresh ended, with or without news.
     */
    void onRefreshComplete();

    /**
     * A load of older news (load more) ended.
     */
    void onRefreshFinished();
}

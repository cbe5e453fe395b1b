package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.callback.ListCallback;

/**
 * Results of loadNews arrive only through the callback, which may run after loadNews has returned.
 */
public interface NewsListPresenter2 {
    /**
     * Load the news list from data source.
     *
     * @param time       the time of loading
     * @param category   the category of loading
     * @param callback {@link ListCallback} that receives the result
     */
    void loadNews(long time, String category, ListCallback callback);

    /**
     * Sets if it's refreshing data source at present.
     */
    void setRefreshing(boolean isRefreshing);

    /**
     * Load more news list by video mode or regular mode.
     *
     * @param isVideoMode if true, use video mode
     */
    void setLoadingMore(boolean isVideoMode);
}

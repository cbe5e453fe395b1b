package com.simple.mvp.view;

/**
 * A screen that loads pages of items of type D.
 */
public interface LoadDataView<D> {
    void showLoading();

    void hideLoading();

    /**
     * A load ended with an error.
     */
    void onLoadNewsFailed();

    /**
     * A load ended without further items.
     */
    void onNoMoreNews();

    void showNetworkError();

    /**
     * Items already shown were changed.
     */
    void onNewsUpdated();
}

/*
 * Holds the feed API for list presenters and forwards the refreshing flag to its setLocalEnabled
 * and the loading-more flag to its setVideoMode, doing nothing when no API was given.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.api.FeedApi;

public abstract class BaseNewsListPresenter implements NewsListPresenter2 {
    protected FeedApi repository;

    public BaseNewsListPresenter(FeedApi repo) {
        repository = repo;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (repository != null) {
            repository.setLocalEnabled(refreshing);
        }
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        if (repository != null) {
            repository.setVideoMode(loadingMore);
        }
    }
}

/*
 * Loads each news page straight from the feed API with no local cache, passing the caller's
 * callback through unchanged.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.callback.ListCallback;
import com.belvalin.api.FeedApi;

public class DefaultNewsListPresenter extends BaseNewsListPresenter {

    public DefaultNewsListPresenter(FeedApi repo) {
        super(repo);
    }

    @Override
    public void loadNews(long time, String category, ListCallback callback) {
        repository.loadNextPage(time, category, callback);
    }
}

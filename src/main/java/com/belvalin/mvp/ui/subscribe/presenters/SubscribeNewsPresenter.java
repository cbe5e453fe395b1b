/*
 * Fetches the articles of one media from MediaApi and sends the media details and then the article
 * list to the attached SubscribeNewsView. It then saves each article through NewsRepository's DAO
 * while online.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeNewsView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;

import java.util.Collections;
import java.util.List;

public class SubscribeNewsPresenter extends BasePresenter<SubscribeNewsView> {

    /**
     * Static, so every SubscribeNewsPresenter shares one MediaApi instance.
     */
    static MediaApi service = ApiFactory.newMediaApi();

    protected void cacheNews(List<NewsItem> list) {
        // Skips saving when offline or when the list is null or empty.
        if (!networkMonitor.isOnline() || !CollectionUtils.isNotEmpty(list)) {
            return;
        }

        for (NewsItem item : list) {
            NewsRepository.getDao().save(item);
        }
    }


    public void fetchNewsFromSpecificMedia(String mediaIdToFetch, String lastNewsUrl) {
        service.fetchMediaArticles(mediaIdToFetch, lastNewsUrl, new ListCallback() {

            @Override
            public void onComplete(ApiResult result, List<NewsItem> data) {
                // Drops results once the view is detached, as happens after
                // MediaNewsListFragment.onDestroyView.
                if (!isAttached()) {
                    return;
                }

                // The first article's media carries the media details. A null or empty list
                // becomes an empty list, so showNewsList and cacheNews never see null.
                if (CollectionUtils.isNotEmpty(data)) {
                    getView().showMedia(data.get(0).getMedia());
                } else {
                    data = Collections.EMPTY_LIST;
                }

                getView().showNewsList(data);
                cacheNews(data);
            }

        });
    }

}

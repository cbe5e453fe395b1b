/*
 * Loads NewsMedia lists from MediaApi and hands them to an attached MediaListView, and clears or
 * saves media through a NewsMediaStore. Each callback checks getView() first, so results that
 * arrive with no view attached are dropped.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.belvalin.beans.NewsMedia;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.data.news.NewsMediaStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.views.MediaListView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.simple.database.callback.ResultCallback2;

import java.util.List;

public class MediaListPresenter extends BasePresenter<MediaListView> {

    MediaApi service = ApiFactory.newMediaApi();
    NewsMediaStore cache = new NewsMediaStore();


    public MediaListPresenter() {
    }


    public void clearMediaList() {
        cache.deleteAll();
    }

    /**
     * Passes data to the view as received, including null, with no empty-state check.
     */
    public void fetchMediaList(String query) {
        service.fetchMediasByTag(query, new ResponseCallback<List<NewsMedia>>() {

            @Override
            public void onComplete(ApiResult result, List<NewsMedia> data) {
                if (getView() != null) {
                    getView().showMediaList(data);
                }
            }
        });
    }

    public void fetchSubscribedMediaList(final int page) {
        service.fetchSubscribedMedias(page, new ResponseCallback<List<NewsMedia>>() {

            @Override
            public void onComplete(ApiResult result, List<NewsMedia> data) {
                if (getView() != null) {
                    // A non-null result with null data is treated as a failure and passed on as a
                    // null list, so the view can tell a failure from an empty page.
                    if (result != null && data == null) { //error has ocurred.
                        getView().showMediaList(null);
                        return;
                    }

                    // Only an empty first page shows the empty state; an empty later page goes to
                    // showMediaList like any other page.
                    if (page == 1 && data != null && data.size() <= 0) {
                        getView().showEmpty();
                        return;
                    }

                    getView().showMediaList(data);
                }
            }
        });
    }


    @Deprecated
    public void getAllMediaList(final ResultCallback2<List<NewsMedia>> resultCallback) {
        fetchSubscribedMediaList(1);
    }

    public void saveAllMediaList(List<NewsMedia> medias) {
        cache.saveAll(medias);
    }

}

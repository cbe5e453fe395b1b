/*
 * Fetches related videos for an item through ArticleApi.fetchPrevVideos, passing rvcontext along,
 * and hands the list to the attached RelatedVideosView. Each returned item is tagged with the news
 * source "immerse_related". A null or empty result becomes an empty list, so the view always
 * receives a list, and callbacks after detach are dropped.
 */
package com.belvalin.mvp.ui.main.newslist.immerse;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ArticleApi;

import java.util.Collections;
import java.util.List;

public class ImmerseVideoPresenter extends BasePresenter<RelatedVideosView> {

    private final ArticleApi relatedVideoRepository;

    public ImmerseVideoPresenter() {
        relatedVideoRepository = new ArticleApi();
    }

    public void fetchRelatedVideos(NewsItem newsItem, String rvcontext) {
        relatedVideoRepository.fetchPrevVideos(newsItem, rvcontext, new ListCallback() {
            @Override
            public void onResult(ApiResult result, List<NewsItem> newsItemList) {
                if (!isAttached()) {
                    return;
                }
                // Success is judged only by whether the list has items; the ApiResult is not
                // consulted here.
                if (CollectionUtils.isNotEmpty(newsItemList)) {
                    for (NewsItem item : newsItemList) {
                        item.setNewsSource("immerse_related");
                    }
                } else {
                    // The view still gets called with an empty list, so it can finish its
                    // load-more state.
                    newsItemList = Collections.emptyList();
                }
                getView().showRelatedVideos(newsItemList);
            }
        });
    }

}

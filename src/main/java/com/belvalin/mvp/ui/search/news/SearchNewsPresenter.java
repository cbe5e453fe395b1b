/*
 * Sends keyword searches for news and for media sources to the API services and relays each answer
 * to the attached search view, followed by showError with the same result. The refresh and
 * load-more flags are set by the caller before a news request and read only when its callback
 * runs. Requests can be cancelled by tag.
 */
package com.belvalin.mvp.ui.search.news;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.search.SearchResultView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.api.MediaApi;

import java.util.List;

public class SearchNewsPresenter extends BasePresenter<SearchResultView> {
    FeedApi newsService = ApiFactory.newFeedApi();
    MediaApi mediaService = ApiFactory.newMediaApi();

    boolean isRefresh = false;
    boolean isLoadMore = false;

    /**
     * Every call also logs a "search_news" Flurry event right after the request is issued, whether
     * or not the request succeeds.
     */
    public void fetchNewsWithWords(String keyword, String oid, String source, String count, String offset) {
        newsService.searchThesaurus(keyword, oid, source, count, offset, new ListCallback() {
            @Override
            public void onResponse(ApiResult result, List<NewsItem> items) {
                // The view may have detached before the answer arrives; in that case the result is
                // dropped and no error is shown.
                if (getView() == null) {
                    return;
                }
                getView().showNewsResults(items, isRefresh, isLoadMore);
                showError(result);
            }
        });

        FlurryAgent.logEvent("search_news");
    }


    public void fetchMediaWithKeywords(String keyword) {
        mediaService.searchMedias(keyword, new ResponseCallback<List<NewsMedia>>() {
            @Override
            public void onResponse(ApiResult result, List<NewsMedia> response) {
                if (getView() == null) {
                    return;
                }
                getView().showMediaResults(response);
                showError(result);
            }
        });
    }

    public void cancelFetchNewsWithWords(String tag) {
        newsService.cancelRequests(tag);
    }


    public void cancelFetchMediaWithKeywords(String tag) {
        mediaService.cancelRequest(tag);
    }

    public void setIsRefresh(boolean refresh) {
        this.isRefresh = refresh;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.isLoadMore = loadMore;
    }
}

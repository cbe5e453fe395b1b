/*
 * Runs media and news keyword searches through two services taken from NewsServiceFactory. Media
 * searches go to MediaApi with a MediaSearchCallback, and news searches go to CommentsRepository
 * with a NewsSearchCallback; both callbacks get this presenter. Either search is cancelled by its
 * keyword.
 */
package com.belvalin.mvp.ui.search.presenter;

import com.belvalin.net.api.CommentsRepository;
import com.belvalin.net.api.MediaApi;
import com.belvalin.net.api.NewsServiceFactory;
import com.belvalin.mvp.presenter.BasePresenter;

public class SearchNewsPresenter extends BasePresenter {
    CommentsRepository newsService = NewsServiceFactory.getCommentsRepository();
    MediaApi mediaService = NewsServiceFactory.getMediaApi();
    /**
     * Set by the caller before each news fetch and kept on this presenter, which is passed to each
     * callback.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void cancelFetchMediaWithKeywords(String keyword) {
        mediaService.cancelSearchMedia(keyword);
    }

    public void cancelFetchNewsWithWords(String keyword) {
        newsService.cancelSearchNews(keyword);
    }

    public void fetchMediaWithKeywords(String keyword) {
        mediaService.searchMedia(keyword, new MediaSearchCallback(this));
    }

    public void fetchNewsWithWords(String keyword, String sourceOid, String timeStamp, String pageSize, String offset) {
        newsService.searchNews(keyword, sourceOid, timeStamp, pageSize, offset, new NewsSearchCallback(this));
        // An event named "search_news" is logged for every news fetch, after the request is
        // started.
        com.flurry.android.FlurryAgent.logEvent("search_news");
    }
}

/*
 * Fronts the detail action bar by bundling the like, report, favorite and share presenters behind
 * one object. attach and detach pass the same context and host to all four in a fixed order, and
 * each public method forwards to one of them. Detaching the favorite presenter saves its queued
 * offline favorites.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.Context;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;

public class NewsActionPresenter extends BasePresenter<DetailActionBarHost> {
    private LikePresenter likePresenter = new LikePresenter();
    private ReportPresenter reportPresenter = new ReportPresenter();

    private FavoritePresenter favoritePresenter = new FavoritePresenter();
    private SharePresenter sharePresenter = new SharePresenter();

    /**
     * Each sub-presenter is attached to the same host that this presenter receives.
     */
    @Override
    public void attach(Context context, DetailActionBarHost host) {
        super.attach(context, host);

        likePresenter.attach(context, host);
        reportPresenter.attach(context, host);
        favoritePresenter.attach(context, host);
        sharePresenter.attach(context, host);
    }

    @Override
    public void detach() {
        super.detach();

        likePresenter.detach();
        reportPresenter.detach();
        favoritePresenter.detach();
        sharePresenter.detach();
    }

    /**
     * The caller supplies the read record; doFavoriteWithNewItem lets FavoritePresenter build one
     * from the item.
     */
    public void doFavorite(NewsItem newsItem, NewsReadRecord readRecord, boolean inDetailPage) {
        favoritePresenter.doFavorite(newsItem, readRecord, inDetailPage);
    }

    public void doFavoriteWithNewItem(final NewsItem item, boolean inDetailPage) {
        favoritePresenter.doFavorite(item, inDetailPage);
    }

    public void doLike(NewsItem newsItem, String source) {
        likePresenter.doLike(newsItem, source);

    }

    public void isLikeNews(NewsItem newsItem) {
        likePresenter.isLikeNews(newsItem);
    }

    public void isNewsFavorited(String newsId, String title, boolean inDetailPage) {
        favoritePresenter.isNewsFavorited(newsId, title, inDetailPage);
    }

    public void report(NewsReadRecord readRecord, final BooleanCallback callback) {
        reportPresenter.doReport(readRecord, callback);
    }

    /**
     * Only the like presenter gets the bar, which it attaches to its update events; the method
     * returns this so calls can be chained.
     */
    public NewsActionPresenter setActionBar(DetailActionBarHost actionBar) {
        likePresenter.setActionBar(actionBar);
        return this;
    }

    public void sendShareStatistics(NewsItem item) {
        sharePresenter.sendShareStatistics(item);
    }

    public void shareToMorePlatforms(NewsItem item) {
        sharePresenter.showCustomShareDialog(item);
    }
}

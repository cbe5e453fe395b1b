/*
 * Contract a news detail screen implements. It receives related news, article content, ad items
 * for list positions, and refresh start and end signals, plus the celebration and action bar
 * roles.
 */
package com.belvalin.mvp.ui.newsdetail.view;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.simple.mvp.BaseView;

import java.util.List;

public interface NewsDetailView extends BaseView, CelebrationView, DetailActionBarHost {
    void onFetchedRelativeNews(final List<NewsItem> newsList);

    void onFetchedNewsContent(final NewsItem newsItem);

    void attachNativeAdItem(final int position, final NewsItem adItem);

    void onRefreshStart();

    void onRefreshComplete();
}

/*
 * View contract for one media's articles: SubscribeNewsPresenter calls showMedia with the first
 * article's media before showNewsList, and never passes showNewsList a null list.
 */
package com.belvalin.mvp.ui.subscribe.views;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.simple.mvp.BaseView;

import java.util.List;

public interface SubscribeNewsView extends BaseView {

    public void showNewsList(List<NewsItem> news);

    public void showMedia(NewsMedia media);

}

/*
 * Callback through which ImmerseVideoPresenter delivers related videos, never null, to its view.
 */
package com.belvalin.mvp.ui.main.newslist.immerse;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface RelatedVideosView extends BaseView {

    void showRelatedVideos(List<NewsItem> newsItemList);

}

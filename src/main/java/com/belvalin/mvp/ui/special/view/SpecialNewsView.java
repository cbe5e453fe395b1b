package com.belvalin.mvp.ui.special.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

import java.util.List;

/**
 * Topic page: shows the articles of a topic, once loaded.
 */
public interface SpecialNewsView extends BaseView {
    void showNews(List<NewsItem> newsItems);
}

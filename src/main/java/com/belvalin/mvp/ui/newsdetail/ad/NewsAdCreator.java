package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;

/**
 * Builds the view holder for one native ad item. Callers must handle a null result.
 */
public interface NewsAdCreator {
    /**
     * create view holder
     *
     * @param parent   viewgroup
     * @param newsItem model
     * @return {@link NewsItemViewHolder} or null if create failed
     */
    NewsItemViewHolder createViewHolder(ViewGroup parent, NewsItem newsItem);
}

/*
 * Callbacks through which a search presenter delivers media results, or a page of news results
 * with paging flags.
 */
package com.belvalin.mvp.ui.search;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.simple.mvp.BaseView;

import java.util.List;

public interface SearchResultView extends BaseView {
    void showMediaResults(List<NewsMedia> mediaList);

    void showNewsResults(List<NewsItem> newsList, boolean hasNewItem, boolean hasNoMoreData);
}

/*
 * Dispatches news actions to the adapter like its parent, but tryUpdateVisibleHolder reports
 * success for every action and item without touching any view holder.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;

public class ShortVideoAdapterHelper extends NewsActionDispatcher {

    public ShortVideoAdapterHelper(BaseListAdapter<NewsItem, ?> adapter) {
        super(adapter);
    }

    @Override
    protected boolean tryUpdateVisibleHolder(NewsActionListener action, NewsItem item, int position) {
        return true;
    }
}

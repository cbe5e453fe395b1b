/*
 * Finds the category of the newest list item, skipping trailing mini videos when skipAds is set.
 * getLatestNewsId starts at the last index and findNonAdItem steps back one index at a time past
 * skipped items. An empty result, an empty list or no adapter gives "".
 */
package com.belvalin.mvp.ui.main.newslist.presenter.support;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;

public class NewsKeyResolver {
    /**
     * Example with skipAds set and five items whose last two are mini videos: index 4 recurses to
     * 3, then 2, and item 2 is returned. Reaching index -1 returns null.
     */
    private NewsItem findNonAdItem(int index) {
        if(adapter == null) return null;

        final int len = adapter.getItems().size();
        if(index<0 || len<index) return null;

        final NewsItem item = adapter.getItem(index);
        if(item != null && item.isMiniVideo() && skipAds) {
            return findNonAdItem(index-1);
        }
        return item;
    }

    private BaseListAdapter<NewsItem, ?> adapter;
    private boolean skipAds;
    public NewsKeyResolver(BaseListAdapter<NewsItem, ?> adapter, boolean skipAds) {
        this.adapter = adapter;
        this.skipAds = skipAds;
    }

    public String getLatestNewsId() {
        if(adapter == null) return "";

        final int pos = adapter.getItems().size()-1;
        if(pos<0) return "";
        final NewsItem item = findNonAdItem(pos);
        // Returns the item's category field, not its url.
        return item!=null ? item.category : "";
    }
}

/*
 * A list adapter for news items that leaves holder creation and binding to a
 * NewsViewHolderDelegate, with each item's getType used as the view type. The adapter's current
 * click listener is handed to the delegate on every bind, so a new listener takes effect as rows
 * are rebound. refreshItem copies the liked state from a NewsUpdateEvent onto matching items and
 * redraws the list.
 */
package com.belvalin.adapters.news;

import android.view.ViewGroup;

import java.util.List;

import com.brivotec.utils.adapter.BaseListAdapter;
import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;

/**
 * Adapter to show news list
 */
public class NewsListAdapter extends BaseListAdapter<NewsItem, NewsItemViewHolder> {
    private final NewsViewHolderDelegate delegate;

    public NewsListAdapter() {
        delegate = new NewsViewHolderDelegate(new NewsViewFactory());
    }

    @Override
    protected NewsItemViewHolder createViewHolder(ViewGroup parent, NewsItem newsItem, int viewType) {
        // Uses the item's own type rather than the viewType argument to choose the holder.
        return delegate.createViewHolder(parent, newsItem.getType());
    }

    @Override
    protected void bindViewHolder(NewsItemViewHolder holder, int position) {
        // The base class binds first, and the delegate then applies its own configuration and the
        // item.
        super.bindViewHolder(holder, position);
        delegate.setListener(clickListener);
        delegate.bindViewHolder(holder, position, getItem(position));
    }

    public void refreshItem(NewsUpdateEvent event) {
        final int size = getCount();
        // Skips empty lists and events whose senderId is 0 or equals this adapter's
        // hashCode.
        if (size > 0 && event.contextHashCode != 0 && event.contextHashCode != hashCode()) {
            List<NewsItem> newsItems = getItems();
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem item = newsItems.get(i);
                // Every item equal to the event's item is updated, duplicates included, and only
                // the liked flag is copied.
                if (item.equals(event.newsItem)) {
                    item.liked = event.newsItem.liked;
                }
            }
            // The whole list is redrawn even when no item matched.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Android list adapters require each view type to lie between 0 and this count minus one,
        // so every value returned by getType must be below 43.
        return 43;
    }

}

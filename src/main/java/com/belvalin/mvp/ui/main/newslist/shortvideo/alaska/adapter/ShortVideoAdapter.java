/*
 * Adapter that binds NewsItems to ShortVideoViewHolder cards, using one layout for every view
 * type. Each card forwards taps to the listener with its item and the position it was bound at.
 * Adding items to an empty adapter, or adding them to the front, ends with a single full
 * notifyChanged.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.card.ShortVideoViewHolder;
import com.belvalin.R;

import java.util.List;

public class ShortVideoAdapter extends BaseListAdapter{
    public ShortVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.short_video_item_layout, parent);
        return new ShortVideoViewHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // Narrows the generic types so the typed overload below does the binding.
        bindItem((ShortVideoViewHolder)holder, position, (NewsItem)item);
    }

    protected void bindItem(final ShortVideoViewHolder holder, final int position, final NewsItem item) {
        holder.bind(item, position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener has been set.
                if (listener != null) {
                    listener.onClick(item, position);
                }
            }
        });
    }

    @Override
    public void addItems(List list) {
        // An empty adapter takes the whole batch at once with one full notify. A non-empty
        // adapter, or an empty batch, goes to the parent's addItems.
        if (getCount() == 0 && CollectionUtils.isNotEmpty(list)) {
            items.addAll(list);
            notifyChanged();
        } else {
            super.addItems(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void addItemsFirst(List list) {
        // An empty batch returns early and leaves the items unchanged without notifying.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (getCount() > 0) {
            getItems().addAll(0, list);
        } else {
            getItems().addAll(list);
        }
        // A full notify is used because positions shift for every existing item after a prepend.
        notifyChanged();
    }
}

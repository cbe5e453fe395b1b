/*
 * Puts one header row, built from the NewsMedia given at construction, in front of the news rows
 * of NewsListAdapter. Position 0 reports view type 14, which createNewsHolder turns into a
 * SubscribeMediaHolder from the subscribe_list_header layout. Every other row is created by the
 * parent with subscribe-only mode on. Counts and item lookups add or subtract headerCount, so
 * adapter positions stay one ahead of parent item indexes.
 */
package com.belvalin.mvp.ui.subscribe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.subscribe.SubscribeMediaHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.R;

public class MediaHeaderAdapter extends NewsListAdapter {

    /**
     * Starts at 1 and is never changed here; getItemCount, getHeaderCount and getItemAfterHeader
     * all use it as the offset between adapter positions and parent item indexes.
     */
    private int headerCount = 1;
    private final NewsMedia media;

    public MediaHeaderAdapter(NewsMedia media) {
        this.media = media;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + headerCount;
    }

    @Override
    public NewsItemViewHolder createNewsHolder(ViewGroup parent, int viewType) {
        if (viewType == 14) {
            View view = inflateItemView(parent, R.layout.subscribe_list_header);
            return new SubscribeMediaHolder(view, media);
        }

        NewsItemViewHolder holder = super.createNewsHolder(parent, viewType);
        holder.setSubscribeOnlyMode(true);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 14 : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    //Number of header rows before the news items
    @Override
    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Rows in the same positions getItem uses: the header, then the news items.
     */
    @Override
    public int getCount() {
        return getItemCount();
    }

    public NewsItem getItemAfterHeader(int position) {
        // Header positions give null. For example, position 3 with headerCount 1 reads parent item
        // 2.
        return position < headerCount ? null : super.getItem(position - headerCount);
    }

    @Override
    public NewsItem getItem(int position) {
        return getItemAfterHeader(position);
    }
}

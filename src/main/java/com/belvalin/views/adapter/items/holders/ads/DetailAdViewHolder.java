package com.belvalin.views.adapter.items.holders.ads;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.ad.FbAdViewHolder;
import com.belvalin.beans.NewsItem;

/**
 * The Facebook ad row of the detail page, bound like the feed's Facebook rows.
 */
public class DetailAdViewHolder extends FbAdViewHolder {

    public DetailAdViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position, NewsItem item) {
        bindItem(position, item);
    }
}

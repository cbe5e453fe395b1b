/*
 * Row holder for the list's end marker: it keeps the base news-row binding but turns off the base
 * holder's tap and long-press handling, so the marker ignores both.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.view.View;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;

public class FooterViewHolder extends NewsItemViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onItemClicked(NewsItem data, OnItemClickListener<NewsItem> listener) {
        // do nothing
    }

    @Override
    protected void setupLongClick(View itemView) {
        // do nothing
    }
}

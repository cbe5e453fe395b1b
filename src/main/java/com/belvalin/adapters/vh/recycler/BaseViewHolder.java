package com.belvalin.adapters.vh.recycler;

import android.view.View;

import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.belvalin.beans.NewsItem;

/**
 * This is the shared base that fixes the bound item type to NewsItem for all news holders.
 */
public class BaseViewHolder extends ItemViewHolder<NewsItem> {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

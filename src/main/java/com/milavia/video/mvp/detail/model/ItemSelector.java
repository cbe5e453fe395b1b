/*
 * Holds an item, its holder and its position as public fields; select rebinds that holder only
 * when the given item equals the stored one.
 */
package com.milavia.video.mvp.detail.model;

import com.milavia.video.mvp.detail.holder.BaseNewsViewHolder;
import com.belvalin.beans.NewsItem;

public class ItemSelector {
    public int flag;
    public NewsItem item;
    public BaseNewsViewHolder listener;
    public int position;
    public int index;

    public void select(NewsItem newsItem) {
        if (listener != null && item != null) {
            if (newsItem != null && item.equals(newsItem)) {
                listener.bindNews(item, position);
            }
        }
    }
}

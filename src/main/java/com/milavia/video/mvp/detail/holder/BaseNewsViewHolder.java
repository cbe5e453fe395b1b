/*
 * Base holder for news items: bind(Object) casts its data to NewsItem and passes it to bindItem,
 * which stores the item and position in protected fields and then calls the superclass bind;
 * subclasses must supply bindNews.
 */
package com.milavia.video.mvp.detail.holder;

import android.view.View;

import com.brivotec.utils.adapter.holder.BaseViewHolder;
import com.belvalin.beans.NewsItem;

public abstract class BaseNewsViewHolder extends BaseViewHolder {
    protected int position;
    protected NewsItem newsItem;

    public void onSelected(NewsItem newsItem) {
    }

    public abstract void bindNews(NewsItem newsItem, int position);

    public BaseNewsViewHolder(View itemView) {
        super(itemView);
        // The holder is stored as the view's tag; VideoViewHolder.bindItem later replaces this tag
        // with the video url.
        itemView.setTag(this);
    }

    public void bindItem(NewsItem newsItem, int position) {
        this.newsItem = newsItem;
        this.position = position;
        super.bind(newsItem, position);
    }

    @Override
    public void bind(Object data, int position) {
        bindItem((NewsItem) data, position);
    }
}

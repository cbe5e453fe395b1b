package com.belvalin.adapters.vh.recycler.news.video.holder;

import android.view.View;

import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.beans.NewsItem;

/**
 * A class used to represent <b>List View</b> of Youtube playback
 */
public class ListVideoViewHolder extends YoutubeVideoViewHolder {

    public ListVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new VideoActionBar(itemView);
    }

    @Override
    public void bindItem(int position, NewsItem news) {
        // setTitleRead runs after the parent's binding, so its read state is the one shown.
        super.bindItem(position, news);
        setTitleRead(news.read);
    }

    @Override
    protected int getPlayerType() {
        return 6;
    }

    @Override
    public void onViewAttached(View view, int viewType) {
    }
}

/*
 * Supplies the YouTube video layout and chooses the holder class for two video slots of the news
 * list: the for-you alt slot gets AutoPlayVideoViewHolder, and the video alt slot gets
 * YoutubeVideoViewHolder.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.view.View;

import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.R;

public class YoutubeViewHolderFactory extends NewsViewFactory {
    @Override
    protected int getVideoYoutubeLayout() {
        return R.layout.news_item_video_youtube;
    }

    @Override
    protected BaseVideoViewHolder createForYouAltHolder(View itemView) {
        return createAutoPlayViewHolder(itemView);
    }

    @Override
    protected BaseVideoViewHolder createVideoAltHolder(View itemView) {
        return createYoutubeViewHolder(itemView);
    }

    protected VideoViewHolder createYoutubeViewHolder(View v) {
        return new YoutubeVideoViewHolder(v);
    }

    protected VideoViewHolder createAutoPlayViewHolder(View v) {
        return new AutoPlayVideoViewHolder(v);
    }
}

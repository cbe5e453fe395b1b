/*
 * News list adapter for video items. The no-argument constructor uses a YoutubeViewHolderFactory,
 * and the other constructor accepts any NewsViewFactory.
 */
package com.belvalin.adapters.vh.recycler.news.video.autoplay;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeViewHolderFactory;

public class VideoViewHolderAdapter extends NewsListAdapter {

    public VideoViewHolderAdapter() {
        this(new YoutubeViewHolderFactory());
    }

    public VideoViewHolderAdapter(NewsViewFactory factory) {
        super(factory);
    }
}

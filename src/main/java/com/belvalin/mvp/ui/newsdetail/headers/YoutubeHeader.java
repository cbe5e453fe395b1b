/*
 * Detail header that builds its title and media views when bound to a news item, then hides the
 * media header and keeps only the title once content is ready. It reports a fixed article-area
 * height of 1.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;

import com.belvalin.beans.NewsItem;

public class YoutubeHeader extends DetailHeaderView {

    public YoutubeHeader(Context context) {
        super(context);
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);
        addTitleAndMedia();
        addHeaderViews();
    }

    public void addAdHeader() {
    }

    @Override
    public int getArticleAreaHeight() {
        return 1;
    }

    public float getPlayPercent() {
        return 1f;
    }

    @Override
    public void onContentReady() {
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(VISIBLE);
    }
}

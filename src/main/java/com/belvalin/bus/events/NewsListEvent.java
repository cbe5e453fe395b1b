package com.belvalin.bus.events;

import com.belvalin.beans.NewsItem;

/**
 * An event about the news list: 1 play a video in the floating player (with its item, position
 * and cover), 2 close that player, 3 a news id from a web page, 4 a video holder was attached,
 * 5 the screen went off, 6 an item's cached video is gone, 7 auto-play state changed.
 */
public class NewsListEvent {
    public int type;
    public NewsItem newsItem;
    public int position;
    public String newsId;
    public String coverUrl;

    public NewsListEvent(int type) {
        this.type = type;
    }

    public NewsListEvent(int type, NewsItem newsItem, int position) {
        this.type = type;
        this.newsItem = newsItem;
        this.position = position;
    }
}

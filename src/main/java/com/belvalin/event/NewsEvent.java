package com.belvalin.event;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

/**
 * Something happened to an article, named by its url: its comments or reactions changed (type 6
 * a comment was posted, 12 an emoji was sent) or it was opened.
 */
public class NewsEvent {
    public String url;
    public NewsItem newsItem;
    public int type;

    public NewsEvent(String url) {
        this.url = url;
    }

    public NewsEvent(NewsItem newsItem) {
        this.newsItem = newsItem;
        this.url = newsItem != null ? newsItem.url : null;
    }

    public static NewsEvent create(NewsItem newsItem, int type) {
        NewsEvent event = new NewsEvent(newsItem);
        event.type = type;
        return event;
    }

    public static NewsEvent of(NewsItem newsItem) {
        return new NewsEvent(newsItem);
    }

    /**
     * True when the event names an article url.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}

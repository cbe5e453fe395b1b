package com.belvalin.bus.events;

import com.belvalin.beans.NewsItem;

/**
 * Playback and comment state around a news item: state 2 means another page takes over, so
 * players pause; state 1 comes from a video holder with its item.
 */
public class CommentStateEvent {
    public NewsItem newsItem;
    public int state;

    public CommentStateEvent(int state) {
        this.state = state;
    }

    public CommentStateEvent(NewsItem newsItem, int state) {
        this.newsItem = newsItem;
        this.state = state;
    }
}

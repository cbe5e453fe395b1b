package com.belvalin.bus.events;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;

/**
 * A change to one news item, posted so every list and page showing it can follow. type tells the
 * change (1 reported, 2/3 liked/unliked, 4/5 saved/unsaved, 6 commented, ...); position is the
 * item's place in the list it was changed from. A sticky event of type 0 hands an item to the
 * page opening it.
 */
public class NewsUpdateEvent {
    public NewsItem newsItem;
    public int type;
    public int position;
    /**
     * Hash code of the screen the change was made in, or 0.
     */
    public int contextHashCode;
    public DetailActionBarHost actionBar;
    /**
     * True when newsItem carries only the changed fields.
     */
    public boolean partial;

    public NewsUpdateEvent(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public static NewsUpdateEvent create(NewsItem newsItem, int type) {
        NewsUpdateEvent event = new NewsUpdateEvent(newsItem);
        event.type = type;
        return event;
    }

    public static NewsUpdateEvent ofType(NewsItem newsItem, int type) {
        return create(newsItem, type);
    }

    public static NewsUpdateEvent of(NewsItem newsItem) {
        return new NewsUpdateEvent(newsItem);
    }

    public boolean isPartial() {
        return partial;
    }
}

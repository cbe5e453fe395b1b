package com.belvalin.statistics.render;

import com.belvalin.beans.NewsItem;

/**
 * One impression of a news item in a list. Two impressions are equal when they show the same
 * item url, whatever the position.
 */
public class RenderItem {

    /**
     * Event type of a list impression.
     */
    public static final String TYPE_SHOW = "show";

    public final NewsItem newsItem;
    public final int position;
    /**
     * True for impressions read back from the render_key table.
     */
    public final boolean restored;
    private final String renderType;

    private RenderItem(NewsItem newsItem, int position, boolean restored, String renderType) {
        this.newsItem = newsItem;
        this.position = position;
        this.restored = restored;
        this.renderType = renderType;
    }

    public static RenderItem create(NewsItem newsItem, int position, boolean restored) {
        return new RenderItem(newsItem, position, restored, TYPE_SHOW);
    }

    /**
     * An impression stored earlier with its render type.
     */
    public static RenderItem create(NewsItem newsItem, int position, String renderType) {
        return new RenderItem(newsItem, position, true, renderType);
    }

    public String getRenderType() {
        return renderType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RenderItem other = (RenderItem) o;
        String url = newsItem != null ? newsItem.url : null;
        String otherUrl = other.newsItem != null ? other.newsItem.url : null;
        return url != null ? url.equals(otherUrl) : otherUrl == null;
    }

    @Override
    public int hashCode() {
        return newsItem != null && newsItem.url != null ? newsItem.url.hashCode() : 0;
    }
}

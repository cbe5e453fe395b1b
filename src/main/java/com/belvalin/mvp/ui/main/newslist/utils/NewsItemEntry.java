/*
 * Pairs a news item with its read record and source label, with equality and hash based only on
 * the item's URL.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;

public class NewsItemEntry {
    private NewsItem item;
    private String source = "";
    NewsReadRecord readRecord;

    public NewsItemEntry(NewsItem item, NewsReadRecord readRecord, String source) {
        this.item = item;
        this.source = source;
        this.readRecord = readRecord;
    }

    public NewsItem getItem() {
        return item;
    }

    public NewsReadRecord getReadRecord() {
        return readRecord;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        NewsItemEntry that = (NewsItemEntry) object;
        // Entries with the same item URL are equal even when their source or read record differ,
        // so a hash set keeps one entry per URL. Two entries without an item are equal and both
        // hash to 0.
        return item != null ? item.url.equals(that.item.url) : that.item == null;
    }

    @Override
    public int hashCode() {
        return item != null ? item.url.hashCode() : 0;
    }
}

/*
 * Records read news items in the "readed_news" table. It stores selected NewsItem fields and two
 * extras values per row, and restores them in the same column order.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.simple.database.dao.BaseDao;

public class ReadedNewsDao extends BaseDao<NewsItem> {
    public ReadedNewsDao() {
        super("readed_news");
    }

    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = NewsItem.create();

        item.url = cursor.getString(0);
        item.type = cursor.getInt(1);
        item.contentType = cursor.getString(2);
        item.videoTitle = cursor.getString(3);

        // news_source and action go back into extras, since fillContentValues takes them from
        // there.
        item.extras.putString("news_source", cursor.getString(4));
        item.extras.putString("action", cursor.getString(5));
        item.durationMs = cursor.getInt(6);
        item.source = cursor.getString(7);
        item.articleUrl = cursor.getString(8);

        return item;
    }

    @Override
    protected void fillContentValues(ContentValues values, NewsItem item) {
        values.put("nid", item.url);
        values.put("type", item.type);
        values.put("ntype", item.contentType);
        values.put("refresh_id", item.videoTitle);
        // Missing extras fall back to "main" for the source and to an empty string for the click
        // action.
        values.put("source", item.extras.getString("news_source", "main"));
        values.put("click_action", item.extras.getString("action", ""));
        values.put("load_ts", item.durationMs);
        values.put("cate", item.source);
        values.put("ext_params", item.articleUrl);
    }

    @Override
    protected NewsItem fromCursor(Cursor cursor) {
        return readNewsItem(cursor);
    }
}

/*
 * Maps NewsMedia objects to the "medias" table. Each field is written to a column and read back by
 * position in the same order.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsMedia;
import com.simple.database.dao.BaseDao;

public class MediaDao extends BaseDao<NewsMedia> {
    public MediaDao() {
        super("medias");
    }

    protected NewsMedia readNewsMedia(Cursor cursor) {
        NewsMedia media = new NewsMedia();
        // Positions 0 to 9 follow the column order id, name, title, m_desc, avatar, subscribed,
        // site_url, punblish_time, article_title, unread_count.
        media.id = cursor.getString(0);
        media.name = cursor.getString(1);
        media.title = cursor.getString(2);
        media.description = cursor.getString(3);
        media.iconUrl = cursor.getString(4);
        media.subscribed = cursor.getInt(5) == 1;
        media.key = cursor.getString(6);
        media.updateTime = cursor.getString(7);
        media.articleTitle = cursor.getString(8);
        media.followerCount = cursor.getInt(9);

        return media;
    }

    @Override
    protected void fillContentValues(ContentValues values, NewsMedia media) {
        values.put("id", media.id);
        values.put("name", media.name);
        values.put("title", media.title);
        values.put("m_desc", media.description);
        values.put("avatar", media.iconUrl);
        // subscribed is stored as 1 or 0, and on read only 1 becomes true.
        values.put("subscribed", media.subscribed? 1: 0);
        values.put("site_url", media.key);
        values.put("punblish_time", media.updateTime);
        values.put("article_title", media.articleTitle);
        values.put("unread_count", media.followerCount);
    }

    @Override
    protected NewsMedia fromCursor(Cursor cursor) {
        return readNewsMedia(cursor);
    }
}

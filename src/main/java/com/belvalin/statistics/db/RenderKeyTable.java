/*
 * Persists rendered news items in the "render_key" table so they can be read back. fillValues
 * writes the url, render type, source and sourceLabel, and readRenderItem rebuilds a minimal
 * NewsItem from those four columns.
 */
package com.belvalin.statistics.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.render.RenderItem;
import com.simple.database.dao.BaseDao;

public class RenderKeyTable extends BaseDao {

    public RenderKeyTable() {
        super("render_key");
    }

    protected void fillValues(ContentValues cv, RenderItem entity) {
        NewsItem newsInfo = entity.newsItem;
        cv.put("nid", newsInfo.url);
        cv.put("render_type", entity.getRenderType());
        cv.put("category", newsInfo.source);
        cv.put("news_r_time", newsInfo.sourceLabel);
    }

    @Override
    protected void fillContentValues(ContentValues cv, Object object) {
        fillValues(cv, (RenderItem) object);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readRenderItem(cursor);
    }

    protected RenderItem readRenderItem(Cursor cursor) {
        NewsItem newsInfo = NewsItem.create();
        // Reads by index in nid, render_type, category, news_r_time order, matching fillValues;
        // the position is not stored, so rebuilt items get 0.
        newsInfo.url = cursor.getString(0);
        newsInfo.source = cursor.getString(2);
        newsInfo.sourceLabel = cursor.getString(3);

        return RenderItem.create(newsInfo,
                0,
                cursor.getString(1));
    }
}

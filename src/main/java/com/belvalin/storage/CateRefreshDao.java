/*
 * Maps CateRefresh objects to rows of the "cate_refresh" table through BaseDao, storing the last
 * refresh time for each language and category name.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.CateRefresh;
import com.simple.database.dao.BaseDao;

public class CateRefreshDao extends BaseDao<CateRefresh> {
    public CateRefreshDao() {
        super("cate_refresh");
    }

    /**
     * Reads columns by position, so the table's column order must be lang, cate_name,
     * last_refresh, matching the keys that fillContentValues writes.
     */
    protected CateRefresh readCateRefresh(Cursor cursor) {
        CateRefresh cateRefresh = new CateRefresh();
        cateRefresh.lang = cursor.getString(0);
        cateRefresh.cateName = cursor.getString(1);
        cateRefresh.lastRefresh = cursor.getLong(2);

        return cateRefresh;
    }

    @Override
    protected void fillContentValues(ContentValues values, CateRefresh item) {
        values.put("lang", item.lang);
        values.put("cate_name", item.cateName);
        values.put("last_refresh", item.lastRefresh);
    }

    @Override
    protected CateRefresh fromCursor(Cursor cursor) {
        return readCateRefresh(cursor);
    }
}

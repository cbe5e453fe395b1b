/*
 * Stores read push news in the "readed_push_news" table. It writes four PushNewsItem fields to the
 * columns news_id, push_id, push_type and push_action, and reads them back in that order.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.push.PushNewsItem;
import com.simple.database.dao.BaseDao;

public class ReadedPushDao extends BaseDao<PushNewsItem> {
    public ReadedPushDao() {
        super("readed_push_news");
    }

    protected PushNewsItem readPushNewsItem(Cursor cursor) {
        // Columns map back by position to the same fields that fillContentValues writes, so both
        // orders must stay aligned.
        PushNewsItem item = PushNewsItem.newInstance();
        item.imageUrl = cursor.getString(0);
        item.subtitle = cursor.getString(1);
        item.pushType = cursor.getString(2);
        item.pushAction = cursor.getString(3);
        return item;
    }

    @Override
    protected void fillContentValues(ContentValues values, PushNewsItem item) {
        values.put("news_id", item.imageUrl);
        values.put("push_id", item.subtitle);
        values.put("push_type", item.pushType);
        values.put("push_action", item.pushAction);
    }

    @Override
    protected PushNewsItem fromCursor(Cursor cursor) {
        return readPushNewsItem(cursor);
    }
}

/*
 * Stores ChannelItem entries in the "channels" table via BaseDao, converting between item fields
 * and columns.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.ChannelItem;
import com.simple.database.dao.BaseDao;

public class ChannelDao extends BaseDao<ChannelItem> {

    public ChannelDao() {
        super("channels");

        // Turns on BaseDao's distinct flag for this table.
        setDistinct(true);

    }

    protected ChannelItem readChannelItem(Cursor cursor) {
        ChannelItem item = new ChannelItem();

        // Columns are read by position in the order id, name, order_id, selected, keyword.
        item.id = cursor.getString(0);
        item.name = cursor.getString(1);
        item.order = cursor.getInt(2);
        item.selected = cursor.getInt(3) == 1;
        item.category = cursor.getString(4);

        return item;
    }

    @Override
    protected void fillContentValues(ContentValues values, ChannelItem item) {
        values.put("id", item.id);
        values.put("name", item.name);
        values.put("order_id", item.order);
        // The boolean is stored as 1 or 0; on read, any value other than 1 becomes false.
        values.put("selected", item.selected? 1 : 0);
        values.put("keyword", item.category);
    }

    @Override
    protected ChannelItem fromCursor(Cursor cursor) {
        return readChannelItem(cursor);
    }
}

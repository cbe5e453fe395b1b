/*
 * Stores news items in the "news_in_24" table, keeping each item's raw JSON text. On read, it
 * rebuilds the basic item fields from that JSON through NewsItemBinder.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemBinder;
import com.simple.database.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class News24Dao extends BaseDao<NewsItem> {
    public News24Dao() {
        super("news_in_24");
    }

    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = NewsItem.create();
        item.url = cursor.getString(0);
        item.read = cursor.getInt(1) == 1;
        String json = cursor.getString(2);
        JSONObject jsonObject = null;
        // Empty text, or JSON that fails to parse, leaves payloadJson untouched and binds no
        // fields. On a parse failure the stack trace is printed.
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null) {
            item.payloadJson = jsonObject;
            NewsItemBinder.bindBasicFields(item, jsonObject);
        }
        item.hasVideo = cursor.getInt(3) == 1;

        return item;
    }

    @Override
    protected void fillContentValues(ContentValues values, NewsItem item) {
        values.put("id", item.url);
        values.put("is_read", item.read? 1: 0);
        // A null payload is written as an empty string, which reads back as no JSON.
        values.put("raw_json", item.payloadJson != null?
                item.payloadJson.toString(): "");
        // hasVideo is stored in load_on_screen as 1 or 0, and only 1 reads back as true.
        values.put("load_on_screen", item.hasVideo ? 1 : 0);
    }

    @Override
    protected NewsItem fromCursor(Cursor cursor) {
        return readNewsItem(cursor);
    }
}

/*
 * Keeps JSON drafts in the "fav_draft" table, keyed by the JSON's "article_id" and storing the
 * whole object as text.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;

import org.json.JSONObject;

public class FavDraftDao extends BaseDao<JSONObject> {
    public FavDraftDao() {
        super("fav_draft");
    }

    protected JSONObject readJson(Cursor cursor) {
        // Column 1 holds the body text. Text that fails to parse yields a null result after the
        // stack trace is printed.
        String jsonText = cursor.getString(1);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void fillContentValues(ContentValues values, JSONObject json) {
        // optString writes an empty string when "article_id" is missing.
        values.put("news_id", json.optString("article_id"));
        values.put("body", json.toString());
    }

    @Override
    protected JSONObject fromCursor(Cursor cursor) {
        return readJson(cursor);
    }
}

/*
 * Saves related-news records for each news id in the "related_news" table as JSON text, and can
 * delete all related rows of one news id.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.DataRecord;
import com.simple.database.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedNewsDao extends BaseDao<DataRecord> {
    public RelatedNewsDao() {
        super("related_news");
    }

    protected DataRecord readDataRecord(Cursor cursor) {
        DataRecord dataRecord = null;
        try {
            // Only column 0 (nid) and column 2 (json_text) are read. Text that is not valid JSON
            // gives a null record after the stack trace is printed.
            dataRecord = new DataRecord(cursor.getString(0), new JSONObject(cursor.getString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataRecord;
    }

    @Override
    protected void fillContentValues(ContentValues values, DataRecord dataRecord) {
        values.put("nid", dataRecord.key);
        values.put("related_id", dataRecord.getId());
        values.put("json_text", dataRecord.toJsonString());
    }

    public void deleteByNewsId(String nid) {
        // An empty or null id is ignored, so no delete runs.
        if( !TextUtils.isEmpty(nid) ){
            delete("nid=?", new String[]{ nid });
        }
    }

    @Override
    protected DataRecord fromCursor(Cursor cursor) {
        return readDataRecord(cursor);
    }
}

/*
 * Tracks cached paths with a timestamp in the "gif_cache" table and finds the entries whose
 * timestamp has passed.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.TimedText;
import com.simple.database.dao.BaseDao;

import java.util.List;

public class GifCacheDao extends BaseDao<TimedText> {
    public GifCacheDao() {
        super("gif_cache");
    }

    protected TimedText readTimedText(Cursor cursor) {
        TimedText timedText = new TimedText();
        timedText.text = cursor.getString(0);
        timedText.timestamp = cursor.getLong(1);

        return timedText;
    }

    public List<TimedText> findExpired(long now) {
        // An entry is expired when its ts is at or before now, or is zero or below. For example,
        // now=1000 matches rows with ts 0, 500 and 1000, but not 1500.
        return queryList("ts <= ? or ts <= 0", new String[]{String.valueOf(now)});
    }

    @Override
    protected void fillContentValues(ContentValues values, TimedText timedText) {
        values.put("path", timedText.text);
        // A negative timestamp is replaced with the current time when written. Zero is kept, so
        // such a row always counts as expired.
        values.put("ts",
                timedText.timestamp < 0 ? System.currentTimeMillis(): timedText.timestamp);
    }

    @Override
    protected TimedText fromCursor(Cursor cursor) {
        return readTimedText(cursor);
    }
}

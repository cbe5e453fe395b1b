/*
 * Stores bare string ids in the downloaded_video_record table. Each value is written to the nid
 * column and read back from the cursor's first column, so any query used here must return nid
 * first.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;

public class DownloadedVideoDao extends BaseDao<String> {
  public DownloadedVideoDao() {
    super("downloaded_video_record");
  }

  @Override
  protected void fillContentValues(ContentValues values, String value) {
    fillNid(values, value);
  }

  protected void fillNid(ContentValues values, String value) {
    values.put("nid", value);
  }

  @Override
  protected String fromCursor(Cursor cursor) {
    return readNid(cursor);
  }

  protected String readNid(Cursor cursor) {
    return cursor.getString(0);
  }
}

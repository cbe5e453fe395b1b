/*
 * Stores one JSON detail per news URL in news_detail, keyed by news_id. NewsCache writes it while
 * reading rows, and callers read or remove it by the item's URL.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.simple.database.dao.BaseDao;

public class NewsDetailCache extends BaseDao<JsonPayload>
{
  public NewsDetailCache()
  {
    super("news_detail");
  }
  
  @Override
  protected void fillContentValues(ContentValues values, JsonPayload payload) {
    values.put("news_id", payload.key);
    values.put("raw_json", payload.getData().toString());
  }
  
  public void deleteDetail(NewsItem news) {
    if (news != null) {
      delete("news_id=?", new String[] { news.url });
    }
  }
  
  @Override
  protected boolean isNullEntity(JsonPayload payload) {
    // Payloads without a key count as null, on top of the base check.
    return (super.isNullEntity(payload)) || (TextUtils.isEmpty(payload.key));
  }
  
  public JsonPayload findDetail(NewsItem news) {
    if ((news != null) && (!TextUtils.isEmpty(news.url))) {
      return queryOne("news_id=?", new String[] { news.url });
    }
    return null;
  }
  
  /**
   * Null or keyless payloads are dropped; otherwise the row matching the key is written through
   * the base update.
   */
  public void saveDetail(JsonPayload payload) {
    if ((payload == null) || (TextUtils.isEmpty(payload.key))) {
      return;
    }
    update(payload, "news_id=?", new String[] { payload.key });
  }
  
  @Override
  protected JsonPayload fromCursor(Cursor cursor) {
    return new JsonPayload(cursor.getString(0), cursor.getString(1));
  }
}

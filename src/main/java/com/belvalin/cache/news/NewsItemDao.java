/*
 * Maps NewsItem objects to and from rows of the qc_news table, and flags rows as read offline or
 * not. fillContentValues writes item fields into named columns, often under column names that
 * don't match the field. cursorToItem reads them back by fixed column position, so the two methods
 * and the table's column order must stay in step. Inserts skip items that NewsItemTypes treats as
 * media. The offline-read helpers find rows by g_index, which holds the item's sortTime.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.beans.NewsMedia;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemDao extends BaseNewsCache {
  public NewsItemDao() {
    super("qc_news");
  }

  @Override
  protected void fillContentValues(ContentValues values, NewsItem value) {
    // Columns are not named after fields (summary goes to time, subtitle to source, channelName to
    // origin_url). cursorToItem reads these values back by position, so a change here needs the
    // matching index change there.
    values.put("id", value.url);
    values.put("title", value.title);
    values.put("time", value.summary);
    values.put("source", value.subtitle);
    values.put("origin_url", value.channelName);
    values.put("is_read", value.read ? 1 : 0);
    values.put("category", value.source);
    values.put("seq_id", value.category);
    values.put("fav_id", value.userGroup);
    values.put("type", value.getType());
    values.put("is_offline_content", value.tabVideo ? 1 : 0);
    values.put("like_count", value.style);
    values.put("video_url", value.tag);
    values.put("type_str", value.contentType);
    values.put("share_url", value.detailText);
    values.put("is_hot", value.muted ? 1 : 0);
    values.put("is_trending", value.fromMiniVideo ? 1 : 0);
    values.put("raw_json", "");
    values.put("news_group", value.sortWeight);
    values.put("comment_count", value.version);
    values.put("g_index", value.sortTime);
    values.put("show_origin", value.pinned ? 1 : 0);
    // selected is stored through NewsMedia.encodeBoolean rather than as 1/0 like the other flags,
    // and is read back with decodeBoolean.
    values.put("m_subscribed", NewsMedia.encodeBoolean(value.selected));
    values.put("site_url", value.getMedia().key);
    values.put("refresh_time", value.sourceLabel);
    values.put("m_id", value.getMedia().id);
    values.put("m_avatar", value.getMedia().iconUrl);
    values.put("is_offline_show", value.inFeed ? 1 : 0);
    values.put("category_label", value.listId);
    values.put("refresh_id", value.videoTitle);
    // read is written to both is_read and is_readed. cursorToItem sets read from column 6 and then
    // again from column 31, so the later column decides the value.
    values.put("is_readed", value.read ? 1 : 0);
    values.put("ad_type", value.imgSource);
    values.put("is_share", value.starred ? 1 : 0);
    values.put("is_comment", value.followed ? 1 : 0);
    values.put("ext_params", value.articleUrl);
    values.put("is_hctr", value.adFlag ? 1 : 0);
    // JSON fields are stored as their string form, or as an empty string when null. On read, empty
    // yields no sourceJson and an empty payloadJson.
    values.put("video_source", value.sourceJson != null ? value.sourceJson.toString() : "");
    values.put("show_trending", value.isTop ? 1 : 0);
    values.put("show_quick_view_btn", value.isHot ? 1 : 0);
    values.put("show_summary", value.isNew ? 1 : 0);
    values.put("load_ad", value.isFeatured ? 1 : 0);
    values.put("is_mp", value.seen ? 1 : 0);
    values.put("has_commented", value.clicked ? 1 : 0);
    values.put("extra_json", value.payloadJson != null ? value.payloadJson.toString() : "");
    values.put("liked", value.collected ? 1 : 0);
    values.put("has_video", value.cached ? 1 : 0);
  }

  @Override
  public void insert(NewsItem item) {
    // Items that NewsItemTypes classifies as media are dropped and never reach the table.
    if (NewsItemTypes.isMediaType(item)) return;
    super.insert(item);
  }

  @Override
  protected NewsItem fromCursor(Cursor cursor) {
    return cursorToItem(cursor);
  }

  /**
   * Casts without checking, so any object that is not a NewsItem throws ClassCastException before
   * anything is inserted.
   */
  public void saveObject(Object object) {
    insert((NewsItem) object);
  }

  /**
   * Sets is_qc_offline_read to 0 with one update per item, matching g_index to the item's
   * sortTime. The try wraps the whole loop, so the first failure is printed and the remaining
   * items are not updated.
   */
  public void resetOfflineRead(List<NewsItem> itemsRead) {
    try {
      for (int i = 0; i < itemsRead.size(); i++) {
        ContentValues values = new ContentValues();
        values.put("is_qc_offline_read", 0);
        // sortTime + "" builds the string argument for the placeholder. For example, sortTime 1520
        // updates every row whose g_index is 1520.
        writableDb.update("qc_news", values, "g_index=?", new String[]{
            itemsRead.get(i).sortTime + ""
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads by fixed column index, not by name, so the cursor must carry the table's full column
   * list in table order. Indexes 2, 22, 32, 34 and 37 to 42 are never read.
   */
  protected NewsItem cursorToItem(Cursor c) {
    NewsItem item = NewsItem.create();
    item.url = c.getString(0);
    item.title = c.getString(1);
    item.summary = c.getString(3);
    item.subtitle = c.getString(4);
    item.channelName = c.getString(5);
    item.read = c.getInt(6) == 1;
    item.source = c.getString(7);
    item.category = c.getString(8);
    item.userGroup = c.getString(9);
    item.type = c.getInt(10);
    item.tabVideo = c.getInt(11) == 1;
    item.style = c.getInt(12);
    item.tag = c.getString(13);
    item.contentType = c.getString(14);
    item.detailText = c.getString(15);
    item.muted = c.getInt(16) == 1;
    item.fromMiniVideo = c.getInt(17) == 1;
    // Column 18 holds image JSON. An empty value gives an empty object, while a parse error leaves
    // imgjson null, and that null is still passed to fillImages.
    String images = c.getString(18);
    JSONObject imgjson = null;
    try {
      imgjson = TextUtils.isEmpty(images) ? new JSONObject() : new JSONObject(images);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    item.sortWeight = c.getInt(19);
    item.version = c.getInt(20);
    item.sortTime = c.getInt(21);
    item.selected = NewsMedia.decodeBoolean(c.getInt(23));
    // A fresh NewsMedia is built from columns 24, 26 and 27, then attached with setMedia.
    NewsMedia media = new NewsMedia();
    media.key = c.getString(24);
    item.sourceLabel = c.getString(25);
    media.id = c.getString(26);
    media.iconUrl = c.getString(27);
    item.setMedia(media);
    item.inFeed = c.getInt(28) == 1;
    item.listId = c.getString(29);
    item.videoTitle = c.getString(30);
    item.read = c.getInt(31) == 1;
    item.imgSource = c.getString(33);
    item.starred = c.getInt(35) == 1;
    item.followed = c.getInt(36) == 1;
    item.articleUrl = c.getString(43);
    item.adFlag = c.getInt(44) == 1;
    // sourceJson is left unset when the column is empty or does not parse.
    String sourcejson = c.getString(45);
    if (!TextUtils.isEmpty(sourcejson)) {
      try {
        item.sourceJson = new JSONObject(sourcejson);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    item.isTop = c.getInt(46) == 1;
    item.isHot = c.getInt(47) == 1;
    item.isNew = c.getInt(48) == 1;
    item.isFeatured = c.getInt(49) == 1;

    item.seen = c.getInt(50) == 1;
    item.clicked = c.getInt(51) == 1;
    String extrajson = c.getString(52);
    try {
      // On a parse error, payloadJson keeps whatever value NewsItem.create gave it.
      item.payloadJson = TextUtils.isEmpty(extrajson) ? new JSONObject() : new JSONObject(extrajson);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // fillImages runs only after every column is read. type is then replaced by whatever getType
    // returns, overriding the value read from column 10.
    fillImages(item, imgjson);
    item.type = item.getType();
    // collected treats any positive value as true, while the other flags require exactly 1.
    item.collected = c.getInt(53) > 0;
    item.cached = c.getInt(54) == 1;
    return item;
  }

  /**
   * Sets is_qc_offline_read to 1 on rows whose g_index equals the item's sortTime. Errors are
   * printed and then ignored.
   */
  public void markOfflineRead(NewsItem item) {
    try {
      ContentValues values = new ContentValues();
      values.put("is_qc_offline_read", 1);
      writableDb.update("qc_news", values, "g_index=?", new String[]{
          item.sortTime + ""
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/*
 * Main news table access. Each NewsItem field is mapped to a column on write and read back by
 * column position, and side stores are kept in step: audio comments are saved on insert and update
 * and loaded on read when the stored count is positive, detail JSON is mirrored into the detail
 * table on read, and render keys are removed with the item. Conflicting inserts replace the row.
 * Category queries split ordinary items from offline ones using offline_label and is_offline_show,
 * and trimCache uses the FeedConfig page size to cut a category back to one page. Subclasses
 * narrow what gets stored through shouldSkip.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypeResolver;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.beans.NewsMedia;
import com.belvalin.config.FeedConfig;
import com.belvalin.news.parse.AudioCommentsBinder;
import com.belvalin.statistics.db.RenderKeyTable;
import com.belvalin.cache.comment.AudioCommentCache;
import com.belvalin.support.DebugLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCache
  extends BaseNewsCache
{
  private RenderKeyTable mediaCache = new RenderKeyTable();
  /**
   * Instance-level detail store, separate from the static one in the base class; fromCursor writes
   * into it.
   */
  private NewsDetailCache detailCache = new NewsDetailCache();
  
  /**
   * Consulted only for ads, to flag whether the item's video was downloaded.
   */
  private DownloadedVideoDao nidCache = new DownloadedVideoDao();
  
  private AudioCommentCache audioCommentCache = new AudioCommentCache();
  

  public NewsCache()
  {
    this("news");
  }
  
  public NewsCache(String tableName) {
    super(tableName);
    setConflictAlgorithm(SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  /**
   * Three-state encoding for nullable flags: null becomes -1, true 1 and false 0. toBoolean
   * reverses it, and any value other than -1 or 1 reads as false.
   */
  public static int toInt(Boolean value) {
    if (value == null)
      return -1;
    return value.booleanValue() ? 1 : 0;
  }
  
  public static Boolean toBoolean(int value) {
    if (value == -1)
      return null;
    return Boolean.valueOf(value == 1);
  }
  
  private void deleteTrimmedItems(String category, List<NewsItem> cachedNews) {
    for (int i = 0; i < cachedNews.size(); i++) {
      NewsItem news = cachedNews.get(i);
      // The first item is kept when its type is 35 or 43, and every other item is deleted.
      // Example: types [35, 1, 43] delete the 1 and the 43, while [1, 35] delete both.
      if ((i != 0) || ((news.type != 35) && (news.type != 43))) {
        deleteItem(news);
      }
    }
  }
  
  private void cacheAudioComments(NewsItem news) {
    if (CollectionUtils.isNotEmpty(news.comments)) {
      audioCommentCache.insertAll(news.comments);
    }
  }
  
  public List<NewsItem> getOfflineNews(String offlineLabel, int n)
  {
    // Offline items for the label that are not yet shown in the feed, ordered by group, then
    // g_index, then newest rowid, with at most n rows.
    return query("offline_label=? and length(offline_label) > 0 and is_offline_show=0", new String[] { offlineLabel }, "news_group, g_index,rowid desc", "0," + n);
  }
  
  public List<NewsItem> getCategoryNews(String channel, String limit)
  {
    // Items of the channel that are either not offline (empty label) or offline but flagged to
    // show, sorted by group descending and then by g_index.
    return query("(category=? and length(offline_label)=0) or (category=? and is_offline_show=?)", new String[] { channel, channel, "1" }, "news_group desc, g_index", limit);
  }
  
  @Override
  protected void fillContentValues(ContentValues values, NewsItem news)
  {
    values.put("id", news.url);
    values.put("title", news.title);
    values.put("time", news.summary);
    // The media category is used when it is not empty; otherwise the subtitle is stored.
    values.put("source", !TextUtils.isEmpty(news.getMedia().category) ? news.getMedia().category : news.subtitle);
    values.put("origin_url", news.channelName);
    values.put("is_read", Integer.valueOf(news.read ? 1 : 0));
    
    // Video-tab items get a prefix on their category, so they are kept apart from the same
    // category's normal items; fromCursor strips it again.
    values.put("category", VideoTabTags.addVideoTabPrefix(news.isFromTabVideo(), news.source));
    
    values.put("seq_id", news.category);
    values.put("fav_id", news.userGroup);
    values.put("type", Integer.valueOf(news.getType()));
    values.put("is_offline_content", Integer.valueOf(news.tabVideo ? 1 : 0));
    values.put("like_count", Integer.valueOf(news.style));
    values.put("video_url", news.tag);
    values.put("type_str", news.contentType);
    values.put("share_url", news.detailText);
    values.put("is_hot", Integer.valueOf(news.muted ? 1 : 0));
    values.put("is_trending", Integer.valueOf(news.fromMiniVideo ? 1 : 0));
    // fromCursor restores the detail from raw_json.
    values.put("raw_json", news.detailInfo != null ? news.getDetailJson().toString() : "");
    values.put("news_group", Integer.valueOf(news.sortWeight));
    values.put("comment_count", Integer.valueOf(news.version));
    values.put("g_index", Long.valueOf(news.sortTime));
    values.put("show_origin", Integer.valueOf(news.pinned ? 1 : 0));
    // The nullable selected flag uses the -1/0/1 encoding from toInt.
    values.put("m_subscribed", Integer.valueOf(toInt(news.selected)));
    values.put("site_url", news.getMedia().key);
    values.put("refresh_time", news.sourceLabel);
    values.put("m_id", news.getMedia().id);
    values.put("m_avatar", news.getMedia().iconUrl);
    values.put("is_offline_show", Integer.valueOf(news.inFeed ? 1 : 0));
    values.put("category_label", news.listId);
    values.put("refresh_id", news.videoTitle);
    values.put("is_readed", Integer.valueOf(news.read ? 1 : 0));
    values.put("ad_type", news.imgSource);
    values.put("offline_label", news.shareText);
    values.put("is_share", Integer.valueOf(news.starred ? 1 : 0));
    values.put("is_comment", Integer.valueOf(news.followed ? 1 : 0));
    values.put("attitude", news.refId);
    values.put("happy_count", Integer.valueOf(news.commentCount));
    values.put("angry_count", Integer.valueOf(news.shareCount));
    values.put("sad_count", Integer.valueOf(news.likeCount));
    values.put("shocked_count", Integer.valueOf(news.viewCount));
    values.put("video_duration", news.shareUrl);
    values.put("is_next_ad", Integer.valueOf(news.showInfo ? 1 : 0));
    values.put("ext_params", news.articleUrl);
    values.put("load_ts", Long.valueOf(news.durationMs));
    values.put("cgroup", news.videoPath);
    values.put("b_ad", Integer.valueOf(news.tagged ? 1 : 0));
    // Stored as an empty string when absent; on read, an empty value makes the source fall back to
    // the detail JSON.
    values.put("video_source", news.sourceJson != null ? news.sourceJson.toString() : "");
    values.put("show_trending", Integer.valueOf(news.isTop ? 1 : 0));
    values.put("show_quick_view_btn", Integer.valueOf(news.isHot ? 1 : 0));
    values.put("show_summary", Integer.valueOf(news.isNew ? 1 : 0));
    values.put("load_ad", Integer.valueOf(news.isFeatured ? 1 : 0));
    values.put("is_mp", Integer.valueOf(news.seen ? 1 : 0));
    values.put("has_commented", Integer.valueOf(news.clicked ? 1 : 0));
    // On read, an empty value becomes an empty JSONObject.
    values.put("extra_json", news.payloadJson != null ? news.payloadJson.toString() : "");
    values.put("shared_count", Integer.valueOf(news.layout));
    values.put("liked", Integer.valueOf(news.collected ? 1 : 0));
    values.put("show_beauty_mask", Integer.valueOf(news.showPlayer ? 1 : 0));
    values.put("has_video", Integer.valueOf(news.cached ? 1 : 0));
    values.put("audio_comment_count", Integer.valueOf(news.playCount));
  }
  
  @Override
  public void insert(NewsItem news)
  {
    // Items that shouldSkip flags are never stored, and their comments are not cached either.
    if (shouldSkip(news))
      return;
    super.insert(news);
    cacheAudioComments(news);
  }
  
  @Override
  public void update(NewsItem news, String whereClause, String[] whereArgs)
  {
    super.update(news, whereClause, whereArgs);
    // Comments live in their own table, so an update saves them again as well.
    cacheAudioComments(news);
  }
  
  public void trimCache(String category, boolean substract)
  {
    if (TextUtils.isEmpty(category))
      return;
    List<NewsItem> cachedNews = getCategoryNews(category, null);
    int itemCount = cachedNews.size();
    DebugLog.logError("", "### cache size : " + itemCount);
    // With fewer items than one page there is nothing to trim.
    if (itemCount < FeedConfig.getInstance().getPageSize()) {
      return;
    }
    // Example with page size 20 and 50 cached items: substract false gives [20, 50) and keeps the
    // first page, while true gives [0, 30) and keeps the last 20.
    int[] range = computeTrimRange(substract, itemCount);
    deleteTrimmedItems(category, cachedNews.subList(range[0], range[1]));
  }
  
  // Range [start, end) of cached items to drop; one page is kept at the end or at the start.
  public int[] computeTrimRange(boolean substract, int itemCount) {
    int pageSize = FeedConfig.getInstance().getPageSize();
    // An empty range [0, 0) results below one page.
    if (itemCount < pageSize) {
      return new int[] { 0, 0 };
    }
    int start = pageSize;
    int end = itemCount;
    if (substract) {
      start = 0;
      end -= pageSize;
    }
    return new int[] { start, end };
  }
  
  public List<NewsItem> getRecommendedNews() {
    // Up to ten unread items from the rec category.
    return query("category=? and is_readed=?", new String[] { "rec", "0" }, null, "10");
  }
  
  public List<NewsItem> getNewsByWhere(String category) {
    // First page of the category, using the same filter as getCategoryNews.
    return getCategoryNews(category, "0," + FeedConfig.getInstance().getPageSize());
  }
  
  @Override
  public void saveItemWithRelated(NewsItem news)
  {
    // Uses the same skip rule as insert, checked before the base class writes the item and its
    // related images.
    if (shouldSkip(news))
      return;
    super.saveItemWithRelated(news);
  }
  
  @Override
  protected NewsItem fromCursor(Cursor cursor) {
    // Columns are read by position, so these indices must follow the table's column order;
    // changing the schema or the projection shifts every read below.
    NewsItem news = NewsItem.create();
    news.url = cursor.getString(0);
    news.title = cursor.getString(1);
    news.summary = cursor.getString(3);
    news.subtitle = cursor.getString(4);
    news.channelName = cursor.getString(5);
    news.read = (cursor.getInt(6) == 1);
    news.source = VideoTabTags.stripVideoTabPrefix(cursor.getString(7));
    news.category = cursor.getString(8);
    news.userGroup = cursor.getString(9);
    news.type = cursor.getInt(10);
    news.tabVideo = (cursor.getInt(11) == 1);
    news.style = cursor.getInt(12);
    news.tag = cursor.getString(13);
    news.contentType = cursor.getString(14);
    news.detailText = cursor.getString(15);
    news.muted = (cursor.getInt(16) == 1);
    news.fromMiniVideo = (cursor.getInt(17) == 1);
    String jsonPayload = cursor.getString(18);
    
    JSONObject jsonObject = null;
    JsonPayload detail = null;
    try {
      // Unparsable JSON is logged and leaves the detail null. A parsed payload is attached to the
      // item and written to the detail table on every read.
      if (!TextUtils.isEmpty(jsonPayload)) {
        jsonObject = new JSONObject(jsonPayload);
      }
      if (jsonObject != null) {
        detail = new JsonPayload(news.url, jsonObject);
        news.detailInfo = detail;
        detailCache.saveDetail(detail);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // A missing title falls back to the detail payload's content.
    if ((TextUtils.isEmpty(news.title)) && (detail != null)) {
      news.title = detail.getContent();
    }
    
    news.sortWeight = cursor.getInt(19);
    news.version = cursor.getInt(20);
    news.sortTime = cursor.getInt(21);
    news.pinned = (cursor.getInt(22) == 1);
    
    news.selected = toBoolean(cursor.getInt(23));
    // Media is rebuilt from several columns; its category comes from the subtitle and its
    // subscribed state from the nullable selected flag.
    NewsMedia media = new NewsMedia();
    media.key = cursor.getString(24);
    news.sourceLabel = cursor.getString(25);
    media.id = cursor.getString(26);
    media.iconUrl = cursor.getString(27);
    media.category = news.subtitle;
    media.subscribed = news.selected;
    
    news.setMedia(media);
    
    news.inFeed = (cursor.getInt(28) == 1);
    news.listId = cursor.getString(29);
    news.videoTitle = cursor.getString(30);
    news.read = (cursor.getInt(31) == 1);
    news.imgSource = cursor.getString(32);
    // adType mirrors imgSource.
    news.adType = news.imgSource;
    news.shareText = cursor.getString(33);
    news.starred = (cursor.getInt(34) == 1);
    news.followed = (cursor.getInt(35) == 1);
    news.refId = cursor.getString(36);
    news.commentCount = cursor.getInt(37);
    news.shareCount = cursor.getInt(38);
    news.likeCount = cursor.getInt(39);
    news.viewCount = cursor.getInt(40);
    news.shareUrl = cursor.getString(41);
    news.showInfo = (cursor.getInt(42) == 1);
    news.articleUrl = cursor.getString(43);
    news.durationMs = cursor.getLong(44);
    news.videoPath = cursor.getString(45);
    news.tagged = (cursor.getInt(46) == 1);
    
    String sourceString = cursor.getString(47);
    
    if (!TextUtils.isEmpty(sourceString)) {
      try {
        news.sourceJson = new JSONObject(sourceString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      // With no stored source, video_source is taken from the detail JSON, which is null when that
      // key is missing; with no detail JSON at all, an empty object is used.
      news.sourceJson = (jsonObject != null ? jsonObject.optJSONObject("video_source") : new JSONObject());
    }
    
    news.isTop = (cursor.getInt(48) == 1);
    news.isHot = (cursor.getInt(49) == 1);
    news.isNew = (cursor.getInt(50) == 1);
    news.isFeatured = (cursor.getInt(51) == 1);
    news.seen = (cursor.getInt(52) == 1);
    news.clicked = (cursor.getInt(53) == 1);
    sourceString = cursor.getString(54);
    
    try
    {
      if (!TextUtils.isEmpty(sourceString)) {
        news.payloadJson = new JSONObject(sourceString);
      } else {
        news.payloadJson = new JSONObject();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    news.layout = cursor.getInt(55);
    
    // Images use the parsed detail JSON as a fallback, so this call must come after the JSON
    // parse.
    fillImages(news, jsonObject);
    
    // YouTube content, or a source flagged local_video, gets its type from the resolver before the
    // final type is set.
    if (("youtube_video".equals(news.contentType)) || ((news.sourceJson != null) && (news.sourceJson.optBoolean("local_video"))))
    {
      news.type = NewsItemTypeResolver.resolveYoutubeType(news);
    }
    
    // The type is then overwritten by getType and again by getDisplayStyle, so callers see the
    // display style.
    news.type = news.getType();
    
    news.type = news.getDisplayStyle();
    
    news.collected = (cursor.getInt(56) > 0);
    
    news.showPlayer = (cursor.getInt(57) == 1);
    if (news.isAd()) {
      // For ads, a stored nid equal to the URL marks the video as downloaded.
      String nid = nidCache.queryOne("nid=?", new String[] { news.url });
      news.setVideoDownloaded(!TextUtils.isEmpty(nid));
    }
    news.cached = (cursor.getInt(58) == 1);
    
    news.playCount = cursor.getInt(59);
    // Comments are loaded only when the stored count is positive, and are then bound to the item.
    if (news.playCount > 0) {
      news.comments = audioCommentCache.queryList("feed_id=?", new String[] { news.url });
      
      AudioCommentsBinder.bind(news);
    }
    
    return news;
  }
  
  @Override
  public void deleteItem(NewsItem item) {
    super.deleteItem(item);
    // After the base class cleanup, render-key rows for the URL are dropped as well.
    mediaCache.delete("nid=?", new String[] { item.url });
  }
  
  protected boolean shouldSkip(NewsItem news) {
    // Base skip rule; PreloadNewsCache overrides it with a variant of the same check.
    return NewsItemTypes.isMediaType(news);
  }
  
  public void markRead(NewsItem currentNews) {
    ContentValues cv = new ContentValues();
    // Writes only is_readed for the row with this URL and does not go through fillContentValues.
    cv.put("is_readed", Boolean.valueOf(currentNews.read));
    writableDb.update(tableName, cv, "id=?", new String[] { currentNews.url });
  }
}

/*
 * Preloaded news is kept per category in preload_news with a load timestamp. Each insertAll
 * replaces the category of its first item. getPreloaded first purges rows older than the given
 * cutoff and then returns up to 16 fresh ones. Rows of type 17 are rebuilt from stored detail JSON
 * once a parser has been set through setFetcher.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.parser.NewsItemParser;

import java.util.List;

public class PreloadNewsCache extends NewsCache
{
  /**
   * Static and unset until setFetcher is called; while it is null, type-17 rows are returned as
   * read.
   */
  private static NewsItemParser newsFetcher;
  private static NewsDetailCache detailCache;
  
  public PreloadNewsCache()
  {
    super("preload_news");
  }
  
  public static void setFetcher(NewsItemParser fetcher) {
    newsFetcher = fetcher;
  }
  
  // Rebuilds the item from its stored detail JSON, if there is one.
  private NewsItem loadFromDetail(NewsItem news) {
    if (detailCache == null) {
      detailCache = new NewsDetailCache();
    }
    JsonPayload detail = detailCache.findDetail(news);
    if ((detail != null) && (!detail.isEmpty())) {
      NewsItem item = newsFetcher.parse(detail.getData());
      if (item != null) {
        item.source = news.source;
        return item;
      }
    }
    return null;
  }
  
  public List<NewsItem> getPreloaded(String category, long timeout) {
    // timeout is a cutoff compared with load_ts: older rows are deleted and newer ones returned.
    delete("category=? and load_ts < ? ", new String[] { category, String.valueOf(timeout) });
    
    List<NewsItem> preloadedNews = query("category=? and load_ts >= ? ", new String[] { category, String.valueOf(timeout) }, null, String.valueOf(16));
    
    return preloadedNews;
  }
  
  @Override
  protected void fillContentValues(ContentValues values, NewsItem news)
  {
    // The load time is stamped only once; an item that already has a positive value keeps it, so
    // saving it again does not reset its age.
    if (news.durationMs <= 0L) {
      news.durationMs = System.currentTimeMillis();
    }
    super.fillContentValues(values, news);
  }
  
  @Override
  public void insertAll(List<NewsItem> newsList) {
    if (CollectionUtils.isNotEmpty(newsList)) {
      // All items are assumed to share the first item's category, and only that category is
      // cleared.
      delete("category=?", new String[] { newsList.get(0).source });
    }
    super.insertAll(newsList);
  }
  
  @Override
  protected NewsItem fromCursor(Cursor cursor)
  {
    NewsItem news = super.fromCursor(cursor);
    
    if ((news.type == 17) && (newsFetcher != null)) {
      NewsItem cached = loadFromDetail(news);
      if (cached != null) {
        return cached;
      }
    }
    
    return news;
  }
  
  @Override
  protected boolean shouldSkip(NewsItem news)
  {
    return NewsItemTypes.isMediaType(news, true);
  }
}

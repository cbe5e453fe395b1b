/*
 * Shared base for the news tables. Besides the item row, it keeps each item's top and related
 * images in two ImageDao tables keyed by the news URL, and it clears rows in the related-news,
 * image and detail stores when an item is removed. These stores are static, so every subclass and
 * instance shares them. Lists read from a cursor start an image preload, and fillImages lets
 * subclasses restore image lists from the cache or, failing that, from the item's detail JSON.
 */
package com.belvalin.cache.news;

import android.database.Cursor;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.storage.ImageDao;
import com.belvalin.storage.RelatedNewsDao;
import com.belvalin.support.image.ImagePreloader;
import com.belvalin.bus.events.NewsListEvent;
import com.simple.database.dao.BaseDao;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseNewsCache
  extends BaseDao<NewsItem>
{
  protected static ImageDao topImageCache = new ImageDao("news_top_images_v2");
  protected static ImageDao relatedImageCache = new ImageDao("related_images_v2");
  private static RelatedNewsDao extraCache = new RelatedNewsDao();
  private static NewsDetailCache detailCache = new NewsDetailCache();
  
  public BaseNewsCache(String tableName) {
    super(tableName);
  }
  
  @Override
  public void insert(NewsItem news) {
    super.insert(news);
    if (CollectionUtils.isNotEmpty(news.images)) {
      topImageCache.insertAll(news.images);
    }
    if (CollectionUtils.isNotEmpty(news.relatedImages)) {
      relatedImageCache.insertAll(news.relatedImages);
    }
  }
  
  /**
   * Cached rows win. Detail JSON is parsed only for a list that came back empty, and the parsed
   * images are written back so the next read finds them. Any exception is logged, and the fields
   * keep whatever was assigned before it.
   */
  protected final void fillImages(NewsItem news, JSONObject detailJson)
  {
    try {
      news.images = topImageCache.queryList("news_id=?", new String[] { news.url });
      news.relatedImages = relatedImageCache.queryList("news_id=?", new String[] { news.url });
      if ((CollectionUtils.isEmpty(news.images)) && (detailJson != null)) {
        news.images = NewsItemParser.parseImages(news.url, detailJson.optJSONArray("top_images"));
        if (CollectionUtils.isNotEmpty(news.images)) {
          topImageCache.insertAll(news.images);
        }
      }
      if ((CollectionUtils.isEmpty(news.relatedImages)) && (detailJson != null)) {
        news.relatedImages = NewsItemParser.parseImages(news.url, detailJson.optJSONArray("related_images"));
        if (CollectionUtils.isNotEmpty(news.relatedImages)) {
          relatedImageCache.insertAll(news.relatedImages);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void deleteImages(String nid) {
    extraCache.deleteByNewsId(nid);
    topImageCache.deleteByNewsId(nid);
    relatedImageCache.deleteByNewsId(nid);
  }
  
  @Override
  protected List<NewsItem> toList(Cursor cursor)
  {
    List<NewsItem> newsItems = super.toList(cursor);
    // Every list built from a cursor starts an image preload through the SDK's image cache.
    ImagePreloader.preload(newsItems, BelvaLinSdk.getImageCache(), 3);
    return newsItems;
  }
  
  public void saveItemWithRelated(NewsItem news) {
    insert(news);
    if (CollectionUtils.isNotEmpty(news.relatedImages)) {
      relatedImageCache.insertAll(news.relatedImages);
    }
  }
  
  public void deleteItem(NewsItem item) {
    // Rows match on both URL and source category, so the same URL stored under another category
    // survives.
    delete("id=? and category=?", new String[] { item.url, item.source });
    extraCache.deleteByNewsId(item.url);
    // Only items with a resolvable video URL that are tabs or ads post a NewsListEvent with code
    // 6.
    if ((!TextUtils.isEmpty(NewsItemParser.resolveVideoUrl(item))) && ((item.isTab()) || (item.isAd())))
    {
      NewsListEvent event = new NewsListEvent(6, item, 0);
      de.greenrobot.event.EventBus.getDefault().post(event);
    }
    if (CollectionUtils.isNotEmpty(item.images)) {
      topImageCache.deleteByNewsId(item.url);
    }
    if (CollectionUtils.isNotEmpty(item.relatedImages)) {
      relatedImageCache.deleteByNewsId(item.url);
    }
    detailCache.deleteDetail(item);
  }
}

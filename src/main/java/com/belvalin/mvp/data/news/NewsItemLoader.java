/*
 * Abstract base for the news data classes. It shares an async dao backed by NewsCache, a cache of
 * detail payloads, and an image dao on the related-images table. loadDetail builds a full article
 * on a background task: for items from two sources it first looks for the cached row, then
 * attaches the stored detail payload and related images, all keyed by the item's url.
 */
package com.belvalin.mvp.data.news;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.storage.ImageDao;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.cache.news.NewsDetailCache;
import com.simple.database.async.DbAsyncTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

abstract class NewsItemLoader extends BaseDao<NewsItem> {
    protected final NewsCache newsCache;
    protected final NewsDetailCache detailCache = new NewsDetailCache();
    protected final ImageDao imageDao;

    public NewsItemLoader() {
        this.dao = AsyncDao.create(NewsCache.class);
        // newsCache keeps the NewsCache even when a subclass later replaces dao, as NewsItemStore
        // does.
        this.newsCache = (NewsCache) this.dao.getDao();
        this.imageDao = new ImageDao("related_images_v2");
    }

    public void loadDetail(final NewsItem news, final ResultCallback2<NewsItem> callback) {
        // A null item returns at once without calling the callback.
        if (news == null) return;

        final DbAsyncTask task = new DbAsyncTask() {
            @Override
            protected NewsItem loadData() {
                return runInTransaction();
            }

            @Override
            protected void onResult(Object newsItem) {
                notifyResult((NewsItem) newsItem);
            }

            protected void notifyResult(NewsItem newsItem) {
                if (callback != null) {
                    callback.onResult(newsItem);
                }
            }

            protected NewsItem runInTransaction() {
                String source = news.extras != null ? news.extras.getString("news_source") : "";
                NewsItem newsItem = null;
                // Only items whose news_source extra is hot_news_24 or related are looked up in
                // the news cache; all others keep the object that was passed in.
                if (!TextUtils.isEmpty(source) && (source.equals("hot_news_24") || source.equals("related"))) {
                    newsItem = newsCache.queryOne("id=?", new String[]{news.url});
                }

                JsonPayload jsonPayload = detailCache.queryOne("news_id=?", new String[]{news.url});
                List<ImageItem> imageItemList = imageDao.queryList("news_id=?", new String[]{news.url});
                // detailInfo is always replaced, with null when nothing is stored. The image list
                // is replaced only when at least one image was found, otherwise the existing list
                // stays.
                if (newsItem != null) {
                    newsItem.detailInfo = jsonPayload;
                    if (CollectionUtils.isNotEmpty(imageItemList)) {
                        newsItem.relatedImages = imageItemList;
                    }
                    return newsItem;
                } else {
                    news.detailInfo = jsonPayload;
                    if (CollectionUtils.isNotEmpty(imageItemList)) {
                        news.relatedImages = imageItemList;
                    }
                    return news;
                }
            }
        };

        task.execute();
    }
}

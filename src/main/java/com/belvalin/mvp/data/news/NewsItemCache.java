/*
 * Gives async access to the rows behind News24Dao: it updates a row keyed by the item's url and
 * loads every row through the async wrapper.
 */
package com.belvalin.mvp.data.news;

import com.belvalin.beans.NewsItem;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.storage.News24Dao;
import com.belvalin.cache.news.NewsDetailCache;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class NewsItemCache extends BaseDao<NewsItem> {
    private News24Dao news24Dao;
    private final NewsDetailCache detailCache;

    public NewsItemCache() {
        this.dao = AsyncDao.create(News24Dao.class);
        this.news24Dao = (News24Dao) this.dao.getDao();
        this.detailCache = new NewsDetailCache();
    }

    public void updateItem(NewsItem newsItem) {
        // The id column holds the item's url, so url must be set for the update to find its row.
        this.dao.update(newsItem, "id=?", new String[]{newsItem.url});
    }

    public void loadAll(final ResultCallback2<List<NewsItem>> callback) {
        this.dao.queryAll(new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                // A null callback is allowed: the query still runs and its result is dropped.
                if (callback != null) {
                    callback.onResult(newsItems);
                }
            }
        });
    }
}

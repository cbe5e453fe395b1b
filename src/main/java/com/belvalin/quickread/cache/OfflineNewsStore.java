package com.belvalin.quickread.cache;

import com.belvalin.beans.NewsItem;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.storage.RelatedNewsDao;
import com.belvalin.cache.news.BaseNewsCache;
import com.belvalin.cache.news.NewsItemDao;
import com.belvalin.quickread.QuickReadManager;
import com.simple.database.DatabaseHelper2;
import com.simple.database.async.DbTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

/**
 * Store for offline quick-read items: unread rows (is_qc_offline_read=0) are served one at a time,
 * and when none are left the stored items are reset so they can be served again.
 */
public class OfflineNewsStore extends BaseDao<NewsItem> {

    private static RelatedNewsDao relatedNewsDao = new RelatedNewsDao();
    private NewsItemDao newsDao;
    /**
     * Counts empty results in queryNextItem; a refill starts only once it is above 1, and nothing
     * here sets it back to 0.
     */
    private int emptyRetryCount;

    public OfflineNewsStore() {
        dao = AsyncDao.create(NewsItemDao.class);
        newsDao = (NewsItemDao) dao.getDao();
    }

    private void trimNotifyItems(int trimCount) {
        if (!DatabaseHelper2.isOpen()) {
            return;
        }
        // The limit "0,n" takes the first n notify rows; each goes through deleteById, so its
        // cached images are removed too.
        query("category=?", new String[]{"notify"},
                null, "0," + trimCount, new ResultCallback2<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> results) {
                        for (NewsItem item : results) {
                            deleteById(item.url);
                        }
                    }
                });
    }

    /**
     * The callback runs only after resetOfflineRead has finished on the background task.
     */
    private void saveItems(final List<NewsItem> items, final NewsListCallback listCallback) {

        new DbTask<Void>() {

            @Override
            protected Void runInBackground() {
                return resetItems();
            }

            protected Void resetItems() {
                newsDao.resetOfflineRead(items);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listCallback.onResult(items);
            }

        }.execute();
    }

    /**
     * Only marks the item as offline-read; the row stays and is picked up again after a refill.
     */
    public void deleteItem(final NewsItem item) {

        new DbTask() {

            @Override
            protected Void runInBackground() {
                return markRead();
            }

            protected Void markRead() {
                newsDao.markOfflineRead(item);
                return null;
            }

        }.execute();
    }

    public void refillItems(final NewsListCallback listCallback, final ResultCallback2<NewsItem> itemCallback) {
        dao.queryAll(new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> results) {
                // A null or empty table ends the cycle with itemCallback(null), so queryNextItem
                // cannot loop forever on an empty store.
                if (results != null && results.size() > 0) {
                    saveItems(results, listCallback);
                } else {
                    itemCallback.onResult(null);
                }
            }
        });
    }

    public void queryNextItem(final ResultCallback2<NewsItem> callback) {
        if (!DatabaseHelper2.isOpen()) {
            return;
        }
        // Picks the single unread item with the highest g_index.
        query("is_qc_offline_read=?", new String[]{"0"}, "g_index desc", "0,1", new NewsListCallback() {
            @Override
            public void onResult(List<NewsItem> items) {
                if (items != null && items.size() > 0) {
                    callback.onResult(items.get(0));
                } else {
                    // after repeated empty results, reset the stored items and query again
                    if (emptyRetryCount > 1) {
                        // The same callback is passed as itemCallback, so an empty table ends with
                        // callback(null) rather than another query.
                        refillItems(new NewsListCallback() {
                            @Override
                            public void onResult(List<NewsItem> results) {
                                queryNextItem(callback);
                            }
                        }, callback);
                    } else {
                        emptyRetryCount++;
                        queryNextItem(callback);
                    }
                }
            }
        });
    }

    public void deleteById(final String id) {
        if (!DatabaseHelper2.isOpen()) {
            return;
        }
        // The row is deleted first; image cleanup follows on a separate background task keyed by
        // the same url.
        delete("id=?", new String[]{id});

        new DbTask() {

            @Override
            protected Void runInBackground() {
                return deleteCachedImages();
            }

            protected Void deleteCachedImages() {
                // Requires the dao made in the constructor to be a BaseNewsCache; any other type
                // throws ClassCastException here.
                BaseNewsCache cache = (BaseNewsCache) newsDao;
                cache.deleteImages(id);
                return null;
            }
        }.execute();
    }

    @Override
    public void insertAll(final List<NewsItem> items) {
        if (!DatabaseHelper2.isOpen()) {
            return;
        }
        // Keeps notify items at about 100: e.g. 95 stored plus 10 incoming gives trimSize 5, so 5
        // notify rows are deleted before the insert.
        queryList("category=?", new String[]{"notify"}, new ResultCallback2<Integer>() {
            @Override
            public void onResult(Integer storedCount) {
                int trimSize = (storedCount + items.size()) - 100;
                if (trimSize > 0) {
                    trimNotifyItems(trimSize);
                }
                newsDao.insertAll(items);
            }
        });
    }

    public void deleteLastItem() {
        if (QuickReadManager.getInstance().getLastItem() != null) {
            deleteById(QuickReadManager.getInstance().getLastItem().url);
        }
    }

    public void getHctrItem(ResultCallback2<NewsItem> callback) {
        if (DatabaseHelper2.isOpen()) {
            // Returns only the newest is_hctr item by refresh_time; an empty list gives null, and
            // nothing is delivered when the callback is null.
            query("is_hctr=?", new String[]{"1"}, "refresh_time desc", new ResultCallback2<List<NewsItem>>() {
                @Override
                public void onResult(List<NewsItem> carousels) {
                    if (carousels != null && callback != null) {
                        callback.onResult(carousels.size() > 0 ? carousels.get(0) : null);
                    }

                }
            });
        }
    }
}

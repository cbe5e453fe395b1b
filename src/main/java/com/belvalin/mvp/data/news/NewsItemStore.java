/*
 * Stores favorites. A shared instance's async dao targets FavoritesCache, while the inherited
 * newsCache still points at the news table. Writes that must keep their order run as SerialDbTask.
 * Column updates go straight to the writable SQLite database, against the favorites table name,
 * and only for liked items. Rows are identified by the news url in the id column.
 */
package com.belvalin.mvp.data.news;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.FavoritesCache;
import com.simple.database.DatabaseHelper2;
import com.simple.database.async.DbAsyncTask;
import com.simple.database.async.SerialDbTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class NewsItemStore extends NewsItemLoader {
    /**
     * Created eagerly when the class loads and returned by getDao, although the public constructor
     * still allows other instances to be made.
     */
    private static NewsItemStore instance = new NewsItemStore();

    public static NewsItemStore getDao() {
        return instance;
    }

    public NewsItemStore() {
        // Runs after the NewsItemLoader constructor and replaces its NewsCache dao, so every dao
        // call in this class reaches the favorites table.
        this.dao = AsyncDao.create(FavoritesCache.class);
    }

    public void deleteItem(NewsItem newsItem) {
        this.dao.delete("id=?", new String[]{newsItem.url});
    }

    public void updateColumn(final NewsItem newsItem, final String key, final int value) {
        // Items not marked liked are treated as having no favorites row, so nothing is written.
        if (!newsItem.liked) {
            return;
        }

        final SerialDbTask serialDbTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(key, value);
                // Updates the matching rows directly, bypassing the async dao; when no row has
                // this url, nothing changes.
                database.update(dao.getDao().getTableName(), values, "id=?", new String[]{newsItem.url});
                return null;
            }
        };
        serialDbTask.executeSerial();
    }

    /**
     * Same as updateColumn but stores a Boolean column value.
     */
    public void updateField(final NewsItem newsItem, final String key, final Boolean value) {
        if (!newsItem.liked) {
            return;
        }

        final SerialDbTask serialDbTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                // A null Boolean is stored as a null column value.
                values.put(key, value);
                database.update(dao.getDao().getTableName(), values, "id=?", new String[]{newsItem.url});
                return null;
            }
        };
        serialDbTask.executeSerial();
    }

    public void loadAll(final ResultCallback2<List<NewsItem>> callback) {
        final DbAsyncTask task = new DbAsyncTask() {
            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }

            @Override
            protected void onResult(Object newsItems) {
                notifyListResult((List<NewsItem>) newsItems);
            }

            protected void notifyListResult(List<NewsItem> newsItems) {
                if (callback != null) {
                    callback.onResult(newsItems);
                }
            }

            protected List<NewsItem> runInTransaction() {
                FavoritesCache cache = (FavoritesCache) dao.getDao();
                // Delegates to FavoritesCache.getFavorites on the serial queue, so it sees the
                // serial writes queued before it.
                return cache.getFavorites();
            }
        };

        task.executeSerial();
    }

    public void deleteById(String id) {
        this.dao.delete("id=?", new String[]{id});
    }

    public void queryFavorited(String category, String id, final ResultCallback2<Boolean> callback) {
        this.dao.queryList("id = ?", new String[]{id}, new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                // Reports true when at least one row has that id, and false for a null or empty
                // result.
                callback.onResult((newsItems != null && newsItems.size() > 0) ? true : false);
            }
        });
    }

    public void saveItem(NewsItem newsItem) {
        // Keyed by url, like the other methods in this class.
        this.dao.updateById(newsItem, newsItem.url);
    }

    public void deleteItems(final List<NewsItem> newsItems) {
        final SerialDbTask serialDbTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // Deletes one row per item, all inside a single serial task; an empty list does
                // nothing.
                for (NewsItem newsItem : newsItems) {
                    dao.getDao().delete("id=?", new String[]{newsItem.url});
                }
                return null;
            }
        };
        serialDbTask.executeSerial();
    }
}

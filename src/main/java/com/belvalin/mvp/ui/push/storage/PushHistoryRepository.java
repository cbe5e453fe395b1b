/*
 * Keeps pull-push news items under category 'pullpush' in the NewsCache table through an
 * asynchronous DAO, capped at ten rows. insertAll counts the stored rows first and trims the
 * overflow before inserting. loadLast yields the row with the highest g_index, and queryAll yields
 * a single row. Rows are deleted by matching the id column against an item's url.
 */
package com.belvalin.mvp.ui.push.storage;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.db.dao.BaseDao;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class PushHistoryRepository extends BaseDao<NewsItem> {
    public PushHistoryRepository(){
        dao = AsyncDao.create(NewsCache.class);
    }
    private void trimOverflow(int size) {
        // Deletes the first size rows the query returns, with no ordering given, using the limit
        // '0,size'.
        query("category=?", new String[]{"pullpush"},
                null, 0 + "," + size, new ResultCallback2<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> itemList) {
                        for (NewsItem item : itemList) {
                            delete("id=?", new String[]{item.url});
                        }
                    }
                });
    }

    public void queryAll(ResultCallback2<NewsItem> callback) {
        // The limit '0,1' returns at most one row, and the callback is skipped entirely when none
        // match.
        dao.query("category=?", new String[]{"pullpush"},
                null, 0 + "," + 1, new ResultCallback2<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> newsItems) {
                        if(CollectionUtils.isNotEmpty(newsItems))
                            callback.onResult(newsItems.get(0));
                    }
                });
    }
    public void deleteById(String id) {
        delete("id=?",new String[]{id});
    }
    @Override
    public void insertAll(final List<NewsItem> pushNewsItems) {
        queryList("category=?", new String[]{"pullpush"},
                new ResultCallback2<Integer>() {
                    @Override
                    public void onResult(Integer size) {
                        // keep at most 10 pull-push items stored
                        size = size + pushNewsItems.size();
                        // Example: 8 stored plus 5 new makes 13, so 3 stored rows are trimmed and
                        // the 5 new ones are inserted.
                        if (size > 10) {
                            int overSize = size - 10;
                            trimOverflow(overSize);
                        }
                        // The insert is sent right after the trim request, without waiting for the
                        // trim's own query to finish.
                        PushHistoryRepository.super.insertAll(pushNewsItems);

                    }
                });
    }
    public void loadLast(final ResultCallback2<NewsItem> callback){
        // Ordered by g_index descending, so the first row has the highest index, and null is
        // passed when the category is empty.
        query("category=?", new String[]{"pullpush"},
                "g_index desc", 0 + "," + 1, new ResultCallback2<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> items) {
                        if(items != null && items.size() > 0){
                            callback.onResult(items.get(0));
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
    }


}

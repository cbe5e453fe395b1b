/*
 * Keeps a list of pushed ids in the "pushed_news_cache" table, adds single ids or lists of ids,
 * and trims the table to a bounded size. All database work runs in DbAsyncTasks started with
 * executeSerial. Only the trim reports back, passing the ids still stored.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.async.DbAsyncTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

public class PushedNewsCacheDao extends BaseDao<String> {
    public PushedNewsCacheDao() {
        super("pushed_news_cache");
    }

    /**
     * Removes every row with this pushed id; the trim loop calls it once per id it drops.
     */
    private void deleteByPushedId(String pushedId) {
        delete("pushed_id=?", new String[]{ pushedId });
    }

    protected String readPushedId(Cursor cursor) {
        return cursor.getString(0);
    }

    @Override
    protected void fillContentValues(ContentValues values, String pushedId) {
        values.put("pushed_id", pushedId);
    }

    @Override
    protected String fromCursor(Cursor cursor) {
        return readPushedId(cursor);
    }

    // deletes ids from the head of the list until at most maxCount remain
    public void trimOldPushedIds(final ResultCallback2<List<String>> callback) {
        new DbAsyncTask<List<String>>(){
            @Override
            protected List<String> loadData() {
                // With more than 100 ids, the loop deletes from the front of the queried list. For
                // example, 130 ids means the first 30 are deleted and the last 100 are passed to
                // the callback. A null result from queryAll is passed on as null.
                List<String> pushedIds = queryAll();
                int maxCount = 100;
                if( pushedIds != null && pushedIds.size() > maxCount ){
                    Iterator<String> iterator = pushedIds.iterator();
                    while ( iterator.hasNext() ){
                        String pushedId = iterator.next();
                        deleteByPushedId(pushedId);
                        iterator.remove();
                        if( pushedIds.size() <= maxCount ){
                            break;
                        }
                    }
                }

                return pushedIds;
            }

            @Override
            protected void onResult(List<String> pushedIds) {
                if( callback != null ){
                    callback.onResult(pushedIds);
                }
            }
        }.executeSerial();
    }

    /**
     * Inserts the id as a new row in the background. There is no callback, so callers can't tell
     * when it is stored.
     */
    public void removePushedId(final String pushedId) {
        new DbAsyncTask<Void>() {
            @Override
            protected Void loadData() {
                insert(pushedId);
                return null;
            }
        }.executeSerial();
    }

    /**
     * Inserts all the given ids in one background task through insertAll, again with no callback.
     */
    public void removePushedIds(final List<String> pushedIds) {
        new DbAsyncTask<Void>(){
            @Override
            protected Void loadData() {
                insertAll(pushedIds);
                return null;
            }
        }.executeSerial();
    }
}

/*
 * Keeps push messages as id/data string pairs in the "push_msg" table. The insert, delete and trim
 * operations run their database work in a DbAsyncTask started with executeSerial and report the
 * outcome to an optional callback. Insert and delete report the row count taken after the change,
 * and trim reports the pairs still stored.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.async.DbAsyncTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

public class PushMsgDao extends BaseDao<String[]> {
    public PushMsgDao() {
        super("push_msg");
    }

    /**
     * Deletes and counts in the same background task, so the count reflects the delete. A null
     * callback just skips reporting.
     */
    public void deleteAndCount(final String id, final ResultCallback2<Integer> callback) {
        new DbAsyncTask<Integer>() {
            @Override
            protected Integer loadData() {
                deleteById(id);
                return count();
            }

            @Override
            protected void onResult(Integer count) {
                if( callback != null ){
                    callback.onResult(count);
                }
            }
        }.executeSerial();
    }

    @Override
    protected void fillContentValues(ContentValues values, String[] pair) {
        // pair[0] is the id and pair[1] the data; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        values.put("id", pair[0]);
        values.put("data", pair[1]);
    }

    /**
     * Inserts and then counts in one task. For example, 3 stored rows plus a successful insert
     * report 4.
     */
    public void insertAndCount(final String[] entity, final ResultCallback2<Integer> callback) {
        new DbAsyncTask<Integer>() {
            @Override
            protected Integer loadData() {
                insert(entity);
                return count();
            }

            @Override
            protected void onResult(Integer count) {
                if( callback != null ){
                    callback.onResult(count);
                }
            }
        }.executeSerial();
    }

    protected String[] readPair(Cursor cursor) {
        return new String[]{cursor.getString(0), cursor.getString(1)};
    }

    @Override
    protected String[] fromCursor(Cursor cursor) {
        return readPair(cursor);
    }

    // deletes messages from the head of the list until at most maxCount remain
    public void trimOldMessages(final ResultCallback2<List<String[]>> callback) {
        new DbAsyncTask<List<String[]>>() {
            @Override
            protected List<String[]> loadData() {
                // Deletes each pair from the table and from the returned list together, so the
                // callback gets exactly the pairs still stored. With 8 pairs the first 3 are
                // deleted and 5 are reported. With 5 or fewer, nothing is deleted. A null query
                // result is passed on as null.
                List<String[]> pairs = queryAll();
                final int maxCount = 5;
                if( pairs != null ){
                    if( pairs.size() > maxCount ){
                        Iterator<String[]> iterator = pairs.iterator();
                        while( iterator.hasNext() ){
                            String[] pair = iterator.next();
                            deleteById(pair[0]);
                            iterator.remove();

                            // The size is checked after each removal, so the loop stops as soon as
                            // the list is down to maxCount.
                            if( pairs.size() <= maxCount ){
                                break;
                            }
                        }
                    }
                }

                return pairs;
            }

            @Override
            protected void onResult(List<String[]> pairs) {
                if( callback != null ){
                    callback.onResult(pairs);
                }
            }
        }.executeSerial();
    }

    /**
     * Deletes every row whose id column equals the given id.
     */
    public void deleteById(String id) {
        delete("id=?", new String[]{ id });
    }
}

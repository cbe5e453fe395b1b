/*
 * Forwards insert, update, delete and query calls to the AsyncDao in dao. Each subclass must
 * assign dao in its constructor before any call, since nothing here creates it. Query results
 * arrive through ResultCallback2 callbacks.
 */
package com.belvalin.db.dao;

import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public abstract class BaseDao<T> {
  protected AsyncDao<T> dao;

  /**
   * close empties the table by forwarding to deleteAll; it does nothing else.
   */
  public void close() {
    dao.deleteAll();
  }

  public void insert(T item) {
    dao.insert(item);
  }

  public void update(T item, String selection, String[] selectionArgs) {
    dao.update(item, selection, selectionArgs);
  }

  public void delete(String selection, String[] selectionArgs) {
    dao.delete(selection, selectionArgs);
  }

  /**
   * Passing null for orderBy and limit leaves ordering and row count to the underlying query.
   */
  public void query(String selection, String[] selectionArgs, ResultCallback2<List<T>> callback) {
    dao.query(selection, selectionArgs, null, null, callback);
  }

  public void query(String selection, String[] selectionArgs, String orderBy, ResultCallback2<List<T>> callback) {
    dao.query(selection, selectionArgs, orderBy, null, callback);
  }

  public void query(String selection, String[] selectionArgs, String orderBy, String limit, ResultCallback2<List<T>> callback) {
    dao.query(selection, selectionArgs, orderBy, limit, callback);
  }

  public void insertAll(List<T> list) {
    dao.insertAll(list);
  }

  /**
   * Reports only the number of matching rows. If the callback or the result list is null, no
   * callback is made.
   */
  public void queryList(String selection, String[] selectionArgs, final ResultCallback2<Integer> callback) {
    dao.queryList(selection, selectionArgs, new ResultCallback2<List<T>>() {
      @Override
      public void onResult(List<T> result) {
        if(null != callback && null != result) {
            callback.onResult(result.size());
        }
      }
    });
  }
}

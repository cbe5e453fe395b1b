/*
 * Wraps a BaseDao so that work is handed to task objects instead of running in the caller. Reads
 * are DbAsyncTask subclasses started with execute(), which may run in parallel under write-ahead
 * logging. Writes are DbWriteTask subclasses started with executeSerial(). Read results reach the
 * supplied ResultCallback2 on the main thread; write methods take no callback. Each anonymous task
 * calls the matching synchronous BaseDao method from its loadData().
 */
package com.simple.database.dao.async;

import com.simple.database.async.DbAsyncTask;
import com.simple.database.async.DbWriteTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.BaseDao;

import java.util.List;

/**
 * 异步数据库缓存操作
 */
public class AsyncDao<T> {
    protected BaseDao<T> dao;

    /**
     * daoClass must be a BaseDao subclass with a public no-argument constructor. Otherwise the
     * exception is printed and null is returned.
     */
    public static <T> AsyncDao<T> create(Class daoClass) {
        try {
            // Unchecked cast: a non-BaseDao class fails here with ClassCastException, which is
            // caught, printed and turned into null.
            BaseDao<T> dao = (BaseDao<T>) daoClass.newInstance();
            AsyncDao<T> asyncDao = new AsyncDao<>();
            asyncDao.dao = dao;
            return asyncDao;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 异步查找所有集合
     */
    public void queryAll(final ResultCallback2<List<T>> callback) {
        // A null callback is allowed; the result then goes only to the task's empty onResult().
        new DbAsyncTask<List<T>>(callback) {
            protected List<T> fetchAll() {
                return dao.queryAll();
            }

            @Override
            protected List<T> loadData() {
                // fetchAll() only forwards to the DAO; a query exception is logged by BaseDao and
                // arrives as an empty list.
                return fetchAll();
            }

        }.execute();
    }

    /**
     * 异步根据条件查找集合
     */
    public void query(final String selection, final String[] selectionArgs, final String orderBy, final String limit, final ResultCallback2<List<T>> callback) {
        new DbAsyncTask<List<T>>(callback) {
            protected List<T> fetchAll() {
                return dao.query(selection, selectionArgs, orderBy, limit);
            }

            @Override
            protected List<T> loadData() {
                return fetchAll();
            }

        }.execute();
    }

    /**
     * 异步根据条件查找
     */
    public void queryList(final String whereClause, final String[] whereArgs, final ResultCallback2<List<T>> callback) {
        // Null orderBy and limit leave row order and count unbounded.
        query(whereClause, whereArgs, null, null, callback);
    }

    /**
     * 异步根据条件查找一个
     */
    public void queryOne(final String whereClause, final String[] whereArgs, final ResultCallback2<T> callback) {
        new DbAsyncTask<T>(callback) {
            @Override
            protected T loadData() {
                // Delivers null to the callback when nothing matches.
                return dao.queryOne(whereClause, whereArgs);
            }

        }.execute();
    }


    /**
     * 异步插入
     */
    public void insert(final T entity) {
        new DbWriteTask() {
            protected Void perform() {
                // A null entity is skipped inside BaseDao.insert(), so nothing is written.
                dao.insert(entity);
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }

        }.executeSerial();
    }

    /**
     * 异步更新
     */
    public void updateById(final T entity, final String id) {
        new DbWriteTask() {
            protected Void perform() {
                // No row changes if none has that id, and the caller is not told either way.
                dao.updateById(entity, id);
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }

        }.executeSerial();
    }

    /**
     * 异步更新
     */
    public void update(final T entity, final String whereClause, final String[] whereArgs) {
        new DbWriteTask() {
            protected Void perform() {
                dao.update(entity, whereClause, whereArgs);
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }

        }.executeSerial();
    }

    /**
     * 异步批量插入
     */
    public void insertAll(final List<T> data) {
        new DbWriteTask() {
            protected Void perform() {
                // A null list is ignored by BaseDao.insertAll().
                dao.insertAll(data);
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }

        }.executeSerial();
    }

    /**
     * 异步 通过条件删除
     */
    public void delete(final String whereClause, final String[] whereArgs) {
        new DbWriteTask() {
            protected Void perform() {
                // A null whereClause deletes every row, the same as deleteAll().
                dao.delete(whereClause, whereArgs);
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }
        }.executeSerial();
    }

    /**
     * Exposes the wrapped DAO for synchronous calls, e.g. setDistinct() or setConflictAlgorithm()
     * before queuing work.
     */
    public BaseDao<T> getDao() {
        return dao;
    }


    /**
     * 异步 删除全部
     */
    public void deleteAll() {
        new DbWriteTask() {
            protected Void perform() {
                dao.deleteAll();
                return null;
            }

            @Override
            protected Object loadData() {
                return perform();
            }
        }.executeSerial();
    }
}

/*
 * Generic table access built on DatabaseHelper2: subclasses map an entity to ContentValues and
 * back from a Cursor, and this class runs insert, update, query, delete and count against one
 * table. Each operation first calls openDatabases() to refresh the cached read and write handles,
 * then catches and logs its own exceptions. Failures therefore show up as empty lists, null, zero
 * or no change rather than thrown errors. Conflict handling and result de-duplication are
 * per-instance settings.
 */
package com.simple.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.simple.database.DatabaseHelper2;
import com.simple.database.utils.IOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database Access Object
 * <p/>
 * 抽象类 而非接口可以做默认默认实现
 */
public abstract class BaseDao<T> {
    protected String tableName;
    protected SQLiteDatabase writableDb;
    protected SQLiteDatabase readableDb;
    /**
     * REPLACE by default, so inserting a row whose unique key already exists overwrites that row
     * instead of failing.
     */
    protected int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
    private boolean distinct = false; //去重

    public BaseDao(String tableName) {
        this.tableName = tableName;
        openDatabases();
    }

    /**
     * 获得操作db
     */
    private void openDatabases() {
        // If the helper isn't initialized, the handles keep their previous values, which are null
        // before the first successful open.
        if (DatabaseHelper2.isInitialized()) {
            writableDb = DatabaseHelper2.getInstance().getWritableDatabase();
            readableDb = DatabaseHelper2.getInstance().getReadableDatabase();
        }
    }

    /**
     * 对象 T 转换 ContentValues
     */
    protected abstract void fillContentValues(ContentValues values, T info);


    /**
     * Cursor 转换对象
     */
    protected abstract T fromCursor(Cursor cursor);


    /**
     * Cursor 转 List
     */
    protected List<T> toList(Cursor cursor) {
        List<T> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            T obj = fromCursor(cursor);
            if (obj != null) {
                // Relies on T's equals(); each check scans the whole list, so de-duplication cost
                // grows with the square of the row count.
                if (distinct && results.contains(obj)) {
                    continue;
                }
                results.add(obj);
            }
        }
        return results;
    }

    /**
     * 创建 ContentValues 并填充对象 T 的数据
     */
    private ContentValues toContentValues(T info) {
        ContentValues values = new ContentValues();
        fillContentValues(values, info);
        return values;
    }

    private static void logError(Throwable e) {
        Log.e("", "### 数据库异常 ： " + e);
    }

    /**
     * 关闭cursor
     */
    protected void closeCursor(Cursor cursor) {
        IOUtils.closeCursor(cursor);
    }

    /**
     * 插入
     */
    public void insert(T info) {
        // Subclasses can widen isNullEntity() to skip placeholder entities; the default skips only
        // null.
        if (isNullEntity(info)) {
            return;
        }

        try {
            openDatabases();
            ContentValues values = toContentValues(info);
            writableDb.insertWithOnConflict(tableName, null, values, conflictAlgorithm);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "### database insert error: " + e.getMessage());
            logError(e);
        }

    }

    public void insertAll(List<T> data) {
        if (data == null) {
            return;
        }
        // Each item is a separate insert call, so one failing item is logged and the rest still go
        // in.
        for (T item : data) {
            this.insert(item);
        }
    }

    /**
     * 更新
     */
    public void update(T info, String whereClause, String[] whereArgs) {
        try {
            openDatabases();
            ContentValues values = toContentValues(info);
            writableDb.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "### sampleapp database update error : " + e.getMessage());
            logError(e);
        }
    }

    /**
     * 更新
     */
    public void updateById(T info, String id) {
        try {
            openDatabases();
            ContentValues values = toContentValues(info);
            // Assumes the table's key column is named id.
            writableDb.update(tableName, values, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "### database updateWithId error : " + e.getMessage());
            logError(e);
        }
    }


    /**
     * 根据条件 whereClause，whereArgs查询数据库 获得一个
     */
    public T queryOne(String whereClause, String[] whereArgs) {
        // Loads every matching row and keeps the first; with no match the result is null.
        List<T> result = queryList(whereClause, whereArgs);
        return (result.size() > 0) ? result.get(0) : null;
    }


    /**
     * 根据条件 whereClause，whereArgs查询数据库 获得集合
     */
    public List<T> queryList(String whereClause, String[] whereArgs) {
        return query(whereClause, whereArgs, null, null);
    }

    /**
     * 根据条件 whereClause，whereArgs查询数据库
     */
    public List<T> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        // Returned when the query throws; Collections.emptyList() can't be added to.
        List<T> result = Collections.emptyList();
        Cursor cursor = null;
        try {
            openDatabases();
            cursor = readableDb.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
            result = toList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 通过where & agrs 删除
     */
    public void delete(String whereClause, String[] whereArgs) {
        try {
            openDatabases();
            writableDb.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "### database delete error: " + e.getMessage());
            logError(e);
        }
    }


    /**
     * 删除全部
     */
    public void deleteAll() {
        // A null selection makes SQLiteDatabase.delete() remove every row.
        delete(null, null);
    }

    /**
     * 查找所有集合
     */
    public List<T> queryAll() {
        return queryList(null, null);
    }

    /**
     * 数目
     */
    public int count() {
        // The empty clause yields "select * from <table> ", which counts all rows.
        return count("", null);
    }

    /**
     * 数目
     */
    public int count(String whereClause, String[] whereArgs) {
        int result = 0;
        Cursor cursor = null;
        try {
            openDatabases();
            // whereClause is appended raw, so it must carry its own WHERE keyword, e.g. "where
            // id=?" with args {"5"}; counting fetches the rows and reads getCount().
            cursor = readableDb.rawQuery("select * from " + tableName + " " + whereClause, whereArgs);
            result = cursor.getCount();
        } catch (Throwable e) {
            logError(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }


    /**
     * 判断 对象 T 是否为空实体
     */
    protected boolean isNullEntity(T info) {
        return info == null;
    }

    /**
     * 返回表名
     */
    public String getTableName() {
        return tableName;
    }


    /**
     * 设置避免重复操作策略
     */
    public void setConflictAlgorithm(int conflictAlgorithm) {
        this.conflictAlgorithm = conflictAlgorithm;
    }


    /**
     * Affects only later toList() calls on this instance.
     */
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

}

/*
 * Base for chainable async DAO operations. The constructor looks up or creates an AsyncDao for the
 * given DAO class and caches it by class name in a static map; where() stores the selection that a
 * subclass's execute() uses.
 */
package com.simple.database.asyncdao;

import com.simple.database.dao.async.AsyncDao;

import java.util.HashMap;
import java.util.Map;

/**
 * AsyncDao 操作的基类
 */
public abstract class AsyncDaoBase<T> {
    private static final Map<String, AsyncDao> daoCache = new HashMap<>();
    protected AsyncDao<T> dao;
    protected String whereClause = null;
    protected String whereArgs[] = null;

    public AsyncDaoBase(Class tClass) {
        String daoName = tClass.getName();
        dao = daoCache.get(daoName);
        if (dao == null) {
            dao = AsyncDao.create(tClass);
        }
        // create() returns null when the class can't be instantiated, so construction fails fast
        // here.
        if (dao == null) {
            throw new NullPointerException("Async DAO is null !!!");
        }
        daoCache.put(daoName, dao);
    }


    public AsyncDaoBase where(String where, String whereArgs[]) {
        // Subclasses pass whereClause on as the where clause.
        this.whereClause = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public abstract void execute();
}

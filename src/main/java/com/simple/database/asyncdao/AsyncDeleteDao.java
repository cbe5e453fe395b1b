/*
 * Chainable delete: where() sets the selection and execute() queues it; a null selection deletes
 * every row.
 */
package com.simple.database.asyncdao;

public class AsyncDeleteDao<T> extends AsyncDaoBase<T> {

    public AsyncDeleteDao(Class tClass) {
        super(tClass);
    }

    @Override
    public void execute() {
        dao.delete(this.whereClause, this.whereArgs);
    }
}

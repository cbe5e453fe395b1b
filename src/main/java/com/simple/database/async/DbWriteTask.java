package com.simple.database.async;

/**
 * A write run with executeSerial; it produces no result for a callback.
 */
public abstract class DbWriteTask extends DbAsyncTask<Object> {
}

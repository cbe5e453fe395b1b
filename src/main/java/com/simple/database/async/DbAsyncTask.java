/*
 * Runs a subclass's loadData() on a background database thread inside a transaction, then posts
 * the result to the main thread, first to onResult() and then to the optional ResultCallback2.
 * executeSerial() always queues on the single-thread executor. execute() uses the two-thread pool
 * only in write-ahead-logging mode and otherwise falls back to the serial queue. Until
 * DatabaseHelper2 is ready, both entry points re-post themselves every 50 ms and share one retry
 * counter, which a finished run resets.
 */
package com.simple.database.async;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.simple.database.DatabaseHelper2;
import com.simple.database.callback.ResultCallback2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 数据库查询异步执行
 */
public abstract class DbAsyncTask<T> {

    /**
     * Null when the no-argument constructor is used; the task then reports only through
     * onResult().
     */
    private ResultCallback2<T> callback;
    /**
     * One factory serves both executors, so every database thread gets the "sampleapp-db" name
     * prefix and the highest priority.
     */
    private static final ThreadFactory threadFactory = new NamedThreadFactory(Thread.MAX_PRIORITY, "sampleapp-db");
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(threadFactory); //写
    private static final ExecutorService poolExecutor = Executors.newFixedThreadPool(2, threadFactory); // 读
    /**
     * Bound to the main looper, so retries, onResult() and callbacks all run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DbAsyncTask() {
    }

    public DbAsyncTask(ResultCallback2<T> callback) {
        this.callback = callback;
    }

    protected abstract T loadData();

    private int retryCount = 0;

    /**
     * Shared body for both executors; deliverResult() inside runInTransaction() queues onResult()
     * before the callback is queued here.
     */
    private Runnable task = new Runnable() {
        public void run() {
            T result = runInTransaction();
            if (callback != null) {
                notifyCallback(result, callback);
            }
        }
    };

    /**
     * 串行
     */
    public void executeSerial() {
        if (DatabaseHelper2.isReady()) {
            serialExecutor.submit(task);
        } else {//重试
            // Because of the post-increment, checks at counts 0 through 40 pass, so a task gives
            // up silently after 41 delayed retries, roughly two seconds.
            if (retryCount++ > 40) {
                return;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeSerial();
                }
            }, 50);
        }
    }

    /**
     * 并发
     */
    public void execute() {
        if (DatabaseHelper2.isReady()) {
            // WAL lets readers run beside a writer, so only then is the two-thread pool used.
            if (DatabaseHelper2.getInstance().isWriteAheadLogging()) {
                poolExecutor.submit(task);
            } else {
                serialExecutor.submit(task);
            }
        } else {//重试
            if (retryCount++ > 40) {
                return;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, 50);
        }

    }

    private synchronized T runInTransaction() {
        T data = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseHelper2.getInstance().getWritableDatabase();

            if (database != null && database.isOpen()) {

                // In WAL mode a non-exclusive (IMMEDIATE) transaction lets other connections keep
                // reading; otherwise beginTransaction() takes an exclusive lock.
                if (DatabaseHelper2.getInstance().isWriteAheadLogging()) {
                    database.beginTransactionNonExclusive();
                } else {
                    database.beginTransaction();
                }

                data = loadData();
                database.setTransactionSuccessful();
            } else {
                deliverResult(data);
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            deliverResult(data);
            retryCount = 0;
        }

        return data;
    }

    protected void onResult(T data) {
    }

    private void deliverResult(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    <T> void notifyCallback(final T result, final ResultCallback2<T> resultCallback) {
        if (resultCallback == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(result);
            }
        });
    }
}

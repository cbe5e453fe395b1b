/*
 * Runs tasks on one shared background-priority HandlerThread that is started at class load, and
 * returns results to the main thread. execute calls onPreExecute on the calling thread, posts
 * doInBackground to the worker and then posts onResult to the main looper. All tasks share this
 * one thread, so they run one at a time in post order.
 */
package com.belvalin.asynctask;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public abstract class BackgroundTask<Result> {

    private static final HandlerThread workerThread;

    static {
        workerThread = new HandlerThread(BackgroundTask.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
    }

    protected abstract Result doInBackground();

    protected void onResult(Result result) {

    }

    protected void onPreExecute() {

    }

    /**
     * Calling execute twice on one instance runs doInBackground twice.
     */
    public final BackgroundTask<Result> execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Handler backgroundHandler = new Handler(workerThread.getLooper());

        onPreExecute();

        backgroundHandler.post(new Runnable() {

            public void run() {
                final Result result = doInBackground();

                mainHandler.post(new Runnable() {

                    public void run() {
                        onResult(result);
                    }
                });
            }
        });

        return this;
    }
}

package com.simple.database.async;

/**
 * DbAsyncTask with AsyncTask-style hooks: the work goes in runInBackground, the result reaches
 * onPostExecute on the main thread. Subclasses may override loadData instead.
 */
public abstract class DbTask<T> extends DbAsyncTask<T> {

    @Override
    protected T loadData() {
        return runInBackground();
    }

    protected T runInBackground() {
        return null;
    }

    @Override
    protected void onResult(T data) {
        onPostExecute(data);
    }

    protected void onPostExecute(T result) {
    }
}

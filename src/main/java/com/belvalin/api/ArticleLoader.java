/*
 * Starts background tasks that fetch one NewsItem and pass the result to a ResponseCallback.
 * fetchArticle runs NewsItemTask on BaseNewsTask's shared threadPool, and fetchArticleOnPool runs
 * NewsClickTask on AsyncTask's THREAD_POOL_EXECUTOR.
 */
package com.belvalin.api;

import android.os.AsyncTask;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.news.task.BaseNewsTask;
import com.belvalin.news.task.NewsClickTask;
import com.belvalin.news.task.NewsItemTask;

public class ArticleLoader {
    public void fetchArticle(NewsItem newsItem, ResponseCallback<NewsItem> requestListener) {
        NewsItemTask task = new NewsItemTask();
        task.setListener(requestListener);
        task.executeOnExecutor(BaseNewsTask.threadPool, new NewsItem[]{newsItem});
    }

    public void fetchArticleOnPool(NewsItem item, ResponseCallback<NewsItem> callback) {
        // If starting the task throws, for example when the executor rejects it, the stack trace
        // is printed and the callback is never called.
        try {
            NewsClickTask task = new NewsClickTask();
            task.setListener(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

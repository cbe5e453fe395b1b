/*
 * Sends two article requests and parses what comes back. fetchExpiring posts to a per-article
 * "expiring" URL and parses the reply into one NewsItem on the response thread. fetchPrevVideos
 * fetches earlier related videos and passes the JSON to loadNewsList. loadNewsList parses that
 * JSON and preloads images on a background thread before the list is delivered. Both requests give
 * sendRequest the same callback as their last argument, next to the success listener.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.news.parse.NewsListParser2;
import com.belvalin.share.NewsSourceUtils;
import com.belvalin.support.image.ImagePreloader;
import com.belvalin.asynctask.BackgroundTask;

import java.util.List;

import org.json.JSONObject;

public class ArticleApi extends BaseApi {

    /**
     * Static parsers are shared by every ArticleApi instance and by every request they make.
     */
    private static final NewsListParser2 newsParser = new NewsListParser2();
    private static final NewsItemParser articleParser = new NewsItemParser();

    public void fetchExpiring(final NewsItem newsItem, final ResponseCallback<NewsItem> callback) {
        // For example, contentType "news" and url "abc" give apiV2Url +
        // "articles/news/abc/expiring/".
        sendRequest(Request.Method.POST, ApiHosts.apiV2Url + "articles/" + newsItem.contentType + "/" + newsItem.url + "/expiring/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // A null first argument signals success, and the second argument carries the
                    // parsed article.
                    callback.onComplete(null, articleParser.parse(response));
                }
            }
        }, callback);
    }

    public void fetchPrevVideos(NewsItem item, String lastVideoId, final ListCallback callback) {
        String url = ApiHosts.apiV9Url + "categories/related/videos/prev/" + item.url + "/";
        // The query is added only for a non-empty id: "v9" gives
        // ".../prev/<url>/?last_play_video_id=v9", while null or "" leaves the URL without a
        // query.
        if (!TextUtils.isEmpty(lastVideoId)) {
            url += "?last_play_video_id=" + lastVideoId;
        }

        sendRequest(Request.Method.GET, url, NewsSourceUtils.buildSourceParams(item),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadNewsList(response, callback);
                }
            }, callback);
    }

    // parses the list in the background and hands it to the callback
    private void loadNewsList(final JSONObject json, final ListCallback callback) {
        new BackgroundTask() {
            protected List<NewsItem> parseNewsList() {
                List<NewsItem> newsList = newsParser.parse(json);
                // Image preloading runs on the same background thread, so the callback gets the
                // list only after preloading has been started.
                ImagePreloader.preload(newsList, BelvaLinSdk.getImageCache(), 3);
                return newsList;
            }

            @Override
            protected void onResult(Object result) {
                // The Object result is the list that doInBackground returned, cast back to
                // List<NewsItem>.
                deliverResult((List<NewsItem>) result);
            }

            protected void deliverResult(List<NewsItem> result) {
                // The callback is not null-checked here, so fetchPrevVideos expects a non-null
                // callback.
                callback.onComplete(null, result);
            }

            @Override
            protected Object doInBackground() {
                // doInBackground only delegates to parseNewsList, and its return value is what
                // onResult receives.
                return parseNewsList();
            }
        }.execute();
    }
}

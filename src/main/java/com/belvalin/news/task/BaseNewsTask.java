/*
 * Base AsyncTask that fetches one news item over HttpURLConnection in the background and hands the
 * JSON to a subclass parser. The flow runs doInBackground, doRequest, buildUrl,
 * configureConnection, then parseResponse on HTTP 200. Any other status goes to handleErrorCode,
 * which may post an event and call the onRequestError hook. Subclasses supply parseResponse and
 * may override buildUrl, doRequest or onRequestError. The thread pool and the error parser are
 * static and shared by every task.
 */
package com.belvalin.news.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.brivotec.utils.io.IoUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.host.LanguageManager;
import com.belvalin.net.ApiResult;
import com.belvalin.api.FeedApi;
import com.belvalin.parser.ApiErrorParser;
import com.belvalin.support.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseNewsTask<R> extends AsyncTask<NewsItem, Void, R> {
    /**
     * The pool size is the smaller of the core count and 4: 8 cores give 4 threads, 2 cores give
     * 2.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime()
        .availableProcessors(), 4));
    private static ApiErrorParser errorChecker = new ApiErrorParser();

    /**
     * Builds the query string, without the leading "?", that follows the article URL. source
     * defaults to "main". "subsrc=preload" is added only when the item has a duration, and
     * videoTitle is sent as refresh_id.
     */
    public static String buildNewsUrl(NewsItem item) {
        StringBuilder builder = new StringBuilder();
        builder.append(FeedApi.getCommonQuery());

        String source = item.extras.getString("news_source");
        source = TextUtils.isEmpty(source) ? "main" : source;

        builder.append("&").append("source").append("=").append(source);

        if (item.hasDuration()) {
            builder.append("&").append("subsrc");
            builder.append("=");

            builder.append("preload");
        }

        if (!TextUtils.isEmpty(item.videoTitle)) {
            builder.append("&");
            builder.append("refresh_id");
            builder.append("=");
            builder.append(item.videoTitle);
        }

        if (!TextUtils.isEmpty(item.articleUrl)) {
            builder.append("&");
            // articleUrl is appended verbatim after "&" with no key of its own.
            builder.append(item.articleUrl);
        }

        String action = item.extras.getString("action", "");
        if (!TextUtils.isEmpty(action)) {
            builder.append("&").append("action").append("=")
                .append(action);
        }

        String category = item.source;
        if (!TextUtils.isEmpty(category)) {
            // Spaces in the category become underscores, so "top stories" is sent as
            // "cate=top_stories". The cate and imp keys are written on every call.
            category = category.replace(" ", "_");
        }

        builder.append("&").append("cate").append("=").append(category);
        builder.append("&").append("imp").append("=").append(1);
        return builder.toString();
    }

    protected abstract R parseResponse(JSONObject jsonObject);

    /**
     * Only items[0] is requested. A null first item, any non-200 status, or any Throwable leads to
     * a null result. The finally block disconnects and closes whichever stream was opened, input
     * or error.
     */
    protected R doRequest(NewsItem... items) {
        if (items[0] != null) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                String targetUrl = buildUrl(items[0]);
                URL url = new URL(targetUrl);
                connection = (HttpURLConnection) url.openConnection();
                configureConnection(connection);
                int responseCode = connection.getResponseCode();
                // Only an exact 200 counts as success; any other status, including other 2xx
                // codes, takes the error path.
                if (responseCode == 200) {
                    inputStream = connection.getInputStream();
                    String res = IoUtils.readString(inputStream);
                    return parseResponse(new JSONObject(res));
                }

                inputStream = connection.getErrorStream();

                String err = IoUtils.readString(inputStream);
                DebugLog.logError("", "err: " + err);
                handleErrorCode(err, items[0]);

            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                IoUtils.closeQuietly(inputStream);
            }

        }
        return null;
    }

    /**
     * Only result code 20002 has an effect: it posts a NewsUpdateEvent with 11 and calls
     * onRequestError. All other codes are ignored beyond the log line.
     */
    private void handleErrorCode(String err, NewsItem newsItem) {
        ApiResult result = errorChecker.parse(err);
        if (!TextUtils.isEmpty(err)
            && result != null) {
            if (result.code == 20002) {
                de.greenrobot.event.EventBus.getDefault().post(NewsUpdateEvent.create(newsItem, 11));
                onRequestError(newsItem);
            }
        }
    }

    private void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json");
        String token = FeedApi.getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            // The token is sent with a "HIN " prefix, and only when it is non-empty.
            connection.setRequestProperty("Authorization", "HIN " + token);
        }

        connection.setRequestProperty("lang", LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext()));

        // Only the connect timeout is set; the read timeout keeps the connection's default.
        connection.setConnectTimeout(15000);
    }

    protected String buildUrl(NewsItem item) {
        return FeedApi.getArticleUrl(item) + "?" + buildNewsUrl(item);
    }

    /**
     * Empty hook, called only for error code 20002.
     */
    protected void onRequestError(NewsItem item) {

    }

    @Override
    protected R doInBackground(NewsItem... items) {
        return doRequest(items);
    }
}

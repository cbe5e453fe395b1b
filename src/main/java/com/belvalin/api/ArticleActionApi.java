/*
 * Sends article actions (share, like, unlike, video and image download, report) to the v2 API
 * through BaseApi.send. The shared DataCache turns each reply into a Boolean for the caller.
 * Share, like and unlike are wrapped in ActionResultCallback, so every outcome first fires a
 * "<name>_success" or "<name>_failed" event on the SDK listener and then reaches the caller.
 * Downloads and reports go straight to the caller's callback. reportVideoError builds its own body
 * with a fixed reason.
 */
package com.belvalin.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;

import org.json.JSONObject;

public class ArticleActionApi extends BaseApi {
    private static DataCache dataCache = DataCache.getInstance();

    // Reports the action's outcome as an event, then forwards the result
    private static class ActionResultCallback implements BooleanCallback {
        private final String actionName;
        private final BooleanCallback callback;

        public ActionResultCallback(String actionName, BooleanCallback callback) {
            this.actionName = actionName;
            this.callback = callback;
        }

        @Override
        public void onResult(ApiResult error, Boolean value) {
            // Three cases count as failure: a non-null error, a null value, or a false value. Only
            // an error-free true counts as success.
            if (error != null || value == null || !value.booleanValue()) {
                BelvaLinSdk.getListener().onEventBundle(this.actionName + "_failed", null);
            } else {
                BelvaLinSdk.getListener().onEventBundle(this.actionName + "_success", null);
            }
            // The callback may be null, as recordShare passes, and then only the event is fired.
            if (this.callback != null) {
                this.callback.onResult(error, value);
            }
        }
    }

    /**
     * Joins the parts with no checks. Example: id "world", source "n42", prefix "/likes/" gives
     * apiV2Url + "articles/world/n42/likes/".
     */
    private String buildActionUrl(String id, String source, String prefix) {
        return ApiHosts.apiV2Url + "articles/" + id + "/" + source + prefix;
    }

    private void sendRecordAction(NewsReadRecord record, String action, String method, final BooleanCallback callback) {
        // record.category fills the first path segment and record.newsId the second.
        String url = this.buildActionUrl(record.category, record.newsId, action);
        url = this.appendParams(url, record.channel, record.source);
        JSONObject params = this.toJson(record, method);
        int httpMethod = com.android.volley.Request.Method.POST;
        // UNLIKE uses the same "/likes/" path as LIKE and differs only by the DELETE method. Every
        // other action is a POST.
        if ("UNLIKE".equalsIgnoreCase(method)) {
            httpMethod = com.android.volley.Request.Method.DELETE;
        }
        String versionSource = record.extras.getString("from_source");
        String versionCate = record.extras.getString("from_category");
        // These two values are appended with "&", so they follow the query part that appendParams
        // produced, and they are not URL-encoded.
        url += "&from_source=" + versionSource + "&from_category=" + versionCate;
        this.send(httpMethod, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // On success the error is null and the value is whatever DataCache.parse makes
                    // of the reply. The callback also serves as the error handler passed to send.
                    callback.onResult(null, dataCache.parse(response));
                }
            }
        }, callback, "");
    }

    public void recordShare(NewsReadRecord record) {
        // Share has no caller callback, so its result is seen only as a share_success or
        // share_failed event.
        this.sendRecordAction(record, "/shares/", "SHARE", new ActionResultCallback("share", null));
    }

    public void recordLike(NewsReadRecord record, BooleanCallback callback) {
        this.sendRecordAction(record, "/likes/", "LIKE", new ActionResultCallback("like", callback));
    }

    public void recordUnlike(NewsReadRecord record, BooleanCallback callback) {
        this.sendRecordAction(record, "/likes/", "UNLIKE", new ActionResultCallback("unlike", callback));
    }

    public void recordVideoDownload(NewsReadRecord record, BooleanCallback callback) {
        // No ActionResultCallback here, so downloads and reports fire no success or failure event.
        this.sendRecordAction(record, "/download/", "DOWNLOAD_VIDEO", callback);
    }

    public void recordImageDownload(NewsReadRecord record, BooleanCallback callback) {
        this.sendRecordAction(record, "/download/", "DOWNLOAD_IMAGE", callback);
    }

    public void reportArticle(NewsReadRecord record, BooleanCallback callback) {
        this.sendRecordAction(record, "/report/", "REPORT", callback);
    }

    public void reportVideoError(NewsItem newsItem, final BooleanCallback callback) {
        // The path is built from the item's contentType and url, and its videoTitle and articleUrl
        // go to appendParams.
        String action = this.buildActionUrl(newsItem.contentType, newsItem.url, "/report/");
        action = this.appendParams(action, newsItem.videoTitle, newsItem.articleUrl);
        JSONObject requestData = new JSONObject();
        // The body carries only the fixed reason "youtube_error", with none of the per-record JSON
        // that sendRecordAction builds.
        this.putParam(requestData, "reason", "youtube_error");
        this.send(Request.Method.POST, action, requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### report video resp : " + response);
                if (callback != null) {
                    callback.onResult(null, dataCache.parse(response));
                }
            }
        }, callback);
    }
}

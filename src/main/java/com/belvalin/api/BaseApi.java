/*
 * Base class for the HTTP API clients. It builds query URLs and JSON bodies, and wraps a Volley
 * JsonObjectRequest or JsonArrayRequest around a caller's success listener and an ApiErrorListener
 * that carries the caller's callback. Every request goes to one static RequestSender, on the
 * shared VolleyClient queue unless another queue is passed. Many protected methods are plain
 * aliases of request, requestArray, buildUrl, buildRecordJson or putValue with the same arguments,
 * so a change to those core methods reaches all of them.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net3.VolleyClient;
import com.belvalin.p.request.RequestManager;
import com.belvalin.p.request.RequestSender;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
    protected static final String tag = "c";
    /**
     * Looked up once in the static initialiser and shared by every subclass instance. Every
     * enqueue variant and cancel end in this sender.
     */
    protected static RequestSender sender;

    static {
        sender = RequestManager.getSender();
    }

    public BaseApi() {
    }

    protected String buildUrl(String urlBase, String refreshId, String extraQuery) {
        return buildUrl(urlBase, refreshId, extraQuery, null);
    }

    protected String buildUrl(String urlBase, String refreshId, String extraQuery, Map<String, String> params) {
        StringBuilder strBuilder = new StringBuilder(urlBase);
        if(!urlBase.contains("?")) {
            strBuilder.append("?");
        }

        if(!TextUtils.isEmpty(refreshId)) {
            strBuilder.append("refresh_id=").append(refreshId);
        }

        if(!TextUtils.isEmpty(extraQuery)) {
            strBuilder.append("&").append(extraQuery);
        }

        if(params != null) {
            for(String key : params.keySet()) {
                strBuilder.append("&").append(key).append("=").append(params.get(key));
            }
        }

        return strBuilder.toString();
    }

    /**
     * Fills the fixed event fields first and the record's extras after them. Because
     * JSONObject.put replaces a key, an extras entry with the same name as a fixed field
     * overwrites it.
     */
    protected JSONObject buildRecordJson(NewsReadRecord record, String eventType) {
        JSONObject body = new JSONObject();
        this.putValue(body, "event_type", eventType);
        this.putValue(body, "duration", Float.valueOf(record.readSpeed));
        this.putValue(body, "news_id", record.newsId);
        this.putValue(body, "rank", Integer.valueOf(record.readPosition));
        // Send time in epoch milliseconds; the Timestamp wrapper returns the same value as
        // System.currentTimeMillis().
        this.putValue(body, "time", Long.valueOf(new Timestamp(System.currentTimeMillis()).getTime()));
        // JSONObject rejects NaN. putValue would swallow that exception and leave page_pos out of
        // the body, so a NaN ratio is sent as 1 instead.
        this.putValue(body, "page_pos", Float.valueOf(Float.isNaN(record.readRatio) ? 1f : record.readRatio));
        this.putValue(body, "order", Long.valueOf(record.timestamp));
        if(record.extras.size() > 0) {
            for(String key : record.extras.keySet()) {
                // Each extra is read as a string, with "" when the value is absent or not a
                // string.
                this.putValue(body, key, record.extras.getString(key, ""));
            }
        }

        // The source field falls back to "main" only when the extras lack it, so a source the
        // caller supplied is kept.
        if(!record.extras.containsKey("source")) {
            this.putValue(body, "source", "main");
        }

        return body;
    }

    protected <T extends Object> void request(int method, String url, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, new HashMap(), listener, callback);
    }

    /**
     * The error listener must exist first because the request takes it in its constructor. It then
     * gets the request through setRequest so it can refer back to it.
     */
    protected <T extends Object> void request(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        ApiErrorListener errorListener = new ApiErrorListener(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, listener, errorListener);
        errorListener.setRequest(request);
        // A failure while copying params is printed, and the request is still sent.
        if(params != null) {
            try {
                request.getParams().putAll(params);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Only this params overload turns off Volley's response cache. The JSON-body overloads
        // leave the request's default.
        request.setShouldCache(false);
        this.enqueue(request);
    }

    protected <T extends Object> void request(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        ApiErrorListener errorListener = new ApiErrorListener(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, listener, errorListener);
        errorListener.setRequest(request);
        this.enqueue(request);
    }

    /**
     * Like the body overload above, but the extra string goes to enqueue as the requestTag passed
     * on to the sender.
     */
    protected <T extends Object> void request(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback, String requestTag) {
        ApiErrorListener errorListener = new ApiErrorListener(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, listener, errorListener);
        errorListener.setRequest(request);
        this.enqueue(request, requestTag);
    }

    /**
     * Uses the shared VolleyClient queue, with isTag false and no tag.
     */
    public void enqueue(Request<?> request) {
        this.send(request, VolleyClient.getInstance().getRequestQueue(), false, null);
    }

    protected void enqueue(Request<?> request, RequestQueue queue) {
        this.send(request, queue, false, null);
    }

    /**
     * Single exit point: every enqueue overload in this class calls it, so behaviour added here
     * reaches all of them.
     */
    protected void send(Request<?> request, RequestQueue queue, boolean isTag, String requestTag) {
        sender.send(request, queue, isTag, requestTag);
    }

    protected void enqueue(Request<?> request, String requestTag) {
        this.send(request, VolleyClient.getInstance().getRequestQueue(), false, requestTag);
    }

    /**
     * Null params leave the request unchanged. Copy failures are printed and ignored, as in
     * request.
     */
    protected void addParams(Request<?> request, Map<String, String> params) {
        if(params != null) {
            try {
                request.getParams().putAll(params);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as enqueue(request), but passes the caller's isTag flag on to the sender.
     */
    protected void enqueue(Request<?> request, boolean isTag) {
        this.send(request, VolleyClient.getInstance().getRequestQueue(), isTag, null);
    }

    public void cancel(Object requestTag) {
        sender.cancel(requestTag);
    }

    /**
     * JSONException is swallowed and printed only when BelvaLinSdk.isEnabled() is true. A rejected
     * value therefore leaves the key out, and the body is still sent.
     */
    protected void putValue(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        }
        catch(JSONException e) {
            if(BelvaLinSdk.isEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public <T extends Object> void requestArray(int method, String url, Response.Listener<JSONArray> listener, ResponseCallback<T> callback) {
        // Passes null params, which addParams skips.
        this.requestArray(method, url, null, listener, callback);
    }

    public <T extends Object> void requestArray(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, ResponseCallback<T> callback) {
        // Same construction order as request: error listener, then request, then setRequest, then
        // params and queue. No cache flag is set here.
        ApiErrorListener errorListener = new ApiErrorListener(callback, url);
        JsonArrayRequest request = new JsonArrayRequest(method, url, listener, errorListener);
        errorListener.setRequest(request);
        this.addParams(request, params);
        this.enqueue(request);
    }

    /**
     * Same as buildUrl: refresh_id and the raw ext_params string go into the query.
     */
    protected String appendParams(String url, String refreshId, String extParams) {
        return buildUrl(url, refreshId, extParams);
    }

    /**
     * Same as buildUrl with params: each entry is appended as "&key=value", unencoded.
     */
    protected String appendUrlParams(String url, String refreshId, String extParams, Map<String, String> params) {
        return buildUrl(url, refreshId, extParams, params);
    }

    /**
     * toJson and buildRequestBodyWithNews are aliases of buildRecordJson. put, putParam, putJson
     * and putJsonValue below are aliases of putValue.
     */
    protected JSONObject toJson(NewsReadRecord record, String eventType) {
        return buildRecordJson(record, eventType);
    }

    protected JSONObject buildRequestBodyWithNews(NewsReadRecord record, String eventType) {
        return buildRecordJson(record, eventType);
    }

    protected void put(JSONObject object, String key, Object value) {
        putValue(object, key, value);
    }

    protected void putParam(JSONObject object, String key, Object value) {
        putValue(object, key, value);
    }

    protected void putJson(JSONObject object, String key, Object value) {
        putValue(object, key, value);
    }

    protected void putJsonValue(JSONObject object, String key, Object value) {
        putValue(object, key, value);
    }

    /**
     * Queues the request with the Authorization header.
     */
    public void addRequest(Request<?> request) {
        this.enqueue(request);
    }

    /**
     * skipAuth true leaves out the Authorization header, as register and login need.
     */
    public void addRequest(Request<?> request, boolean skipAuth) {
        this.enqueue(request, skipAuth);
    }

    public void cancelRequests(Object requestTag) {
        this.cancel(requestTag);
    }

    /**
     * These sendRequest overloads, and the sendObjectRequest, sendJsonBodyRequest,
     * sendParamsRequest, sendArrayRequest, sendArrayParamsRequest and int-method send overloads,
     * only forward to request or requestArray with the same arguments.
     */
    protected <T extends Object> void sendRequest(int method, String url, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, listener, callback);
    }

    /**
     * The map becomes request params, which RequestManager puts into the query string.
     */
    protected <T extends Object> void sendRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, params, listener, callback);
    }

    /**
     * The object is sent as the JSON body.
     */
    protected <T extends Object> void sendRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, body, listener, callback);
    }

    /**
     * A non-empty token is sent as "Authorization: HIN <token>" in place of the current user's.
     */
    protected <T extends Object> void sendRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback, String token) {
        this.request(method, url, body, listener, callback, token);
    }

    protected <T extends Object> void sendObjectRequest(int method, String url, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, listener, callback);
    }

    protected <T extends Object> void sendJsonBodyRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, body, listener, callback);
    }

    protected <T extends Object> void sendParamsRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, params, listener, callback);
    }

    protected <T extends Object> void sendArrayRequest(int method, String url, Response.Listener<JSONArray> listener, ResponseCallback<T> callback) {
        this.requestArray(method, url, listener, callback);
    }

    protected <T extends Object> void sendArrayRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, ResponseCallback<T> callback) {
        this.requestArray(method, url, params, listener, callback);
    }

    protected <T extends Object> void sendArrayParamsRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, ResponseCallback<T> callback) {
        this.requestArray(method, url, params, listener, callback);
    }

    protected <T extends Object> void send(int method, String url, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, listener, callback);
    }

    protected <T extends Object> void send(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback) {
        this.request(method, url, body, listener, callback);
    }

    /**
     * The trailing string is the Authorization token; an empty one keeps the current user's.
     */
    protected <T extends Object> void send(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ResponseCallback<T> callback, String token) {
        this.request(method, url, body, listener, callback, token);
    }
}

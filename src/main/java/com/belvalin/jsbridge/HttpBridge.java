/*
 * Lets page script make HTTP GET, POST, PUT and DELETE calls. Each public method checks detachment
 * and url validity, then calls sendRequest, which builds a JsonObjectRequest from the resolved url
 * and the "params" object and queues it on one static BaseApi. Successful responses reach the
 * JsCallback through deliverResult. Failures go through HttpErrorCallback, which answers with
 * {err_code, msg}, or for GET replays an earlier good response for the same url and params. The
 * response cache belongs to each bridge and is cleared on detach, while isNetworkOffline is static
 * and shared by all bridges.
 */
package com.belvalin.jsbridge;

import android.util.Log;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.PromConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.net.JsonResponseListener;
import com.belvalin.api.ApiErrorListener;
import com.belvalin.api.BaseApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.apkcache.ApkPreloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP bridge
 */
public class HttpBridge extends BaseWebBridge {

    /**
     * Set to true only in HttpErrorCallback.onError, when the device has no connection and no
     * cached response was replayed; any deliverResult call sets it back to false.
     */
    public static boolean isNetworkOffline;
    private static BaseApi requestQueue = new BaseApi();
    /**
     * Keyed by the url alone, or by the url followed by the params JSON text; only GET responses
     * without "err_code" are stored.
     */
    private final Map<String, JSONObject> responseCache = new HashMap<>();

    public HttpBridge(String expectHost, WebView webView) {
        super(expectHost, webView);
    }

    /**
     * 添加参数----注意，无论url中带参数没有，这里 保修新增的参数信息
     */
    private void addRequestParams(Request<?> request, JSONObject param) {
        // Only GET and DELETE get the params added one by one through addParam; for every method,
        // sendRequest also passes the same object to the JsonObjectRequest constructor. Values go
        // through optString, so {"page":2} adds page="2"; a null or empty object adds nothing.
        if (request != null
                && param != null
                && param.length() != 0) {
            int method = request.getMethod();
            if (method == Request.Method.GET || method == Request.Method.DELETE) {
                try {
                    Iterator<String> iterator = param.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = param.optString(key);
                        request.addParam(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String resolveUrl(JSONObject requestParam) {
        // A missing url becomes "", so no later string call meets null.
        String url = requestParam.optString("url", "");

        // A path starting with "/" is prefixed with ApiHosts.getHost(); for example, "/v1/feed"
        // becomes host + "/v1/feed", and absolute urls stay as they are.
        if (url.startsWith("/")) {
            // Add host for this url
            url = ApiHosts.getHost() + url;
        }

        return url;
    }

    protected <T> void sendRequest(
            final int method,
            final JSONObject requestParam,
            final JsonResponseListener listener,
            final ResponseCallback<T> callback) {

        // These checks repeat the callers' own checks, so they also apply when a subclass calls
        // sendRequest directly.
        if (isDetached()) {
            return;
        }

        // If this url is invalid, just ignore it.
        if (isUrlInvalid(requestParam)) {
            return;
        }

        String param = requestParam.toString();
        DebugLog.logError("", "### js http req param : " + param);
        String url = resolveUrl(requestParam);

        JSONObject requestParams = requestParam.optJSONObject("params");

        final ApiErrorListener<T> errorListener = new ApiErrorListener<>(
                callback,
                url);

        JsonObjectRequest request = new JsonObjectRequest(
                method,
                url,
                requestParams,
                listener,
                errorListener);

        addRequestParams(request, requestParams);
        // The error listener is given the request only after the request is built, because the
        // request constructor needs the listener first.
        errorListener.setRequest(request);
        requestQueue.addRequest(request);
    }


    public void get(final JSONObject requestParam, final JsCallback callback) {
        if (isDetached()) {
            return;
        }

        if (isUrlInvalid(requestParam)) {
            return;
        }

        final String url = resolveUrl(requestParam);
        final JSONObject params = requestParam.optJSONObject("params");
        final String cacheKey = params == null ? url : url + params.toString();
        // Looked up before the request is sent, so on error the reply is the response cached by an
        // earlier call, not by this one.
        final JSONObject cachedResponse = responseCache.get(cacheKey);

        sendRequest(Request.Method.GET, requestParam, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses carrying "err_code" are neither cached nor passed to ApkPreloader, but
                // they are still delivered and parsed for promotions.
                if (response != null
                        && !response.has("err_code")) {
                    responseCache.put(cacheKey, response);
                    ApkPreloader.capturePromotionCode(url, response);
                }

                deliverResult(callback, response);

                // Runs after delivery, even when the callback was skipped because the bridge is
                // detached or the callback is null.
                PromConfig.parsePromotion(response);
            }
        }, new HttpErrorCallback(callback, cachedResponse));
    }

    public void post(final JSONObject requestParam, final JsCallback callback) {

        if (isDetached()) {
            return;
        }

        if (isUrlInvalid(requestParam)) {
            return;
        }

        sendRequest(Request.Method.POST, requestParam, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                deliverResult(callback, response);
                PromConfig.parsePromotion(response);
            }
        }, new HttpErrorCallback(callback));
    }

    public void put(final JSONObject requestParam, final JsCallback callback) {

        if (isDetached()) {
            return;
        }

        if (isUrlInvalid(requestParam)) {
            return;
        }

        sendRequest(Request.Method.PUT, requestParam, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                deliverResult(callback, response);
            }
        }, new HttpErrorCallback(callback));
    }

    public void delete(final JSONObject requestParam, final JsCallback callback) {

        if (isDetached()) {
            return;
        }

        if (isUrlInvalid(requestParam)) {
            return;
        }

        sendRequest(Request.Method.DELETE, requestParam, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                deliverResult(callback, response);
            }
        }, new HttpErrorCallback(callback));
    }

    @Override
    public void detach() {
        super.detach();
        // Clears the cache after the parent detach, so a detached bridge keeps no responses.
        responseCache.clear();
    }

    protected void deliverResult(JsCallback callback, JSONObject data) {
        // The flag is cleared before the callback check, so any success, even after detach, marks
        // the network as online.
        isNetworkOffline = false;
        if (isCallbackInvalid(callback)) {
            return;
        }
        callback.onResult(data);
    }

    @Override
    protected boolean isCallbackInvalid(JsCallback callback) {
        return isDetached() || callback == null;
    }

    /**
     * Static, so it keeps no reference to the bridge; it does not check detachment and answers the
     * callback even after detach.
     */
    public static class HttpErrorCallback implements ResponseCallback<Integer> {

        private JsCallback callback;
        private JSONObject cachedResponse;

        public HttpErrorCallback(JsCallback callback) {
            this.callback = callback;
        }

        public HttpErrorCallback(JsCallback callback, JSONObject cachedResponse) {
            this.callback = callback;
            this.cachedResponse = cachedResponse;
        }


        /**
         * Builds {"err_code": code, "msg": message}.
         */
        private static JSONObject buildErrorJson(int code, String message) {
            JSONObject data = new JSONObject();
            try {
                data.put("err_code", code);
                data.put("msg", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public void onError(final ApiResult result, Integer requestId) {
            Log.e("", "### js bridge http error : " + callback);

            if (callback == null) {
                return;
            }

            // A cached GET response is returned as if it were a success, and returning here also
            // leaves isNetworkOffline unchanged.
            if (cachedResponse != null) {
                callback.onResult(cachedResponse);
                return;
            }

            if (result != null) {
                callback.onResult(buildErrorJson(result.code, result.message));
            } else {
                // With no ApiResult, the reply uses err_code -1 and the localized no-network
                // string.
                callback.onResult(buildErrorJson(-1, BelvaLinApp.getInstance().getString(R.string.no_network)));
            }

            // The offline flag is set only after the callback has been answered.
            if (!ScreenUtils.isNetworkConnected(BelvaLinApp.getInstance())) {
                HttpBridge.isNetworkOffline = true;
            }
        }
    }
}

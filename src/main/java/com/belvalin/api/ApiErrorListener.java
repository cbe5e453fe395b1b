/*
 * Turns Volley request failures into failed ApiResult values for a ResponseCallback, reports each
 * one as an http_err event, and tries to recover. A failure that carries a server response has its
 * JSON body parsed, and a non-zero err_code can park the request until a channel fetch succeeds
 * and then resend it. A failure without a response is checked for host-resolution style errors,
 * which refresh the host and enqueue the request again under the new host. setRequest must be
 * called before the error arrives, or neither path has a request to resend.
 */
package com.belvalin.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.net3.VolleyClient;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.hostconfig.HostManager;
import com.belvalin.p.news.ChannelUpdater;
import com.belvalin.support.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorListener<T> implements Response.ErrorListener {

    /**
     * Shared by every listener instance. Requests parked here wait for the channel fetch started
     * in retryAfterForbidden, and resendPendingRequests enqueues and drops them together.
     */
    private static List<Request> pendingRequests = new ArrayList<>();

    private ResponseCallback<T> listener = null;
    private Request request;
    private String url = "";
    /**
     * Read once when the listener is built, so reportHttpError sends the token as it was at
     * construction, not at failure time.
     */
    private String token;

    public ApiErrorListener(ResponseCallback<T> listener) {
        super();
        this.listener = listener;
        this.token = BaseApi.sender.getToken();
    }

    public ApiErrorListener(ResponseCallback<T> listener, String url) {
        super();
        this.listener = listener;
        this.url = url;
        this.token = BaseApi.sender.getToken();
    }

    /**
     * Runs for err_code 403, or for any non-zero err_code while shouldRetry holds. Example:
     * err_code 403 parks the request and starts ChannelUpdater.fetch; err_code 500 with a
     * registered device does nothing here.
     */
    private void retryAfterForbidden(int code) {
        if (code == 403 || shouldRetry()) {
            if (request != null) {
                pendingRequests.add(request);
            }
            ChannelUpdater.fetch(new ResponseCallback<List<ChannelItem>>() {
                @Override
                public void onResult(ApiResult result, List<ChannelItem> channels) {
                    // Resends only on a null result with a non-empty channel list. Any other
                    // outcome leaves the parked requests in the shared list.
                    if (result == null && CollectionUtils.isNotEmpty(channels)) {
                        resendPendingRequests();
                    }
                }
            });
        }
    }

    private void reportHttpError(ApiResult result) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("err_code", String.valueOf(result.code));
        parameters.put("err_msg", result.message);
        DebugLog.logDebug("error info: ", "error_code: " + String.valueOf(result.code) + "err_msg: " + result.message);
        parameters.put("did", DeviceConfig.getInstance().getDeviceId());
        parameters.put("token", token);
        parameters.put("url", url);

        String appVersion = ScreenUtils.getVersionName(BelvaLinSdk.getContext());
        parameters.put("app_version", appVersion);

        BelvaLinSdk.getDataProvider().onEventWithParams("http_err", parameters);
    }

    /**
     * True only when no channel update is in progress and the device is not yet registered.
     */
    public static boolean shouldRetry() {
        return !ChannelUpdater.updating && !DeviceConfig.getInstance().isRegistered();
    }

    public static boolean isUnknownHostError(VolleyError error) {
        boolean handled = false;
        if (error != null) {
            Context context = BelvaLinSdk.getContext();
            String errorInfo = error.getMessage();
            // An empty message or no network connection counts as not handled, so a failure while
            // offline triggers no host refresh.
            if (!TextUtils.isEmpty(errorInfo) && ScreenUtils.isNetworkConnected(context)) {
                if (errorInfo.startsWith("java.net.UnknownHostException") || //域名解析异常
                        errorInfo.contains("<html>") || //返回了 HTML 页面
                        errorInfo.contains("ECONNRESET")) { //连接被重置
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * An error with a networkResponse yields the parsed body's result. Every other error,
     * including null, gets the recovery attempt and then a generic failure with code -1 and an
     * empty message.
     */
    private ApiResult handleError(VolleyError error) {
        if (error != null && error.networkResponse != null ) {
            Log.e("", "### VolleyError error : " + error);
            return parseErrorBody(error);
        } else {
            handleUnknownHostError(error);
            Log.e("", "### unknown error");
        }
        return ApiResult.failure(-1, "");
    }

    private void rewriteHostAndRetry() {
        if (request != null) {
            Uri originUri = Uri.parse(request.getUrl());
            String originUrl = request.getUrl();
            Uri targetHost = Uri.parse(ApiHosts.getHost());
            if (!TextUtils.isEmpty(originUrl) && originUri != null && targetHost != null &&
                    !TextUtils.isEmpty(originUri.getHost()) && !TextUtils.isEmpty(targetHost.getHost())) {
                // String.replace swaps every occurrence of the old host text in the full URL. The
                // same Request object gets the new URL and is enqueued again.
                String targetUrl = originUrl.replace(originUri.getHost(), targetHost.getHost());
                request.setUrl(targetUrl);
                VolleyClient.getInstance().enqueue(request);
            }
        }
    }

    private void resendPendingRequests() {
        try {
            for (Request r : pendingRequests) {
                // Only requests that already carry an Authorization header get it rewritten, using
                // the token read now, after the channel fetch.
                if (r.getHeaders().containsKey("Authorization")) {
                    r.addHeader("Authorization", "HIN " + BaseApi.sender.getToken());
                }
                VolleyClient.getInstance().enqueue(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the loop threw, so requests that were not yet resent when the exception
        // occurred are dropped.
        pendingRequests.clear();
    }

    private void handleUnknownHostError(VolleyError error) {
        if (isUnknownHostError(error)) {
            String errorMessage = error.getMessage();
            reportHttpError(ApiResult.failure(getStatusCode(error), error.getMessage()));
            DebugLog.logError("", "### handleUnknownHostException 异常 : " + errorMessage);
            HostManager.getInstance().refreshHost(BelvaLinSdk.getContext());
            rewriteHostAndRetry();
        } else if (error != null) {
            String errorMessage = error.getMessage();

            // Falls back to toString so the report still has text when getMessage is empty.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = error.toString();
            }
            reportHttpError(ApiResult.failure(getStatusCode(error), errorMessage));
        }
    }

    private int getStatusCode(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        return -1;
    }

    private ApiResult parseErrorBody(VolleyError error) {
        ApiResult result = null;
        try {
            // Decodes the body with the platform default charset. A non-JSON body throws
            // JSONException and leaves result null. A missing err_code reads as 0, which skips the
            // retry.
            String body = new String(error.networkResponse.data);
            JSONObject jo = new JSONObject(body);
            int err_code = jo.optInt("err_code");
            if (err_code != 0) {
                retryAfterForbidden(err_code);
            }
            result = ApiResult.failure(err_code, jo.optString("err_msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the HTTP status code and Volley's message when the body was not JSON.
        // Every result, parsed or fallback, is then reported.
        if (result == null) {
            result = ApiResult.failure(getStatusCode(error), error.getMessage());
        }
        reportHttpError(result);
        return result;
    }

    public void setRequest(Request request) {
        this.request = request;
        // A url given to the constructor wins; otherwise the request's URL is used in error
        // reports.
        if (TextUtils.isEmpty(url) && this.request != null) {
            url = this.request.getUrl();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            // The callback always receives a null payload here; the ApiResult carries the failure.
            listener.onResult(handleError(error), null);
        }
    }
}

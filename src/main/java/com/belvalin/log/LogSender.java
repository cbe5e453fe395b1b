/*
 * Uploads analytics events to the log host. sendAll splits the events into batches. Each batch is
 * POSTed as {"data": ...} to the base URL plus the batch path plus a query of device parameters.
 * On unknown-host errors, RetryErrorListener rotates the host through LogHostManager and resends.
 * Any failure that remains is retried on the main thread after five seconds, until the batch
 * reports itself exhausted.
 */
package com.belvalin.log;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.campaign.ChannelInfo;
import com.belvalin.config.DeviceConfig;
import com.belvalin.net3.VolleyClient;
import com.belvalin.log.LogCache;
import com.belvalin.log.LogSendCallback;
import com.belvalin.statistics.event.Event;
import com.belvalin.log.model.LogBatch;
import com.belvalin.log.model.LogBatchGroup;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiErrorListener;
import com.belvalin.p.device.DeviceIds;
import com.belvalin.hostconfig.HostManager;
import com.belvalin.host.LanguageManager;
import com.belvalin.settings.ConfigHolder;
import com.belvalin.account.UserManager2;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class LogSender {
    // On unknown-host errors switches to the next log host and resends, once per remaining host.
    class RetryErrorListener implements Response.ErrorListener {
        public Request request;
        public BooleanCallback callback;
        public JSONObject body;

        private int retryCount = 0;
        /**
         * Computed when the listener is created. With three hosts it allows two rotations, so each
         * host is tried once.
         */
        private final int maxRetries = LogHostManager.hostCount() - 1;

        private void resend(RetryErrorListener errorListener) {
            if (errorListener == null || errorListener.request == null) return;

            String oldUrl = errorListener.request.getUrl();

            if (TextUtils.isEmpty(oldUrl) || TextUtils.isEmpty(baseUrl)) return;

            Uri oldUri = Uri.parse(oldUrl);
            Uri newUri = Uri.parse(baseUrl);

            // Only the host part is swapped, so the path and query, including the original ts,
            // carry over unchanged.
            String newUrl = oldUrl.replace(oldUri.getHost(), newUri.getHost());

            postJson(newUrl, errorListener.body, errorListener.callback, errorListener);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            boolean unknownHost = ApiErrorListener.isUnknownHostError(error);

            // Any other error, or an unknown-host error after all rotations, reports failure(-1,
            // message) with false to the callback.
            if (unknownHost && retryCount < maxRetries) {
                retryCount++;

                String oldBase = "";

                if (request != null && !TextUtils.isEmpty(request.getUrl())) {
                    Uri oldUri = Uri.parse(request.getUrl());

                    oldBase = oldUri.getScheme() + "://" + oldUri.getHost();
                }

                baseUrl = LogHostManager.rotateHost(oldBase);

                Bundle eventData = new Bundle();
                eventData.putString("host", oldBase);

                BelvaLinSdk.getAnalytics().logEvent("log_host_unknown", eventData);

                resend(this);
            } else if (callback != null) {
                callback.onResult(ApiResult.failure(-1, error.getMessage()), false);
            }
        }
    }

    /**
     * Static and shared by every LogSender. The static block replaces this default with the
     * restored host during class initialisation, and RetryErrorListener rewrites it on each
     * rotation.
     */
    public static String baseUrl = "https://log.primary.example/v1";
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    private RequestQueue requestQueue;
    private String commonParams = "";

    static {
        baseUrl = LogHostManager.loadCurrentHost();
    }

    public LogSender(Context context) {
        requestQueue = createRequestQueue(context);
        // Built once per instance, so screen size, model, time zone and app fields stay fixed for
        // its lifetime.
        commonParams = buildQuery(context);
    }

    /**
     * With a context, builds and starts a private queue with a disk cache under cacheDir/volley
     * and two network threads. A null context or any exception falls back to the shared
     * VolleyClient queue.
     */
    private static RequestQueue createRequestQueue(Context context) {
        RequestQueue requestQueue = null;
        try {
            if (context == null) {
                requestQueue = VolleyClient.getInstance().getRequestQueue();
            } else {
                Cache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"));
                Network network = new BasicNetwork(new HurlStack());
                requestQueue = new RequestQueue(cache, network, 2);
                requestQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (requestQueue == null) {
            requestQueue = VolleyClient.getInstance().getRequestQueue();
        }

        return requestQueue;
    }

    /**
     * The URL is baseUrl, then the batch path, then the fixed query from the constructor, then
     * values read at send time such as location, ids, network and ts in seconds (millis / 1000).
     * imei and imsi are added only with phone-state permission, and group only when it is
     * non-empty.
     */
    private static String buildUrl(String member, String commonParams) {
        Context context = BelvaLinSdk.getContext();
        StringBuilder builder = new StringBuilder(commonParams);
        if (PermissionUtils.canReadPhoneState(context)) {
            builder.append("&imei=").append(DeviceIds.getImei()).append("&imsi=").append(DeviceIds.getImsi());
        }

        builder.append("&lng=").append(DeviceIds.getLongitude()).append("&lat=").append(DeviceIds.getLatitude());
        builder.append("&did=").append(DeviceConfig.getInstance().getDeviceId());
        builder.append("&aid=").append(DeviceIds.getAid());
        builder.append("&u_type=").append(UserManager2.getInstance().isFacebookUser() ? "fb" : "device");
        builder.append("&net=").append(ScreenUtils.getNetworkType(context));
        builder.append("&lang=").append(languageOf(context));
        builder.append("&ts=").append(System.currentTimeMillis() / 1000L);
        String group = DeviceConfig.getInstance().getGroup();
        if (!TextUtils.isEmpty(group)) {
            builder.append("&group=").append(group);
        }

        return baseUrl + member + builder.toString();
    }

    /**
     * Wraps batch.toJson() under "data". If that throws, the exception is printed and an empty
     * object is sent.
     */
    private static JSONObject buildBody(LogBatch batch) {
        JSONObject body = new JSONObject();

        try {
            body.put("data", batch.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    private void sendBatch(final LogBatch batch, final LogSendCallback listener) {
        if (batch == null) return;

        // Exhausted or empty batches are dropped here, and this check is what ends the loop that
        // retryLater starts.
        if (batch.isExhausted() || CollectionUtils.isEmpty(batch.events)) return;

        String url = buildUrl(batch.path, commonParams);
        JSONObject body = buildBody(batch);
        postJson(url, body, new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean success) {
                // Every outcome other than true reaches retryLater; the success listener reports
                // true and the error listener reports false.
                if (success != null && success.booleanValue()) {
                    if (listener != null) {
                        listener.onSent(batch.events);
                    }
                } else if (result != null || success == null || !success.booleanValue()) {
                    retryLater(batch, listener);
                }
            }
        });
    }

    private void postJson(String url, JSONObject body, final BooleanCallback callback) {
        // Each call starts a new RetryErrorListener, so a batch resent by retryLater gets a full
        // round of host rotations again.
        postJson(url, body, callback, new RetryErrorListener());
    }

    private void postJson(String url, JSONObject body, final BooleanCallback callback, RetryErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, true);
                }
            }
        }, errorListener);

        request.setShouldCache(false);
        // Sets a 30 second timeout, one Volley-level retry and a backoff multiplier of 1, so the
        // retry also waits 30 seconds before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Filled in after the request exists, because resend needs the request's URL, body and
        // callback.
        errorListener.request = request;
        errorListener.body = body;
        errorListener.callback = callback;

        this.requestQueue.add(request);
    }

    private static String screenSize(Context context) {
        // Returned as height*width in pixels, e.g. "1920*1080".
        return context.getResources().getDisplayMetrics().heightPixels + "*" + context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Waits 5000 ms, then increments batch.retryCount and calls sendBatch, which rebuilds the URL
     * with the current baseUrl and a new ts.
     */
    private void retryLater(final LogBatch batch, final LogSendCallback listener) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batch.retryCount += 1;
                sendBatch(batch, listener);
            }
        }, 5000L);
    }

    private static String buildQuery(Context context) {
        StringBuilder builder = new StringBuilder();
        String queryStart = "?";
        builder.append(queryStart);
        // String.format uses the default locale, which may write a decimal comma. Float.valueOf
        // then fails, and the size falls back to "4.67".
        String screenSize = String.format("%.2f", ScreenUtils.getScreenInches(context));
        try {
            Float.valueOf(screenSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            screenSize = "4.67";
        }
        builder.append("size=").append(screenSize).append("&resolution=").append(screenSize(context));
        // An exception here skips the rest of this block, so model, timezone or android_id may be
        // missing while the later fields are still appended.
        try {
            builder.append("&model=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
            String zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            builder.append("&timezone=").append(URLEncoder.encode(zone, "utf-8"));
            builder.append("&android_id=").append(DeviceIds.getAndroidId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.append("&os=android").append("&app_mode=").append(ConfigHolder.getInstance().getConfig().getAppMode());
        builder.append("&os_v=").append(Build.VERSION.SDK_INT).append("&app_v=").append(ScreenUtils.getAppVersion(context))
                .append("&channel=").append(ChannelInfo.getInstance().channelName).append("&mac=").append(DeviceIds.getMacAddress())
                .append("&lv=").append(2);
        return builder.toString();
    }

    private static String languageOf(Context context) {
        String language = LanguageManager.getInstance().getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            // Without a stored language, a host containing "hindi" selects "hi" and any other host
            // selects "en".
            language = HostManager.getInstance().getHost(context).contains("hindi") ? "hi" : "en";
        }

        return language;
    }

    public void sendAll(List<Event> events, LogSendCallback listener) {
        if (requestQueue == null) {
            LogCache.save(events);
            return;
        }

        // Each batch is sent independently and reports its own events to the listener on success.
        for (LogBatch batch : new LogBatchGroup(events).getBatches()) {
            sendBatch(batch, listener);
        }
    }
}

/*
 * Prepares Volley requests before queueing. send sets a 20-second, one-retry policy, merges the
 * shared common parameters into the request params and disables caching. For GET, DELETE and POST
 * it appends the params to the URL as a query string. It adds the Authorization header unless the
 * caller opts out, then adds the stored headers and the language header, and enqueues. Common
 * parameters live in one static map: fixed values are filled once, while device id, network,
 * location, operator and group are rewritten on each getCommonParams call. A lazily created
 * singleton exposes the class as a RequestSender.
 */
package com.belvalin.p.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.campaign.ChannelInfo;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DeviceConfig;
import com.belvalin.p.device.DeviceIds;
import com.belvalin.host.LanguageManager;
import com.belvalin.net3.VolleyClient;
import com.belvalin.settings.ConfigHolder;
import com.belvalin.support.DeviceBrand;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class RequestManager implements RequestSender {
    //通用参数
    protected static Map<String, String> commonParams = new HashMap<>();

    /**
     * Added through putHeader; entries with empty values are skipped when the headers are applied.
     */
    private Map<String, String> headers = new HashMap<>();

    private static RequestManager instance;

    /**
     * Created on first call; the second null check inside the lock stops two concurrent first
     * calls from each creating an instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The shared instance, seen as the sender the API classes dispatch through.
     */
    public static RequestSender getSender() {
        return getInstance();
    }

    /**
     * Example: {"os":"android","se":"1"} gives "os=android&se=1", in map iteration order. Values
     * are appended as they are, so any encoding must happen before they are stored, and a null
     * value becomes the text "null".
     */
    public static String buildQuery(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }

        StringBuilder queryString = new StringBuilder();

        for (String key : params.keySet()) {
            queryString.append(key);
            queryString.append("=");
            queryString.append(params.get(key));
            queryString.append("&");
        }
        // Each entry ends with "&", so a non-empty map always leaves one trailing separator to
        // remove.
        if (queryString.toString().endsWith("&")) {
            queryString.delete(queryString.length() - 1, queryString.length());
        }
        return queryString.toString();
    }

    private void applyRetryPolicy(Request<?> request) {
        // Timeout 20000 ms, one retry, and backoff multiplier 1.0, so the retry waits the same 20
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    private void addAuthHeader(Request<?> request, String authToken) {
        // An empty passed token falls back to the user token; if that is empty too, no
        // Authorization header is added.
        if( TextUtils.isEmpty(authToken)){
            authToken = getAuthToken();
        }
        if (!TextUtils.isEmpty(authToken)) {
            request.addHeader("Authorization", "HIN " + authToken);
        }
    }

    private static boolean hasPlayStore(Context context){
        return ScreenUtils.isAppInstalled(context, "com.android.vending");
    }

    private void addCommonParams(Request<?> request) {

        try{
            Map<String, String> params = getCommonParams();
            // Any exception here is printed, and the request is sent without the common
            // parameters.
            request.getParams().putAll(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void appendQueryToUrl(Request<?> request) {
        String oldUrl = request.getUrl();
        StringBuilder newUrl = new StringBuilder(oldUrl);
        if (oldUrl.contains("?")) {
            newUrl.append("&");
        } else {
            newUrl.append("?");
        }
        try {
            newUrl.append(buildQuery(request.getParams()));
        } catch (AuthFailureError exp) {
            exp.printStackTrace();
        }

        request.setUrl(newUrl.toString());
    }

    private void addHeaders(Request request) {
        if (headers.size() > 0) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> headerEntry : entries) {
                final String value = headerEntry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    request.addHeader(headerEntry.getKey(), value);
                }
            }
        }

        // Added on every send after the stored headers, whether or not a language is set.
        request.addHeader("lang", LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext()));
    }

    protected void enqueue(Request<?> request, RequestQueue queue) {
        if (request != null && queue != null) {
            queue.add(request);
        }
    }

    @Override
    public void send(Request<?> request, RequestQueue queue, boolean isHinAuth, String authToken) {
        applyRetryPolicy(request);
        addCommonParams(request);
        request.setShouldCache(false);
        int method = request.getMethod();
        // These methods carry the parameters in the URL query
        if (method == Request.Method.GET ||
                method == Request.Method.DELETE ||
                method == Request.Method.POST){
            appendQueryToUrl(request);
        }
        // The flag is named skipAuth in RequestSender; true means no Authorization header.
        if (!isHinAuth) {
            addAuthHeader(request, authToken);
        }
        addHeaders(request);
        enqueue(request, queue);
    }

    @Override
    public void cancel(Object tag) {
        // Cancels on VolleyClient's queue, whatever queue was passed to send.
        VolleyClient.getInstance().getRequestQueue().cancelAll(tag);
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }


    public Map<String, String> getCommonParams() {
        Context context = BelvaLinSdk.getContext();
        // Parameters that do not change are filled in once
        if (commonParams.size() == 0) {
            commonParams.put("os", "android");
            commonParams.put("version", ScreenUtils.getVersionName(context));
            commonParams.put("vcode", ScreenUtils.getVersionCode(context));
            commonParams.put("mac", DeviceIds.getMacAddress());
            commonParams.put("android_id", DeviceIds.getAndroidId());
            String channel = ChannelInfo.getInstance().channelName;
            commonParams.put("channel", channel);
            commonParams.put("app_mode", ConfigHolder.getInstance().getConfig().getAppMode());
            // The channel name must be non-null here; the tid entry is added only when it contains
            // that marker.
            if(channel.contains("avazu")){
                commonParams.put("avazu_tid", String.valueOf(ChannelInfo.getInstance().channelId));
            }
            commonParams.put("have_gp", String.valueOf(hasPlayStore(context)));
            commonParams.put("have_gp_service", String.valueOf(ScreenUtils.hasGooglePlayServices(context)));
            // If an encoding call throws, the entries after it in this block are skipped, but
            // preinstall and os_v below are still added.
            try {
                commonParams.put("brand", DeviceBrand.getInstance().getBrand());
                commonParams.put("device", URLEncoder.encode(Build.MODEL, "utf-8"));

                String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                commonParams.put("timezone", URLEncoder.encode(timeZone, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            commonParams.put("preinstall", String.valueOf(DeviceBrand.getInstance().isEnabled()));
            commonParams.put("os_v", String.valueOf(Build.VERSION.SDK_INT));
        }
        // The device id is generated before it is read, so "did" is set from the first request.
        DeviceConfig.getInstance().generateDeviceId();
        commonParams.put("did", DeviceConfig.getInstance().getDeviceId());
        commonParams.put("ntype", ScreenUtils.getNetworkType(context));
        commonParams.put("aid", DeviceIds.getAid());
        commonParams.put("se", String.valueOf(1));
        String operator = ScreenUtils.getOperatorName(context);
        // An empty operator name is sent as "unknown".
        if (TextUtils.isEmpty(operator)) {
            operator = "unknown";
        }
        try {
            commonParams.put("lng", DeviceIds.getLongitude());
            commonParams.put("lat", DeviceIds.getLatitude());
            commonParams.put("operator", URLEncoder.encode(operator, "utf-8"));
            // Without phone-state permission these entries are not written, but values stored by
            // an earlier call stay in the shared map.
            if (PermissionUtils.hasPhoneStatePermission(context)) {
                commonParams.put("imei", DeviceIds.getImei());
                commonParams.put("imsi", DeviceIds.getImsi());
            }
            String group = DeviceConfig.getInstance().getGroup();
            if (!TextUtils.isEmpty(group)) {
                commonParams.put("group", group);
            }

            commonParams.put("c_num", ConfigHolder.tag);

            // The key is removed for non-internal users because the map persists across calls and
            // could still hold it.
            if (DeveloperConfig.getInstance().isInternalUser()) {
                commonParams.put("special_user_group", String.valueOf(5));
            } else {
                commonParams.remove("special_user_group");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    @Override
    public String getAuthToken() {
        // The logged-in user's token takes priority over the device user's token.
        String authToken = DeviceConfig.getInstance().getUser().token;
        if (UserManager2.getInstance().isLoggedIn()) {
            authToken = UserManager2.getInstance().getUser().token;
        }
        return authToken;
    }

    @Override
    public String getToken() {
        return getAuthToken();
    }

    @Override
    public String getQueryString() {
        // Rebuilds the common parameters on each call, so the string reflects the current network,
        // location and device id.
        return buildQuery(getCommonParams());
    }

}

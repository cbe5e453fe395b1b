/*
 * Client for the app auto-update endpoint. fetchAppInfo GETs the update description from the v2
 * host and hands the parsed AppInfo to its callback. report POSTs an update event to the v1 host.
 * Both methods build on the BaseApi request helpers, and both parsers are static, so every
 * instance shares them.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.AppInfo;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.AppInfoParser;
import com.belvalin.parser.DataCache;

import org.json.JSONObject;

public class AutoUpdateApi extends BaseApi {
    private static AppInfoParser appInfoParser = new AppInfoParser();
    static DataCache dataCache = DataCache.getInstance();

    public AutoUpdateApi() { }

    /**
     * Builds the JSON body from the four fields and POSTs it. The caller's callback is not handed
     * to the error listener, so it is called only from the success listener, with the DataCache
     * parse result.
     */
    private void reportUpdate(String action, final String channel, final String version, final int versionCode, final BooleanCallback callback) {
        String url = ApiHosts.apiV1Url + "apps/auto_update/";
        JSONObject body = new JSONObject();
        putValue(body, "type", action);
        putValue(body, "channel", channel);
        putValue(body, "version", version);
        putValue(body, "vcode", Integer.valueOf(versionCode));
        request(Request.Method.POST, url, body, new Response.Listener() {
            public void handleResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, dataCache.parse(response));
                }
            }

            // The listener is a raw Response.Listener, so the response arrives as Object and is
            // cast back to JSONObject before parsing.
            @Override
            public void onResponse(Object response) {
                handleResponse(((JSONObject) response));
            }
        }, null);
    }

    public void fetchAppInfo(final ResponseCallback<AppInfo> callback) {
        request(Request.Method.GET, ApiHosts.apiV2Url + "apps/auto_update/", new Response.Listener() {
            public void handleResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, appInfoParser.parse(response));
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse(((JSONObject) response));
            }
        }, callback);
    }

    public void report(String channel, String version, int vcode, BooleanCallback callback) {
        // The event type is always "success", and this is the only public route to reportUpdate.
        this.reportUpdate("success", channel, version, vcode, callback);
    }
}

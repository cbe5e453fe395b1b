/*
 * Sends usage statistics and user settings to the server: reading time per article, font size and
 * no-picture mode changes, and the install referrer. reportChannelReferrer marks the referrer as
 * sent in InstallReferrerStore only when the server reports success. The two settings calls ignore
 * their responses.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.p.news.NoOpJsonListener;
import com.belvalin.parser.DataCache;
import com.belvalin.p.referrer.InstallReferrerStore;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticApi extends BaseApi{

    DataCache helper = DataCache.getInstance();

    public void reportStayingTime(final NewsReadRecord record, final BooleanCallback callback){
        // An empty newsId sends nothing, and the callback is not called.
        if (TextUtils.isEmpty(record.newsId)) {
            return;
        } else {
            // The body comes from buildRequestBodyWithNews with the action CLICK. The callback is
            // called only from the success listener, since no error callback is passed.
            String address = ApiHosts.apiV2Url + "articles/" + record.category + "/" + record.newsId + "/staying/";
            JSONObject body = buildRequestBodyWithNews(record, "CLICK");
            sendRequest(Request.Method.POST, address, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        callback.onResult(null, helper.isSuccess(response));
                    }
                }
            }, null);
        }
    }

    //设置正文字号
    public void saveFontSize(String fontSize){
        String address = ApiHosts.apiV1Url + "apps/user_settings/";
        Map<String, String> body = new HashMap<>();
        body.put("type", "font_size");
        body.put("event_type", "CHANGE_FONT_SIZE");
        body.put("value", fontSize);
        // time holds the current epoch milliseconds as a string; the Timestamp wrapper returns the
        // same value.
        body.put("time", "" + new Timestamp(System.currentTimeMillis()).getTime());
        // Responses go to NoOpJsonListener.emptyListener, and no error callback is given.
        sendRequest(Request.Method.GET, address, body, NoOpJsonListener.emptyListener, null);
    }

    //设置无图模式
    public void saveNoPicMode(boolean checked){
        String address = ApiHosts.apiV1Url + "apps/user_settings/";
        Map<String, String> body = new HashMap<>();
        body.put("type", "no_pic_mode");
        body.put("event_type", "CHANGE_NO_PIC_MODE");
        // The flag is sent as "1" for on and "0" for off.
        body.put("value", String.valueOf(checked ? 1 : 0));
        body.put("time", "" + new Timestamp(System.currentTimeMillis()).getTime());
        sendRequest(Request.Method.GET, address, body, NoOpJsonListener.emptyListener, null);
    }

    public void reportChannelReferrer(String referrer) {
        String address = ApiHosts.apiV1Url + "apps/channel/referrer/";
        JSONObject body = new JSONObject();
        put(body, "referrer", referrer);
        put(body, "os", "android");
        put(body, "did", DeviceConfig.getInstance().getDeviceId());
        sendRequest(Request.Method.POST, address, body, new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                // Without a success response, the referrer stays unmarked in InstallReferrerStore.
                if (helper.isSuccess(response)) {
                    InstallReferrerStore.markReferrerSent(BelvaLinSdk.getContext());
                }
            }
        }, null);
    }
}

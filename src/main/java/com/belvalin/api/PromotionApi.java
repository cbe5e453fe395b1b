/*
 * Sends promotion-related POSTs: per-article reading stats, a coin withdrawal request and a sync
 * of user preferences. uploadPromotionStats packs a ReadRecord into JSON, encrypts the text with
 * UrlUtils.encrypt and sends it as the single read_data field; its callback gets the raw reply.
 * withdraw and syncUserPrefs read the reply into a Boolean with DataCache.
 */
package com.belvalin.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.beans.read.ReadRecord;
import com.belvalin.config.DeviceConfig;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.account.UserManager2;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionApi extends BaseApi {
    public void uploadPromotionStats(ReadRecord record, final ResponseCallback<JSONObject> callback) {
        // Example: category "tech" and newsId "n9" give apiV2Url + "articles/tech/n9/promotion/".
        String url = ApiHosts.apiV2Url + "articles/" + record.category + "/" + record.newsId + "/promotion/";
        JSONObject promotionInfo = new JSONObject();
        // If any put throws, the remaining fields are skipped, but the partial object is still
        // encrypted and sent.
        try {
            promotionInfo.put("news_id", record.newsId);
            promotionInfo.put("seq_id", record.seqId);
            promotionInfo.put("read_time", record.readTime);
            promotionInfo.put("words", record.words);
            promotionInfo.put("touch_times", record.touchTimes);
            promotionInfo.put("scroll_times", record.scrollTimes);
            promotionInfo.put("article_height", record.articleHeight);
            promotionInfo.put("screen_height", record.screenHeight);
            // ts is the upload time in milliseconds, not a time taken from the record.
            promotionInfo.put("ts", System.currentTimeMillis());
            promotionInfo.put("first_touch_coordinate", toJsonArray(record.firstTouchCoordinate));
            promotionInfo.put("last_touch_coordinate", toJsonArray(record.lastTouchCoordinate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole stats object is sent only in this encrypted form, never as plain fields.
        String encoded = UrlUtils.encrypt(promotionInfo.toString(), "utf-8");

        JSONObject data = new JSONObject();
        this.putParam(data, "read_data", encoded);
        send(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, response);
                }
            }
        }, callback);

    }

    /**
     * Asks for the coin balance of one account to be paid out; type is "fb" or "device". The
     * callback gets the DataCache reading of the reply, or the error.
     */
    public void withdraw(String type, final BooleanCallback callback) {
        String url = ApiHosts.apiV1Url + "users/mine/promotion/withdraw/";
        JSONObject data = new JSONObject();
        this.putParam(data, "type", type);
        send(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, DataCache.getInstance().parse(response));
                }
            }
        }, callback);
    }

    /**
     * A null array gives an empty JSON array. [120, 480] gives [120,480].
     */
    private static JSONArray toJsonArray(int[] coordinates) {
        JSONArray array = new JSONArray();
        if (coordinates == null) {
            return array;
        }
        for (int i = 0; i < coordinates.length; ++i) {
            array.put(coordinates[i]);
        }
        return array;
    }

    public void syncUserPrefs(String json, final BooleanCallback callback) {
        String url = ApiHosts.apiV4Url + "users/mine/sync/";

        JSONObject data = new JSONObject();
        // If any lookup or put throws, the remaining fields are skipped and the request is still
        // sent with what was set.
        try {
            data.put("device_uid", DeviceConfig.getInstance().getUser().id);
            data.put("fb_user_id", UserManager2.getInstance().getCurrentUser().id);
            // The preferences go in as a JSON string value, not as a nested object, so they are
            // sent escaped.
            data.put("p_user_prefer", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("", "### users/mine/sync/ : params : " + data);
        this.send(com.android.volley.Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### users/mine/sync/  response : " + response);
                if (callback != null) {
                    callback.onResult(null, DataCache.getInstance().parse(response));
                }
            }
        }, callback);
    }
}

/*
 * Calls the push endpoints: it reports a notification action for an article, fetches efficient and
 * fat pushes, fetches the user's pushed news list, and confirms a fat push. Each method builds a
 * URL from an ApiHosts base and hands it to the BaseApi send helpers. The raw JSON, or a parsed
 * list, goes to the caller's callback. The read tags for the efficient-push request come from
 * PushConfig through two getters that subclasses can override.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.account.UserManager2;
import com.belvalin.beans.ShareItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.parser.FeedItemListParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushApi extends BaseApi{

    static DataCache config = DataCache.getInstance();

    /**
     * Builds a query from the two read tags and skips empty ones. Example: efficient "a" and
     * latency "b" give ?efficient_read_tag=a&latency_read_tag=b; an empty efficient tag with
     * latency "b" gives ?latency_read_tag=b; two empty tags give an empty string.
     */
    private String buildReadTagQuery() {
        String efficientReadTag = getEfficientReadTag();
        String latencyReadTag = getLatencyReadTag();

        StringBuilder query = new StringBuilder();
        if (!TextUtils.isEmpty(efficientReadTag)) {
            query.append("?efficient_read_tag=").append(efficientReadTag);
        }
        if (!TextUtils.isEmpty(latencyReadTag)) {
            query.append((TextUtils.isEmpty(efficientReadTag)) ? "?" : "&");
            query.append("latency_read_tag=").append(latencyReadTag);
        }
        return query.toString();
    }

    protected String getEfficientReadTag() {
        return PushConfig.getInstance().getPullPushId();
    }

    protected String getLatencyReadTag() {
        return PushConfig.getInstance().getOfflinePullPushId();
    }

    public void reportNotification(PushNewsItem item, final BooleanCallback callback){
        // The item's imageUrl fills the article path segment. Its subtitle, pushType and
        // pushAction become push_id, push_type and report_type.
        String address = ApiHosts.apiV1Url + "articles/" + item.imageUrl + "/notifications/";
        JSONObject body = new JSONObject();
        put(body, "push_id", item.subtitle);
        put(body, "push_type", item.pushType);
        put(body, "report_type", item.pushAction);

        sendRequest(Request.Method.POST, address, body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, config.isSuccess(response));
                }
            }
        }, callback);
    }

    public void fetchEfficientPush(final ResponseCallback<JSONObject> responseCallback, BooleanCallback booleanCallback) {
        String address = ApiHosts.apiV2Url + "apps/efficientpush/";
        address = address + buildReadTagQuery();
        sendRequest(Request.Method.GET, address, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (responseCallback != null) {
                    responseCallback.onResult(null, response);
                }
            }
        }, booleanCallback);
    }

    public void fetchPushedNews(final String readTag, final ResponseCallback<List<ShareItem>> listener) {
        // getCurrentUser must return a user here, because its id goes into the path. An empty
        // readTag leaves out the query.
        String userId = UserManager2.getInstance().getCurrentUser().id;
        String address = ApiHosts.apiV3Url + "users/" + userId + "/pushed/";
        if (!TextUtils.isEmpty(readTag)) {
            address = address + "?read_tag=" + readTag;
        }

        sendArrayRequest(Request.Method.GET, address, new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                if (listener != null) {
                    // Each JSON array response is parsed into a new ShareItem list before it
                    // reaches the listener.
                    listener.onResult(null, new FeedItemListParser().parse(response));
                }
            }
        }, listener);
    }

    public void fetchFatPush(String pushId, final ResponseCallback<JSONObject> responseCallback, BooleanCallback callback) {
        // pushId is appended to the query exactly as given.
        String address = ApiHosts.apiV1Url + "apps/fatpush/?push_id=" + pushId;
        sendRequest(Request.Method.GET, address, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (responseCallback != null) {
                    responseCallback.onResult(null, response);
                }
            }
        }, callback);
    }

    public void confirmFatPush(String pushId, String pushType) {
        String address = ApiHosts.apiV1Url + "apps/fatpushconfirm/";
        JSONObject body = new JSONObject();
        put(body, "push_id", pushId);
        put(body, "push_type", pushType);
        // Passes a null listener and a null callback, so neither success nor failure reaches any
        // caller.
        sendRequest(Request.Method.POST, address, body, null, null);
    }
}

/*
 * Reads the signed-in user's notifications. Paged lists come back as JSON arrays parsed by
 * UserEventListParser, a single notification is read into a Boolean through DataCache, and the
 * unread count is read from a "count" field. On success every callback gets a null error, and each
 * callback is also passed to send as its error handler.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.CommentItem;
import com.belvalin.account.UserManager2;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ProgressCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.parser.UserEventListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationApi extends BaseApi {
    static UserEventListParser notificationParser = new UserEventListParser();
    static DataCache dataCache = DataCache.getInstance();

    /**
     * Fetches 10 items per page. A non-empty readTag is sent as read_tag to page on from there;
     * getNotifications passes the last fetch date.
     */
    private void fetchNotifications(String baseUrl, String action, String readTag, final ResponseCallback<List<CommentItem>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // An empty readTag omits read_tag, which requests the first page.
        if (!TextUtils.isEmpty(readTag)) {
            params.put("read_tag", readTag);
        }
        params.put("action", action);
        params.put("count", String.valueOf(10));
        sendArrayRequest(Request.Method.GET, baseUrl, params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    callback.onResult(null, notificationParser.parse(response));
                }
            }
        }, callback);
    }

    public void getNotifications(String action, String lastFetchDate, ResponseCallback<List<CommentItem>> callback) {
        fetchNotifications(ApiHosts.apiV3Url + "users/mine/notifications/", action, lastFetchDate, callback);
    }

    public void getUnreadNotifications(String action, String date, ResponseCallback<List<CommentItem>> callback) {
        // Same paging and parameters as getNotifications, but the path is the unread list.
        fetchNotifications(ApiHosts.apiV3Url + "users/mine/notifications/unread/", action, date, callback);
    }

    public void getNotification(String notificationId, final BooleanCallback callback) {
        // An empty id returns at once and the callback is never called.
        if (TextUtils.isEmpty(notificationId)) {
            return;
        }
        String url = ApiHosts.apiV1Url + "users/mine/notifications/" + notificationId + "/";
        send(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, dataCache.parse(response));
                }
            }
        }, callback);
    }

    public void getUnreadCount(final ProgressCallback callback) {
        // Not logged in: no request is sent and the callback is never called.
        if (!isLoggedIn()) {
            return;
        }
        String url = ApiHosts.apiV2Url + "users/mine/notifications/count/";
        send(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is ignored, and a missing "count" field gives 0.
                if (callback != null && response != null) {
                    int count = response.optInt("count", 0);
                    callback.onResult(null, Integer.valueOf(count));
                }
            }
        }, callback);
    }

    protected boolean isLoggedIn() {
        // Reads the login state from the UserManager2 singleton on each call.
        return UserManager2.getInstance().isLoggedIn();
    }
}

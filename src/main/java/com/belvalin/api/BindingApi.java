/*
 * Creates and deletes push-token bindings for the current user. bindToken wraps the token as
 * user_info.id and posts it to a path chosen by the push channel's configured binding type.
 * unbindAllTokens deletes every binding on a host the caller supplies, passing the token
 * explicitly. Both report success to a BooleanCallback through DataCache.isSuccess.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.p.request.RequestManager;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.push.common.PushChannel;
import com.belvalin.settings.ConfigHolder;
import com.belvalin.support.DebugLog;

import java.util.Map;

import org.json.JSONObject;

public class BindingApi extends BaseApi{

    private static DataCache config = DataCache.getInstance();

    /**
     * Only GCM and XIAOMI map to a binding type from config. Any other channel returns an empty
     * string, which makes bindToken send nothing.
     */
    private String getPlatformToken(PushChannel platform) {
        String token = "";
        switch (platform) {
            case GCM:
                token = ConfigHolder.getInstance().getConfig().getGcmBindingType();
                break;
            case XIAOMI:
                token = ConfigHolder.getInstance().getConfig().getXiaomiBindingType();
                break;
            default:
                break;
        }
        return token;
    }

    public void bindToken(PushChannel platform, String token, Map<String, String> headers, final BooleanCallback callback){
        // Both an empty token and an empty binding type return early without calling the callback.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        JSONObject body = new JSONObject();
        JSONObject userInfo = new JSONObject();
        put(userInfo, "id", token);
        put(body, "user_info", userInfo);

        String platformToken = getPlatformToken(platform);
        if (TextUtils.isEmpty(platformToken)) {
            return;
        }

        String address = ApiHosts.apiV1Url + "users/mine/binding/" + platformToken + "/?";
        // RequestManager.buildQuery turns the headers map into a query string, which is appended
        // after the trailing question mark.
        sendRequest(Request.Method.POST, address + RequestManager.buildQuery(headers), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, config.isSuccess(response));
                }
            }
        }, callback);
    }

    // 解绑全部推送 token,host 由调用方传入
    public void unbindAllTokens(String host, String token, final BooleanCallback callback){
        // The token is logged only as *** or as empty, never as its value.
        DebugLog.logError("REG-P", "解绑-token: " + (TextUtils.isEmpty(token) ? "" : "***") + "; host :" + host);

        sendRequest(Request.Method.DELETE, host + "users/mine/binding/all/", null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, config.isSuccess(response));
                }
            }
        }, callback, token);
    }
}

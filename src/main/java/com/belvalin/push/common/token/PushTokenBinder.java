/*
 * Each constant (GCM, XIAOMI) uploads the push token of its channel to the server when the token
 * has changed or the last binding has expired. bind checks that the device is registered, the
 * token is non-empty and no request is in flight, then computes the expired and changed flags and
 * calls requestBind. onBindResult stores the token on success, or schedules a retry after five
 * seconds until the retry limit is reached. Because the state lives in enum constants, each
 * channel keeps one binding state for the life of the process.
 */
package com.belvalin.push.common.token;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.api.BindingApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.push.common.PushChannel;
import com.belvalin.push.common.PushManager;
import com.belvalin.support.DebugLog;
import com.belvalin.timeago.RelativeTimeFormatter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public enum PushTokenBinder {

    GCM(PushChannel.GCM),XIAOMI(PushChannel.XIAOMI);

    private final PushChannel channel;

    PushTokenBinder(PushChannel pushChannel) {
        this.channel = pushChannel;
    }


    /**
     * This counter is shared by every bind chain of the channel. It is set back to 0 only when the
     * retries are exhausted.
     */
    private int retryCount = 0;
    private final BindingApi tokenRequester = new BindingApi();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This flag is volatile because the network callback clears it while bind reads it to refuse
     * overlapping requests.
     */
    private volatile boolean binding = false;


    private void onBindResult(Boolean success, final String token, final Map<String, String> params) {
        String log ;
        binding = false;
        if (success!=null && success){
            channel.setToken(token);
            log = "### 2. 绑定 p tk 成功::: "+channel.getToken()+ "==> tk ::"+token;
        }else {
            // The check uses post-increment: failures seen at counts 0, 1 and 2 retry, and the
            // failure at count 3 gives up. That is three retries after the first attempt.
            if (retryCount++ >= 3) { //已重试3次,放弃
                binding = false;
                retryCount = 0;
                return;
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry reuses the same token and params and calls requestBind
                        // directly, so bind's registration and change checks are not repeated.
                        requestBind(token,params);
                    }
                }, 1000 * 5);
                log =  "### 重试~绑定 p tk :: "+channel.getToken();
                Log.e("REG-P",log);
                return;
            }
        }

        Log.e("REG-P",log);
    }

    /**
     * This clears the stored GCM and Xiaomi tokens in PushConfig and then records an event,
     * passing the token to PushManager.
     */
    public static void bindToken(final String token){
        PushConfig.getInstance().setGcmToken("");
        PushConfig.getInstance().setXiaomiToken("");

        PushManager.recordEvent(BelvaLinApp.getInstance(), token);
    }

    private void requestBind(final String token, final Map<String, String> params){
        DebugLog.logError("REG-P", "### 1. 绑定 p tk :: "+channel.getToken()+ ", params : "+params);
        binding = true;
        tokenRequester.bindToken(channel, token, params, new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean value) {
                onBindResult(value, token, params);
            }
        });
    }

    private boolean isExpired(long last){
        // A missing timestamp (zero or negative) always counts as expired.
        if (last <= 0){
            return true;
        }else {
            long hours = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), last);
            // For example, with an expiry of 24 hours, a token last bound 30 hours ago gives hours
            // = 30, which is at least 24, so it is expired.
            return hours >= PushConfig.getInstance().getTokenExpiredTime();
        }
    }

    private boolean isTokenChanged(String now, String last){
        // An empty new token never counts as a change. A null or different previous token with a
        // non-empty new one does.
        return !TextUtils.isEmpty(now)&&!now.equals(last);
    }

    public synchronized void bind(final String token, final String where){
        if (!DeviceConfig.getInstance().isRegistered()|| TextUtils.isEmpty(token)||binding) {
            return;
        }

        // The API host is set up before any request is built.
        ApiHosts.initHost(BelvaLinApp.getInstance());

        String log;
        boolean expired = isExpired(channel.getTokenTime());
        boolean changed = isTokenChanged(token, channel.getLastToken());
        if (changed || expired) {
            Map<String, String> params = new HashMap<>();
            params.put("where", where);
            params.put("tk_expired", String.valueOf(expired));
            params.put("tk_changed", String.valueOf(changed));
            if (changed){
                // The one-argument URLEncoder.encode uses the platform default charset.
                params.put("last_tk", URLEncoder.encode(channel.getLastToken()));
            }
            requestBind(token,params);
        }else {
            log ="### tk/时间 不符合上传条件 :: "+channel.getToken();
            DebugLog.logError("REG-P",log);
        }
    }

}

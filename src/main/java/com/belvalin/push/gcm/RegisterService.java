package com.belvalin.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.belvalin.R;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.startup.AppInitializer;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.push.common.PushChannel;
import com.belvalin.push.common.PushManager;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.utils.DeviceInfoCollector;
import com.belvalin.support.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the GCM token and forwards it only when it differs from the stored one. retryCount is
 * static, so it persists across service instances in the process; it is cleared after a successful
 * fetch and after a failure is reported.
 */
public class RegisterService extends IntentService {
    private static int retryCount = 0;

    public RegisterService() {
        super("register");
    }

    public RegisterService(String name) {
        super(name);
    }

    private void requestToken() throws IOException {
        AppInitializer.init(this.getApplicationContext());
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getToken(getString(R.string.ix), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        Log.e("", "### gtk received");

        // getGcmToken() is the receiver of equals, so it must not return null. A null token never
        // equals the stored string, so it is passed on.
        if (!PushConfig.getInstance().getGcmToken().equals(token)) {
            PushManager.getInstance().updateToken(PushChannel.GCM, token);
        }
    }

    /**
     * Holds the message of the most recent failed attempt and is sent as err_msg with the failure
     * event.
     */
    private static String lastError = "";

    private void reportTokenFailure() {
        DeviceInfoCollector.getInstance().collect(getApplicationContext());
        BelvaLinApp context = BelvaLinApp.getInstance();

        Map<String, String> map = new HashMap<>();
        map.put("has_gp_s", String.valueOf(ScreenUtils.hasGooglePlayServices(context)));
        map.put("has_net", String.valueOf(ScreenUtils.isNetworkAvailable(context)));
        map.put("net_type", ScreenUtils.getNetworkType(context) + "");
        map.put("err_msg", lastError);

        FlurryAgent.logEvent("gcm_token_failed", map);
    }

    // 最多尝试3次，之后上报失败
    @Override
    public void onHandleIntent(Intent intent) {

        // Each intent makes one attempt, and a failure is not re-queued. After three consecutive
        // failures, the next intent reports the failure and clears the count before it tries.
        if (retryCount >= 3) {
            reportTokenFailure();
            retryCount = 0;
        }

        try {
            requestToken();
            retryCount = 0;

        } catch (Exception e) {
            lastError = e.getMessage();

            try {
                // Waits 3 s on the worker thread so the next queued intent does not retry at
                // once.
                Thread.sleep(3000);

            } catch (Exception e2) {
                DebugLog.logDebug("", e2.getLocalizedMessage());
            }

            retryCount++;

        }
    }
}

package com.belvalin.push.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.push.PushUtils;
import com.belvalin.push.common.token.PushTokenBinder;
import com.belvalin.push.gcm.RegisterService;
import com.belvalin.support.DebugLog;

/**
 * Hands the tokens the push services deliver to their binder, and starts the registration that
 * fetches them again.
 */
public final class PushManager {

    private static final PushManager instance = new PushManager();

    /**
     * The channel the last push came through.
     */
    private static volatile PushChannel currentChannel = PushChannel.GCM;
    /**
     * Where the last registration was asked for; sent as "where" with the next bind.
     */
    private static volatile String registerFrom = "register";

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Registers for push again: RegisterService fetches the token and hands a changed one back to
     * updateToken. where tells the caller and goes with the bind.
     */
    public static void recordEvent(Context context, String where) {
        DebugLog.logError("REG-P", "### register push from : " + where);
        if (!TextUtils.isEmpty(where)) {
            registerFrom = where;
        }
        try {
            context.startService(new Intent(context, RegisterService.class));
        } catch (Exception e) {
            // Starting a service from the background can be refused (Android O and above).
            e.printStackTrace();
        }
    }

    /**
     * A token from Firebase: it is a GCM-channel token.
     */
    public static void updateToken(String where, String token) {
        PushChannel.GCM.token = token;
        PushTokenBinder.GCM.bind(token, where);
    }

    /**
     * A token the channel's service delivered on registering.
     */
    public void updateToken(PushChannel channel, String token) {
        if (channel == null) {
            return;
        }
        channel.token = token;
        PushTokenBinder.valueOf(channel.name()).bind(token, registerFrom);
    }

    public static void setCurrentChannel(PushChannel channel) {
        currentChannel = channel;
    }

    public static PushChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Ties the push in the bundle to the service it came through ("push_sdk"), so that opening it
     * later is reported with that service.
     */
    public static void bindChannel(Bundle bundle, PushChannel channel) {
        if (bundle == null || channel == null) {
            return;
        }
        String pushId = PushUtils.getPushId(bundle);
        if (!TextUtils.isEmpty(pushId)) {
            PushUtils.putLabelOverride(pushId, bundle.getString("push_sdk", channel == PushChannel.GCM ? "gcm" : "mi"));
        }
    }
}

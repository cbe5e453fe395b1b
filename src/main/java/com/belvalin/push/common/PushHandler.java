package com.belvalin.push.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.push.PushUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.EventFactory;

/**
 * Reports a push through its life: received, shown as a notification or a popup, and opened.
 */
public final class PushHandler {

    private PushHandler() {
    }

    /**
     * A push came in through channel.
     */
    public static void markReceived(PushChannel channel) {
        PushManager.setCurrentChannel(channel);
    }

    public static void onReceive(Bundle bundle, PushChannel channel) {
        PushManager.bindChannel(bundle, channel);
    }

    /**
     * A popup is shown for the push.
     */
    public static void logPopupShown(String pushId, String pushType) {
        Analytics.getInstance().track(EventFactory.pushShowTypeEvent(pushId, "popup"));
        Bundle params = new Bundle();
        params.putString("push_id", pushId);
        params.putString("push_type", pushType);
        Analytics.logEvent("push_popup_show", params);
    }

    /**
     * A fresh push is shown in the notification bar (replayed cached pushes are not counted).
     */
    public static void logNotificationShown(String pushId, String pushType) {
        Analytics.getInstance().track(EventFactory.pushShowTypeEvent(pushId, "notification"));
        Bundle params = new Bundle();
        params.putString("push_id", pushId);
        params.putString("push_type", pushType);
        Analytics.logEvent("push_show", params);
    }

    /**
     * The user opened the push pushId of type pushType, with the service it came through.
     */
    public static void reportPushOpened(Context context, String pushId, String pushType) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        String pushSdk = PushUtils.getLabelOverride(pushId);
        Analytics.getInstance().trackNow(EventFactory.pushClickEvent(pushId, pushType, pushSdk, null));
        Bundle params = new Bundle();
        params.putString("push_id", pushId);
        params.putString("push_type", pushType);
        params.putString("push_sdk", pushSdk == null ? "" : pushSdk);
        Analytics.logEvent("push_click", params);
    }

    public static void trackPush(Context context, String pushId, String pushType) {
        reportPushOpened(context, pushId, pushType);
    }

    public static void markClicked(Context context, String pushId, String pushType) {
        reportPushOpened(context, pushId, pushType);
    }

    public static void handlePush(Context context, String pushId, String pushType) {
        reportPushOpened(context, pushId, pushType);
    }
}

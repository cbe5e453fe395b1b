package com.belvalin.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.belvalin.event.EventDispatcher;
import com.belvalin.event.push.EventLogger;
import com.belvalin.event.push.PushEvent;
import com.belvalin.push.core.PushChannel;
import com.belvalin.push.core.PushManager;
import com.belvalin.push.core.PushPayloadUtils;
import com.belvalin.push.core.interceptor.PushInterceptor;
import com.belvalin.push.notification.PushNotifier;
import com.belvalin.push.notification.PushStatsReporter;
import com.belvalin.push.xiaomi.MiMessageParser;
import com.belvalin.utils.AppUtils;

/**
 * Handles GCM messages with the same steps as the Xiaomi pass-through path: tag, intercept, then
 * post an event or show a notification depending on summary and language.
 */
public class GcmPushService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // Nothing runs while pushes are ignored; any exception below is printed and the message is
        // dropped.
        if (!AppUtils.shouldIgnorePush())
            try {
                data.putString("push_sdk", "gcm");
                PushManager.setCurrentChannel(PushChannel.GCM);
                PushManager.bindChannel(data, PushChannel.GCM);
                PushStatsReporter.recordArrival(PushChannel.GCM.getCode());
                // The return value of applyTag replaces data, so every later step reads the
                // returned bundle.
                data = MiMessageParser.applyTag(data, "<GCM>");

                //收到推送之后先走拦截链
                PushInterceptor.getInstance().intercept(data);
                //拦截链结束，为过滤
                String summary = PushPayloadUtils.getSummary(data);

                // An empty summary means nothing is posted or shown.
                if (!TextUtils.isEmpty(summary)) {
                    if (PushPayloadUtils.isLanguageMatched(data)) {
                        PushEvent pushEvent = EventLogger.createPushEvent("gcm", summary);
                        EventDispatcher.getInstance().post(pushEvent);
                    } else {
                        PushNotifier.show(data, "gcm");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

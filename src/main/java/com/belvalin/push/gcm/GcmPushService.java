package com.belvalin.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.belvalin.event.EventDispatcher;
import com.belvalin.event.push.EventLogger;
import com.belvalin.event.push.PushEvent;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.PushChannel;
import com.belvalin.push.common.PushManager;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.log.PushLogger;
import com.belvalin.push.notification.PushStatsReporter;
import com.brivotec.utils.ScreenUtils;

/**
 * Handles GCM messages with the same steps as the Xiaomi pass-through path: tag, intercept, then
 * post an event or log the language mismatch depending on pushId and language.
 */
public class GcmPushService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // Nothing runs while pushes are ignored; any exception below is printed and the message is
        // dropped.
        if (!ScreenUtils.shouldIgnorePush())
            try {
                data.putString("push_sdk", "gcm");
                PushManager.setCurrentChannel(PushChannel.GCM);
                PushManager.bindChannel(data, PushChannel.GCM);
                PushStatsReporter.recordArrival(PushChannel.GCM.getCode());
                // The return value of prependTitle replaces data, so every later step reads the
                // returned bundle.
                data = PushUtils.prependTitle(data, "<GCM>");

                //收到推送之后先走拦截链
                PushDispatcher.getInstance().receive(data);
                //拦截链结束，为过滤
                String pushId = PushUtils.getPushId(data);

                // An empty pushId means nothing is posted or shown.
                if (!TextUtils.isEmpty(pushId)) {
                    if (PushUtils.isCurrentLanguage(data)) {
                        PushEvent pushEvent = EventLogger.createPushEvent("gcm", pushId);
                        EventDispatcher.getInstance().post(pushEvent);
                    } else {
                        PushLogger.logBundle(data, "gcm");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

/*
 * Receives Firebase Cloud Messaging data messages, turns them into Bundles for the app's push
 * pipeline, and forwards new tokens to PushManager. Messages without a push_id are ignored. For
 * each accepted message, the image is preloaded and the bundle is tagged as coming from gcm. The
 * bundle is then marked received and handled by PushHandler, and the channel token is recorded.
 * Next comes an analytics event or a log entry, depending on the language. Finally the title is
 * prefixed and the bundle is dispatched.
 */
package com.belvalin.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.PushChannel;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.PushManager;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.common.notification.BasePushNotifier;
import com.belvalin.push.log.PushLogger;
import com.belvalin.push.record.PushTokenRecorder;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.EventFactory;

import java.util.Map;

public class FCMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("","### FCMessagingService started !!!");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> map = remoteMessage.getData();

        if (map != null && map.size() > 0) {

            if (!map.containsKey("push_id")){
                return;
            }
            // The image preload starts before the bundle is built, so it runs even if a later step
            // throws.
            ImageLoaderHelper.getInstance().loadWithOptions(map.get("img_url"),BasePushNotifier.displayOptions,null);
            try {
                Bundle bundle = new Bundle();
                // Every data entry is copied as a string extra under the same key.
                for (Map.Entry<String,String> entry : map.entrySet()){
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                bundle.putString("push_sdk", "gcm");

                PushHandler.markReceived(PushChannel.GCM);
                PushHandler.onReceive(bundle, PushChannel.GCM);
                PushTokenRecorder.recordToken(PushChannel.GCM.getToken());

                String pushId = PushUtils.getPushId(bundle);
                if (!TextUtils.isEmpty(pushId)){
                    // Only messages for the current language are tracked as analytics events; the
                    // others are logged with their bundle.
                    if (PushUtils.isCurrentLanguage(bundle)){
                        Event event = EventFactory.pushEvent("gcm", pushId);
                        Analytics.getInstance().track(event);
                    }else {
                        PushLogger.logBundle(bundle, "gcm");
                    }
                }

                // prependTitle returns the bundle to use from here on. PushHandler has already
                // received the bundle without the prefix, and only the dispatcher sees the
                // prefixed one.
                bundle = PushUtils.prependTitle(bundle, "<GCM>");

                PushDispatcher.getInstance().receive(bundle);

            }catch (Exception e){
                // Any exception is printed and swallowed, which skips the remaining steps for this
                // message only.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The string "onNewToken" is passed to PushManager as the caller label.
        PushManager.updateToken("onNewToken", token);
    }
}

package com.belvalin.push.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.dispatch.PushDispatcher;

/**
 * Broadcast when the user swipes a push notification away ("notify_id", and "push_id" when the
 * push had one). Its popup goes too, and the push leaves the stored messages, which lowers the
 * launcher badge.
 */
public class PushClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        NotificationHelper.cancelNotification(intent.getIntExtra("notify_id", 0));
        String pushId = intent.getStringExtra("push_id");
        if (!TextUtils.isEmpty(pushId)) {
            PushDispatcher.getInstance().removeCached(pushId);
        }
    }
}

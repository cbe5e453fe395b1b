// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns MiPush broadcasts into callbacks:
 * - "com.xiaomi.mipush.RECEIVE_MESSAGE" with a "command" extra is a command result: onCommandResult,
 *   and also onReceiveRegisterResult for "register";
 * - "com.xiaomi.mipush.RECEIVE_MESSAGE" otherwise is a message: onNotificationMessageClicked when
 *   "isNotified" is true (the user tapped its notification), else onReceivePassThroughMessage;
 * - "com.xiaomi.mipush.MESSAGE_ARRIVED" is a message shown as a notification:
 *   onNotificationMessageArrived.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (extras.containsKey("command")) {
                MiPushCommandMessage message = MiPushCommandMessage.fromBundle(extras);
                onCommandResult(context, message);
                if ("register".equals(message.getCommand())) {
                    onReceiveRegisterResult(context, message);
                }
            } else {
                MiPushMessage message = MiPushMessage.fromBundle(extras);
                if (extras.getBoolean("isNotified")) {
                    onNotificationMessageClicked(context, message);
                } else {
                    onReceivePassThroughMessage(context, message);
                }
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, MiPushMessage.fromBundle(extras));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.offline.OfflineChannelStore;

/**
 * Action "com.offline.alarm", set by OfflineChannelStore 24 h after offline news were saved: the
 * offline news are dropped and the app leaves offline mode.
 */
public class OfflineAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.offline.alarm".equals(intent.getAction())) {
            return;
        }
        OfflineChannelStore.getInstance().resetOffline(context.getApplicationContext());
    }
}

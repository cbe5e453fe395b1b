// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the InstanceID action when tokens must be fetched again; calls onTokenRefresh.
 */
public class InstanceIDListenerService extends Service {
    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

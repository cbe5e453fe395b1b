// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Receives GCM message intents. The extras of each message intent, less "from", go to
 * onMessageReceived on a background thread; the service stops itself when the message is handled.
 */
public abstract class GcmListenerService extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    String from = data.getString("from");
                    data.remove("from");
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on a background thread for each message; from is the sender id.
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}

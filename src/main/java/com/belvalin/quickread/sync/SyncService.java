package com.belvalin.quickread.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system for the periodic sync of the account SyncUtils adds; each sync run starts
 * the quick-read service (QuickReadSyncAdapter). One adapter serves the whole process.
 */
public class SyncService extends Service {

    private static final Object lock = new Object();
    private static QuickReadSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new QuickReadSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}

package com.belvalin.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service with nothing to do but keep the process up (for push and quick read): the
 * system starts it again after killing the process. sCreateTime counts how often it was created
 * in this process.
 */
public abstract class BaseAliveService extends Service {

    protected static int sCreateTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sCreateTime++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

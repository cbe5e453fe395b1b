package com.belvalin.alive.bgprocess;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class BgProcessService extends Service {

    /**
     * This service and InnerService both use this ID, so their foreground calls refer to the same
     * notification.
     */
    private static final int NOTIFY_ID = 37000;
    private static BgProcessService sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so that InnerService can reach this instance through getInstance().
        sInstance = this;

        // Below API 18 the service calls startForeground itself. From 18 on, that happens only
        // through InnerService in onStartCommand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                startForeground(NOTIFY_ID, new Notification());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService(getApplicationContext(), InnerService.class);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                stopForeground(true);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        stopService(getApplicationContext(), InnerService.class);
        super.onDestroy();
    }

    static BgProcessService getInstance() {
        return sInstance;
    }

    public static void startSelf(Context context) {
        // Starts nothing on API 24 and above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            startService(context, BgProcessService.class);
        }
    }

    public static void stopSelf(Context context) {
        stopService(context, BgProcessService.class);
    }

    static void startService(Context context, Class<? extends Service> service) {
        try {
            // setPackage keeps the intent inside this app's own package.
            Intent intent = new Intent(context, service);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    static void stopService(Context context, Class<? extends Service> service) {
        try {
            Intent intent = new Intent(context, service);
            intent.setPackage(context.getPackageName());
            context.stopService(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                // getInstance() is null if BgProcessService has not been created in this process.
                // The exception is then caught and the calls below are skipped.
                getInstance().startForeground(NOTIFY_ID, new Notification());
                startForeground(NOTIFY_ID, new Notification());
                stopForeground(true);
                // InnerService ends itself in the same call; it does no other work.
                stopSelf();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            try {
                stopForeground(true);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            super.onDestroy();
        }
    }
}

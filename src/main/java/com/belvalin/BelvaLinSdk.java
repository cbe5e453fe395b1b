/*
 * Starts the SDK and gives the rest of the code one static place to get the shared context, image
 * cache, event callbacks and analytics. Call init first. It keeps the application context, starts
 * the Volley client with the current enabled flag, and then starts a background thread. That
 * thread sets up the database, stores the advertising id and makes sure a device id exists. The
 * three setters are optional: when a value is missing, its getter returns a default singleton
 * instead.
 */
package com.belvalin;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.callback.BundleEventCallback;
import com.belvalin.callback.EventCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.event.defaults.DefaultBundleEventCallback;
import com.belvalin.event.defaults.DefaultEventCallback;
import com.belvalin.net3.VolleyClient;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.image.DefaultImageCache;
import com.simple.database.DatabaseHelper;

public class BelvaLinSdk {

    /**
     * VolleyClient gets the value this has when init runs, so set it before calling init.
     */
    public static boolean enabled = true;
    public static String appId = "";

    private static Context appContext;

    private static EventCallback dataProvider;
    /**
     * Volatile, so a listener set on one thread is visible to getListener on other threads.
     */
    private static volatile BundleEventCallback listener;
    private static ImageLoader.ImageCache imageCache;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an activity is never held
        // statically. getContext returns null until this line runs.
        appContext = context.getApplicationContext();
        VolleyClient.getInstance().init(appContext, enabled);
        initInBackground();
    }

    public static void setImageCache(ImageLoader.ImageCache imageCache) {
        BelvaLinSdk.imageCache = imageCache;
    }

    public static void setDataProvider(EventCallback dataProvider) {
        BelvaLinSdk.dataProvider = dataProvider;
    }

    public static void setListener(BundleEventCallback listener) {
        BelvaLinSdk.listener = listener;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static ImageLoader.ImageCache getImageCache() {
        // The setters accept null, and each of these getters then returns its default instance
        // instead.
        return imageCache != null ? imageCache : DefaultImageCache.getInstance();
    }

    public static EventCallback getDataProvider() {
        return dataProvider != null ? dataProvider : DefaultEventCallback.getInstance();
    }

    public static BundleEventCallback getListener() {
        return listener != null ? listener : DefaultBundleEventCallback.getInstance();
    }

    public static Context getContext() {
        return appContext;
    }

    public static Analytics getAnalytics() {
        return Analytics.getInstance();
    }

    private static void initInBackground() {
        // Runs off the caller's thread, so init returns before the database and ids are ready. The
        // steps inside run one after another on this single thread.
        new Thread("belvalin-sdk-thread") {
            @Override
            public void run() {
                // 初始化数据库
                new DatabaseHelper(appContext).setVersion(57).setDatabaseName("belvalin.db").init();

                // A null or empty advertising id is not saved, but the device id is ensured either
                // way.
                String adId = ScreenUtils.getAdvertisingId(getContext());
                if (!TextUtils.isEmpty(adId)) {
                    DeviceConfig.getInstance().saveAdvertisingId(adId);
                }

                DeviceConfig.getInstance().ensureDeviceId();
            }
        }.start();
    }

}

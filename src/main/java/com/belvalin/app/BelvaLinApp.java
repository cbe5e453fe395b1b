package com.belvalin.app;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.marswin89.marsdaemon.RestartCounter;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.ad.manager.AdManager;
import com.belvalin.app.startup.AppInitializer;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DeviceConfig;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.p.request.RequestManager;
import com.belvalin.p.news.NetworkMonitor;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.statistics.event.Event;
import com.belvalin.support.DebugLog;
import com.belvalin.support.DeviceBrand;
import com.belvalin.statistics.Analytics;
import com.simple.database.DatabaseHelper2;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Full start-up runs only in the main process. Other processes of the app skip initApp and leave
 * instance null.
 */
public class BelvaLinApp extends Application {

    /**
     * singleton application object.
     */
    private static BelvaLinApp instance;

    private final AppInitializer moduleManager = new AppInitializer();

    public static boolean testMode = false;

    boolean mainProcess = false;

    private boolean baseContextAttached = false;

    /**
     * The constructor runs before attachBaseContext, so onConstruct is the daily task holder's
     * earliest hook.
     */
    public BelvaLinApp() {
        moduleManager.getDailyTaskHolder().onConstruct();
    }

    /**
     * Only ACTION_VIEW intents in the BROWSABLE category that carry the browser's application_id
     * extra go to BrowserActivity, with the URI as "url". All other intents come back unchanged.
     */
    private Intent rewriteBrowserIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        Set<String> categories = intent.getCategories();
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && categories != null
                && categories.contains(Intent.CATEGORY_BROWSABLE)
                && bundle != null
                && bundle.containsKey("com.android.browser.application_id")) {
            // The clone keeps action, data, categories and extras; only the component and the
            // "url" extra differ.
            Intent newIntent = (Intent) intent.clone();

            ComponentName cn = new ComponentName(this, BrowserActivity.class);
            newIntent.putExtra("url", intent.getData().toString());
            newIntent.setComponent(cn);
            return newIntent;
        }
        return intent;
    }

    /**
     * This uses reflection because miui.os.MiuiInit exists only on MIUI builds. Elsewhere the
     * lookup throws and the exception is swallowed.
     */
    private void registerMiuiPreinstalled(String packageName) {
        try {
            Class<?> cls = Class.forName("miui.os.MiuiInit");
            Method method = cls.getMethod("isPreinstalledPackage", String.class);
            Boolean isPreinstalled = (Boolean) method.invoke(null, packageName);
            if (isPreinstalled != null && isPreinstalled) {
                DeviceBrand.getInstance().setBrand("xiaomi").setEnabled(isPreinstalled);
            }
        } catch (Exception ex) {
            boolean debug = BelvaLinSdk.enabled;
        }
    }

    private boolean isNewTaskError(Exception e) {
        String msg = e.getLocalizedMessage();
        Log.e("", "### exp msg : " + msg + ", msg 2 " + e.getMessage());
        // Matches the message of the platform error raised when an activity is started from a
        // non-activity context without FLAG_ACTIVITY_NEW_TASK.
        return !TextUtils.isEmpty(msg) && msg.contains("FLAG_ACTIVITY_NEW_TASK");
    }

    public static BelvaLinApp getInstance() {
        return instance;
    }

    /**
     * The application as a context; null outside the main process, like getInstance.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static boolean isTestMode() {
        return BelvaLinSdk.appId.equals("uitest") || testMode;
    }

    public static String getAppPackageName() {
        if (instance != null) {
            return instance.getPackageName();
        } else {
            // Fallback for non-main processes, or before onCreate, while instance is still null.
            return "com.belvalin";
        }
    }

    private void initDebugFlags() {
        boolean debug = BelvaLinSdk.enabled;
    }

    private void clearTestDatabase() {
        // This runs only when the database already exists, so a test run does not create one just
        // to empty it. It deletes every row of news.
        if (isTestMode() && DatabaseHelper2.isCreated()) {
            DebugLog.logError("", "### clear belvalin database in test mode : "
                    + DatabaseHelper2.getInstance().getWritableDatabase());
            DatabaseHelper2.getInstance().getWritableDatabase().execSQL("delete from news");
        }
    }

    protected void initApp() {
        // A package name ending in "ui" turns the SDK flag off and clears the app ID before the
        // modules are initialised.
        if (getPackageName().endsWith("ui")) {
            BelvaLinSdk.enabled = false;
            BelvaLinSdk.appId = "";
        }

        moduleManager.init2(this);

        if (DeviceConfig.getInstance().isRegistered()) {
            Event.initSession();
        }
        // deep link
        DeepLinkPresenter.fetchFBDeferredLink(this);

        // system apps
        registerMiuiPreinstalled(getPackageName());

        if (!testMode) {
            QuickReadManager.triggerRefresh();
        }

        // clear local database for test
        clearTestDatabase();

        initDebugFlags();

        // The debug-tags header is sent only if BelvaLinSdk.enabled is still true after the package
        // check above.
        if (BelvaLinSdk.enabled) {
            RequestManager.getInstance().putHeader("debug-tags", DeveloperConfig.getInstance().getDebugTags());
        }
        PermissionRequest.setGlobalCallback(new PermissionRequest.StatusCallback() {
            @Override
            public void onResult(String key) {
                Analytics.trackEvent(key);
            }
        });

        new CommentConfigurator().configure(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The guard makes onAttach and MultiDex.install run only once.
        if (baseContextAttached) {
            return;
        }
        baseContextAttached = true;

        moduleManager.getDailyTaskHolder().onAttach(base);
        // MultiDex has to be installed before code from secondary dex files runs, which is why
        // this happens here and not in onCreate.
        MultiDex.install(this);
    }

    public Executor getExecutor() {
        return moduleManager.getThreadPool();
    }

    public void shutdownExecutor() {
        if (moduleManager.getThreadPool() != null) {
            moduleManager.getThreadPool().shutdownPool();
        }
    }

    public NetworkMonitor getComponents() {
        return moduleManager.getAppTaskRunner();
    }

    public NetworkMonitor getNetworkState() {
        return getComponents();
    }

    /**
     * Lets the image memory cache drop the bitmaps nobody used lately, after a screen released a
     * batch of views.
     */
    public void releaseMemory() {
        moduleManager.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    }

    public void initModules() {
        moduleManager.initImageLoaderSync(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The main process is the one whose name equals the package name. Only it sets instance
        // and runs initApp.
        mainProcess = ScreenUtils.getProcessName(this).equals(this.getPackageName());

        if (mainProcess) {
            instance = this;

            initApp();
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated environments, so this cleanup does not
        // run on real devices. RestartCounter is cleared in every process; the rest only in the
        // main one.
        if (mainProcess) {
            DebugLog.logError("", "#### belvalin main application onTerminate !!!");

            // close embedded database.
            DatabaseHelper2.getInstance().closeDatabase();

            if (moduleManager != null) {
                moduleManager.release(this);
            }

            FlurryAgent.onEndSession(this);

            AdManager.release();
        }
        RestartCounter.clearWhenAppQuit(this);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (mainProcess && moduleManager != null) {
            moduleManager.onTrimMemory(level);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Declared outside the try so the retry can reuse the rewritten intent. It stays null only
        // if the rewrite itself threw.
        Intent newIntent = null;
        try {
            newIntent = rewriteBrowserIntent(intent);
            super.startActivity(newIntent);
        } catch (Exception e) {
            Log.e("", "### startActivity in BelvaLin App exception : " + e);
            boolean isNewTaskErr = isNewTaskError(e);
            // Retries once with FLAG_ACTIVITY_NEW_TASK. Any other failure is logged and the
            // activity is not started.
            if (isNewTaskErr) {
                if (newIntent != null) {
                    Log.e("", "### exp add FLAG_ACTIVITY_NEW_TASK ");
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        super.startActivity(newIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}

package com.belvalin.app.startup;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.SystemClock;

import com.belvalin.BelvaLinSdk;
import com.brivotec.utils.lifecycle.BackgroundTracker;
import com.liulishuo.filedownloader.FileDownloader;
import com.belvalin.app.init.InitThread;
import com.belvalin.cache.LruBitmapCache;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.net2.TrackingThreadPoolExecutor;
import com.belvalin.net2.VolleyManager;
import com.belvalin.news.parse.NewsListParser2;
import com.belvalin.p.news.OfflineSyncMonitor;
import com.belvalin.parser.UpdateAwareNewsParser;
import com.belvalin.support.FlurryInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sets up the app's modules in the main process: SDK, request queue, image loader with its thread
 * pool and memory cache, the network monitor, Flurry and the API host.
 */
public class AppInitializer {

    private final DailyTaskHolder dailyTaskHolder = new DailyTaskHolder();

    private ThreadPool threadPool;
    private LruBitmapCache memoryCache;
    private OfflineSyncMonitor appTaskRunner;

    /**
     * For components that can run before or without the application's start-up (services started
     * by the system): makes sure the SDK context and the API host are set.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (BelvaLinSdk.getContext() == null) {
            BelvaLinSdk.init(appContext);
        }
        ApiHosts.initHost(appContext);
    }

    public DailyTaskHolder getDailyTaskHolder() {
        return dailyTaskHolder;
    }

    public void init2(final Application app) {
        BelvaLinSdk.init(app);
        // Feed and quick-read lists turn the server's update offer into an update card.
        NewsListParser2.setUpdateParser(new UpdateAwareNewsParser());
        VolleyManager.getInstance().init(app);
        // The API host (and a DeveloperConfig url) is applied before any request is built.
        ApiHosts.initHost(app);

        appTaskRunner = new OfflineSyncMonitor(app);
        appTaskRunner.register();
        BackgroundKeeper.register(app);
        BackgroundTracker.init(app);
        FileDownloader.setup(app);

        // The image loader is set up off the main thread; ImageLoaderHelper waits for it or forces
        // initImageLoaderSync.
        new InitThread() {
            @Override
            public void run() {
                initImageLoaderSync(app);
            }
        }.start();

        FlurryInitializer.getInstance().initFlurry(app);
    }

    /**
     * Null until the image loader has been set up.
     */
    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public OfflineSyncMonitor getAppTaskRunner() {
        return appTaskRunner;
    }

    public synchronized void initImageLoaderSync(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        if (memoryCache == null) {
            // An eighth of the heap; entries idle for five minutes go first when memory is trimmed.
            memoryCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8), 5 * 60 * 1000);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .taskExecutor(threadPool)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(memoryCache)
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void release(Context context) {
        if (appTaskRunner != null) {
            try {
                appTaskRunner.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    public void onTrimMemory(int level) {
        if (memoryCache == null) {
            return;
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            memoryCache.clear();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            memoryCache.trimByFraction(0.5f);
        }
    }

    /**
     * The image loader's pool, also lent to other background work through BelvaLinApp.getExecutor.
     */
    public static class ThreadPool extends TrackingThreadPoolExecutor {

        ThreadPool() {
            super(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(128));
        }

        /**
         * Cancels the queued work. The pool itself stays usable, since the image loader keeps
         * using it.
         */
        public void shutdownPool() {
            cancelAll();
            purge();
        }
    }

    /**
     * Hooks of the application's earliest moments: its construction and attachBaseContext.
     */
    public static class DailyTaskHolder {
        private long constructTime;
        private long attachTime;

        public void onConstruct() {
            constructTime = SystemClock.elapsedRealtime();
        }

        public void onAttach(Context base) {
            attachTime = SystemClock.elapsedRealtime();
        }
    }
}

/*
 * Keeps one ongoing news notification filled with a current item. triggerRefresh starts
 * QuickReadService, buildNotification creates the notification views and schedules the first load,
 * and scheduleSourceRefresh waits a source-dependent delay before asking QuickReadPresenter for an
 * item. When no item arrives, the code falls back to OfflineNewsStore and then to NewsRepository.
 * A timer on delayHandler retries the refresh up to twice while news is cached, and applyNews
 * cancels that timer once it shows an item. applyNews fills the shared QuickReadNotification
 * views, records the refresh time and re-posts the notification; a separate path sends one item as
 * an ordinary push through NewsPushHandler.
 */
package com.belvalin.quickread;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.push.manager.PushHistoryCache;
import com.belvalin.push.common.notification.NewsPushHandler;
import com.belvalin.quickread.cache.OfflineNewsStore;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.support.DebugLog;
import com.belvalin.click.ClickThrottle;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.simple.database.callback.ResultCallback2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 管理快讯常驻通知的刷新与展示
 */
public class QuickReadManager {

    /**
     * Set when loadFromDatabase takes an item from the offline store, or by any caller of
     * setLastItem.
     */
    private NewsItem lastItem;
    /**
     * Last notification built; if build throws, buildNotification returns the earlier value, which
     * may be null.
     */
    private Notification notification;
    /**
     * Cleared by release, so the next getInstance creates a manager with empty state.
     */
    private static QuickReadManager instance;
    private NewsRepository repository;
    /**
     * Both handlers run on the main thread. delayHandler holds only the fallback timer, so
     * removeCallbacksAndMessages(null) on it cancels that timer without dropping the refresh and
     * startup posts queued on uiHandler.
     */
    private static Handler uiHandler;
    private static Handler delayHandler;
    private NewsItem currentItem;
    private static long lastRunTime;
    private final QuickReadNotification notificationHelper;
    /**
     * True once applyNews has shown an item since the last fallback timer was armed; the timer
     * checks it to skip its work.
     */
    private boolean loaded;
    private OfflineNewsStore cache;
    /**
     * Counts how often the fallback timer has rerun scheduleSourceRefresh instead of loading from
     * the repository. It is reset when an item is shown or the repository fallback runs, and while
     * it is non-zero isStartupLoad is false.
     */
    private int retryCount;
    private QuickReadPresenter presenter;
    /**
     * Set when a refresh is scheduled. It is cleared when the presenter answers, when the fallback
     * timer fires or when the startup load goes to the database. While it is set, further
     * refreshes from the three RefreshSources are refused.
     */
    private boolean requestPending;

    static {
        uiHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());
        // Starting at -1 makes the first triggerRefresh pass the 5 second throttle.
        lastRunTime = -1;
    }

    private QuickReadManager() {
        this.cache = null;
        this.repository = null;
        this.notificationHelper = new QuickReadNotification();
        this.loaded = false;
        this.retryCount = 0;
        this.requestPending = false;
    }

    /**
     * Creates the manager lazily under the class lock.
     */
    public static QuickReadManager getInstance() {
        if (QuickReadManager.instance == null) {
            synchronized (QuickReadManager.class) {
                if (QuickReadManager.instance == null) {
                    QuickReadManager.instance = new QuickReadManager();
                }
            }
        }
        return QuickReadManager.instance;
    }

    /**
     * Does nothing until build has created the remote views, or when the item has no title.
     * Otherwise applyNews runs on a new thread; if it throws, the same call is retried once on the
     * main thread through showNewsOnUi, whose own failure is only printed.
     */
    private synchronized void showNewsAsync(final NewsItem item, final int showType, final String source) {
        if (this.notificationHelper.getRemoteViews() == null) {
            return;

        }
        if (item == null || TextUtils.isEmpty(item.title)) {
            return;

        }
        new Thread() {
            @Override
            public void run() {
                try {
                    applyNews(item, showType, source);
                } catch (Throwable e) {
                    e.printStackTrace();
                    showNewsOnUi(item, showType, source);
                }
            }
        }.start();
    }

    /**
     * Arms a single fallback timer, removing any earlier one, and clears loaded so that only an
     * applyNews after this point counts. If nothing was shown when the timer fires and news is
     * cached with fewer than two retries used, the refresh is rerun; otherwise retries reset and
     * the newest repository item is loaded. Example: with news cached, the first and second
     * timeouts rerun scheduleSourceRefresh and the third goes to loadFallback. The delay is in
     * milliseconds.
     */
    private void scheduleFallback(final String source, final int delay) {
        QuickReadManager.this.loaded = false;
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuickReadManager.this.requestPending = false;
                if (QuickReadManager.this.loaded) {
                    return;
                }
                if (QuickReadManager.this.hasCachedNews() && QuickReadManager.this.retryCount < 2) {
                    QuickReadManager.this.retryCount = QuickReadManager.this.retryCount + 1;
                    QuickReadManager.this.scheduleSourceRefresh(source);
                    return;
                }
                QuickReadManager.this.retryCount = 0;
                QuickReadManager.this.loadFallback(source);
            }
        }, delay);
    }

    /**
     * Ignores calls within 5000 ms of the last accepted one. Sync scheduling runs even when quick
     * read is disabled. The service start waits 10 s right after a new install and 1.5 s
     * otherwise, and happens only if the device is registered when the delay ends.
     */
    public static final void triggerRefresh() {
        long now = System.currentTimeMillis();
        if (now - lastRunTime < 5000) {
            return;

        }
        lastRunTime = now;
        QuickReadUtils.scheduleSync();
        if (!QuickReadManager.isEnabled()) {
            return;

        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceConfig.getInstance().isRegistered()) {
                    try {
                        QuickReadManager.getInstance().startService();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, AppSettings.getInstance().isNewAppInstalled() ? 10000 : 1500);
    }

    /**
     * Show type -1 marks a redisplay, so applyNews skips preloading and show tracking.
     */
    private synchronized void displayNews(NewsItem item) {
        this.showNewsAsync(item, -1, null);
    }

    private void showNewsOnUi(final NewsItem item, final int showType, final String source) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    applyNews(item, showType, source);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Skips an item whose url PushHistoryCache reports as a duplicate, and the item already in the
     * ongoing notification.
     */
    private void pushNewsItem(NewsItem item) {
        if (PushHistoryCache.isDuplicate(item.url)) {
            return;

        }
        if (this.currentItem != null && this.currentItem.equals(item)) {
            return;

        }
        PushNewsItem pushItem = QuickReadUtils.toPushItem(item);
        NewsPushHandler.getInstance().showNotification(pushItem);
    }

    /**
     * Every display path ends here: it marks loaded, resets retries, swaps in the new item, binds
     * the views and cancels the pending fallback timer. quickType 1 comes from the presenter and 2
     * from the offline store or repository; the show event passes true for type 2.
     */
    private synchronized void applyNews(NewsItem result, int quickType, String source) {
        this.loaded = true;
        this.retryCount = 0;
        if (quickType != -1) {
            // Preloads the item being replaced, because currentItem is only swapped further down.
            QuickReadHelper.preloadQuickReadItem(this.currentItem);
            Analytics.trackQuickReadShow(source, quickType == 2);
        }
        this.currentItem = result;
        this.currentItem.muted = false;
        this.currentItem.fromMiniVideo = false;
        // Type 17 items carry an app. Tapping the news area then installs an APK that is already
        // downloaded, or starts its download.
        if (this.currentItem.type == 17) {
            if (ApkUpdateManager.getInstance().hasDownloadedApk(result.appInfo)) {
                this.notificationHelper.bindInstallClick(getApp(), result.appInfo);
            } else {
                this.notificationHelper.bindDownloadClick(getApp(), result.appInfo);
            }
            Analytics.trackAppImpression(result.appInfo.packageName, "quickread");
        }
        updateTitle();
        // Shows the default logo first. The thumbnail listener swaps in the picture only when a
        // bitmap finishes loading, so items without images keep the logo.
        this.notificationHelper.setImageVisible(true);
        if (result.images != null && result.images.size() > 0) {
            this.loadThumbnail(QuickReadUtils.pickImage(result.images.get(0)).url);
        }
        this.notificationHelper.setRefreshing(false);
        // Recording the time means the next app_create2 refresh reads from the database instead of
        // the network until the configured delay has passed.
        QuickReadPrefs.getInstance().saveRefreshTime();
        delayHandler.removeCallbacksAndMessages(null);
        updateNotification();
    }

    /**
     * True only for an app_create2 refresh that is not a fallback retry and comes before the
     * refresh interval has elapsed.
     */
    private boolean isStartupLoad(String source) {
        return source.equals("app_create2") && !QuickReadPrefs.getInstance().isRefreshDue() && this.retryCount == 0;
    }

    /**
     * A startup load reads the offline store under a 5 s fallback. Every other load asks the
     * presenter under a 25 s fallback and sends the url and articleUrl of the shown item, both
     * null before anything is shown. A null answer falls through to the offline store.
     */
    private void loadNews(final String source) {
        if (this.isStartupLoad(source)) {
            this.requestPending = false;
            Log.e("", "### load quick read from database, source = " + source);
            this.scheduleFallback(source, 5000);
            this.loadFromDatabase(source);
            return;
        }
        this.scheduleFallback(source, 25000);
        this.getPresenter().requestNotifyNews(source, this.getCurrentNid(), this.getCurrentExtraId(), new QuickReadPresenter.NewsReadyListener() {
            @Override
            public void onNewsReady(NewsItem item) {
                QuickReadManager.this.requestPending = false;
                // release may have dropped the views while the request was running.
                if (QuickReadManager.this.notificationHelper.getRemoteViews() == null) {
                    return;
                }
                if (item == null) {
                    QuickReadManager.this.loadFromDatabase(source);
                } else {
                    QuickReadManager.this.showNewsAsync(item, 1, source);
                }
            }
        });
    }

    /**
     * Takes the next item from the offline store, which is created lazily and shared with the push
     * path. A found item is shown, deleted from the store and remembered as lastItem. An empty
     * store only stops the spinner and leaves the fallback timer armed.
     */
    private void loadFromDatabase(final String source) {
        if (this.cache == null) {
            this.cache = new OfflineNewsStore();
        }
        this.cache.queryNextItem(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                if (item != null) {
                    QuickReadManager.this.vibrateOnce();
                    QuickReadManager.this.showNewsAsync(item, 2, source);
                    QuickReadManager.this.cache.deleteItem(item);
                    QuickReadManager.getInstance().setLastItem(item);
                } else {
                    QuickReadManager.this.notificationHelper.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Last resort when the timer fires: shows the newest repository item with show type 2. An
     * empty result only stops the spinner.
     */
    private void loadFallback(final String source) {
        this.getRepository().queryLatest(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                QuickReadManager.this.notificationHelper.setRefreshing(false);
                if (item != null) {
                    QuickReadManager.this.showNewsAsync(item, 2, source);
                }
            }
        });
    }

    /**
     * Requests the image at a 64 x 54 dp target size, and the result arrives through the
     * notification's imageListener. Any throwable, including an out-of-memory error, clears the
     * image memory cache.
     */
    private void loadThumbnail(String url) {
        try {
            ImageSize size = new ImageSize(ScreenUtils.dpToPx(64f), ScreenUtils.dpToPx(54.0f));
            ImageLoaderHelper.getInstance().loadImage(url, size, ImageOptions.getLoadingOptions(), this.notificationHelper.imageListener);
        } catch (Throwable ex) {
            ex.printStackTrace();
            ImageLoaderHelper.getInstance().clearMemoryCache();
        }
    }

    /**
     * Hours 7 through 23 count as daytime: 06:59 gives false and 23:30 gives true.
     */
    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 7 && hour <= 23;
    }

    /**
     * Uses the show flag from com.belvalin.config.QuickReadPrefs, not the same-named class in this
     * package, and also needs a non-empty country from LanguageManager.
     */
    private static boolean isEnabled() {
        return com.belvalin.config.QuickReadPrefs.getInstance().isShowQuickRead() && !TextUtils.isEmpty(LanguageManager.getInstance().getCountry(BelvaLinApp.getInstance()));
    }

    /**
     * Called on every buildNotification; starts an app_create2 refresh 1.5 s later.
     */
    private void scheduleStartupLoad() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuickReadManager.this.scheduleSourceRefresh("app_create2");
            }
        }, 1500);
    }

    /**
     * Failures are printed here and never reach the retry in showNewsAsync.
     */
    private void updateNotification() {
        try {
            this.notification = QuickReadManager.this.notificationHelper.build(this.currentItem);
            this.notificationHelper.postNotification();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void updateTitle() {
        this.notificationHelper.setText(R.id.notify_news_title, this.currentItem.title);
        QuickReadHelper.openQuickReadItem(this.currentItem);
    }

    private String getCurrentNid() {
        return this.currentItem == null ? null : this.currentItem.url;
    }

    private String getCurrentExtraId() {
        return this.currentItem == null ? null : this.currentItem.articleUrl;
    }

    /**
     * Created and attached to the app on first use; release detaches it.
     */
    private QuickReadPresenter getPresenter() {
        if (this.presenter == null) {
            this.presenter = new QuickReadPresenter();
            this.presenter.attach(this.getApp(), null);
        }
        return this.presenter;
    }

    private NewsRepository getRepository() {
        if (this.repository == null) {
            this.repository = NewsRepository.getDao();
        }
        return this.repository;
    }

    /**
     * Vibrates for 300 ms only while the stored first-vibrate flag is false, then sets the flag,
     * so it happens once per preference store.
     */
    private void vibrateOnce() {
        if (!QuickReadPrefs.getInstance().isFirstVibrate()) {
            ((Vibrator) this.getApp().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
            QuickReadPrefs.getInstance().setFirstVibrate(true);
        }
    }

    /**
     * Runs after each scheduled refresh, but pushes only when the daily tip check passes and
     * dynamic config allows pushes from quick read. nextInt(10) + 5 gives 5 to 14, which is used
     * as milliseconds.
     */
    private void scheduleRandomPush() {
        if (!QuickReadUtils.shouldShowDailyTip() || !DynamicConfig.getInstance().isPushFromQr()) {
            return;

        }
        int delay = new Random().nextInt(10) + 5;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuickReadManager.this.pushQuickRead();
            }
        }, delay);
    }

    /**
     * Reads the offline store directly when hasCachedNews is false. Otherwise it asks the
     * presenter with source quick_read_push and turns to the store if the answer is null.
     */
    private void pushQuickRead() {
        if (!QuickReadManager.this.hasCachedNews()) {
            this.loadPushFromCache();
        } else {
            this.getPresenter().requestNotifyNews("quick_read_push", this.getCurrentNid(), this.getCurrentExtraId(), new QuickReadPresenter.NewsReadyListener() {
                @Override
                public void onNewsReady(NewsItem item) {
                    if (item != null) {
                        QuickReadManager.this.pushNewsItem(item);
                    } else {
                        QuickReadManager.this.loadPushFromCache();
                    }
                }
            });
        }
    }

    /**
     * The item is deleted by url before pushNewsItem runs, so it leaves the store even when
     * pushNewsItem then drops it as a duplicate.
     */
    private void loadPushFromCache() {
        if (this.cache == null) {
            this.cache = new OfflineNewsStore();
        }
        this.cache.queryNextItem(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                if (item != null) {
                    QuickReadManager.this.cache.deleteById(item.url);
                    QuickReadManager.this.pushNewsItem(item);
                }
            }
        });
    }

    private boolean hasCachedNews() {
        return this.getApp().getComponents().isNewsCached();
    }

    private BelvaLinApp getApp() {
        return BelvaLinApp.getInstance();
    }

    public void setLastItem(NewsItem lastItem) {
        this.lastItem = lastItem;
    }

    /**
     * Public entry that drops requests outside isDaytime hours.
     */
    public void requestRefresh(String source) {
        if (!isDaytime()) {
            return;

        }
        scheduleSourceRefresh(source);
    }

    /**
     * Refuses when the views do not exist yet, when ClickThrottle reports a fast repeat, for
     * net_avl_refresh, or for any RefreshSources source while a request is pending; && binds
     * before ||, so the pending check applies only to those sources. Otherwise it marks a request
     * pending. After getRefreshDelay seconds it shows the spinner, loads news, starts a
     * QuickReadHelper session and may schedule a push.
     */
    public void scheduleSourceRefresh(final String source) {
        if (this.notificationHelper.getRemoteViews() == null || ClickThrottle.isFastClickSecond() || "net_avl_refresh".equals(source) || RefreshSources.isRefreshSource(source) && this.requestPending) {
            Log.e("", "### can't setRefresh , source = " + source);
            return;

        }
        DeviceConfig.getInstance().generateDeviceId();
        ApiHosts.initHost(getApp());
        this.requestPending = true;

        int delay = QuickReadUtils.getRefreshDelay(source);
        DebugLog.logError("", "### headline delay " + delay + " for source = " + source + ", time : " +
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuickReadManager.this.notificationHelper.setRefreshing(true);
                QuickReadManager.this.loadNews(source);
                QuickReadHelper.startSession(QuickReadManager.this.getApp(), source);
                QuickReadManager.this.scheduleRandomPush();
            }
        }, (long) delay * 1000);
    }

    /**
     * Starts QuickReadService only when quick read is enabled and isServiceRunning does not find
     * it. A failed start is printed and ignored.
     */
    public void startService() {
        if (!QuickReadManager.isEnabled()) {
            return;

        }
        if (!QuickReadUtils.isServiceRunning(this.getApp(), QuickReadService.class)) {
            try {
                Intent service = new Intent(this.getApp(), QuickReadService.class);
                this.getApp().startService(service);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels every pending refresh, startup load and fallback timer and forgets the shown item
     * before stopping the service. Unlike release, it keeps the notification views.
     */
    public void stopService() {
        uiHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        this.currentItem = null;
        try {
            Intent service = new Intent(this.getApp(), QuickReadService.class);
            this.getApp().stopService(service);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void restartService() {
        this.stopService();
        this.startService();
    }

    /**
     * currentItem may be null, and the notification then has no title or tap action. A known item
     * is re-applied without tracking.
     */
    public Notification buildNotification() {
        try {
            this.notification = QuickReadManager.this.notificationHelper.build(this.currentItem);
            QuickReadManager.this.scheduleStartupLoad();
            if (QuickReadManager.this.currentItem != null) {
                QuickReadManager.this.displayNews(QuickReadManager.this.currentItem);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return this.notification;
    }

    /**
     * Clears currentItem at once, then sets it asynchronously to the newest repository item, which
     * may be null. Nothing is displayed.
     */
    public void loadCurrentItem() {
        this.currentItem = null;
        this.getRepository().queryLatest(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                currentItem = item;
            }
        });
    }

    public NotificationManager getNotificationManager() {
        return this.notificationHelper.getNotificationManager();
    }

    public NewsItem getLastItem() {
        return this.lastItem;
    }

    /**
     * Dropping the notification views makes later display calls return early. Clearing the
     * singleton makes the next getInstance build a fresh manager.
     */
    public synchronized void release() {
        if (this.presenter != null) {
            this.presenter.detach();
        }
        uiHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        this.notificationHelper.clear();
        this.notification = null;
        QuickReadManager.instance = null;
    }
}

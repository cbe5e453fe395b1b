/*
 * Static helpers for quick read. They cover the randomized refresh delay, image choice, turning a
 * news item into a push item, throttled scheduling of background sync jobs, a running-service
 * check and the daily tip check.
 */
package com.belvalin.quickread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config.DailyTipStore;
import com.belvalin.mvp.ui.push.manager.PushScheduler;
import com.belvalin.quickread.sync.SyncUtils;
import com.belvalin.timeago.RelativeTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 快讯应用工具类
 */
public class QuickReadUtils {
    private static long lastJobTime;
    private static Handler mainHandler;

    static {
        lastJobTime = -1;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns seconds. For src_on_refresh the result is max(1, nextInt(10)) times max(nextInt(60),
     * 1), so 1 to 531; rolls of 3 and 20 give 60. For net_avl_refresh and app_create2 the first
     * factor is always 1, giving 1 to 59. Any other source gives 0.
     */
    static int getRefreshDelay(String from) {
        Random rnd = new Random();
        int maxRandom = 2;
        int maxDelay = 60;
        switch (from) {
            case "src_on_refresh":
                maxRandom = 10;
                break;
            case "net_avl_refresh":
            case "app_create2":
                break;
            default:
                maxDelay = 0;
                maxRandom = 0;
                break;
        }
        return maxDelay > 0 ? Math.max(1, rnd.nextInt(maxRandom)) * Math.max(rnd.nextInt(maxDelay), 1) : 0;
    }

     /**
      * Uses the cover only when it exists and has a non-empty url.
      */
     static ImageItem pickImage(ImageItem image) {
        return image.cover == null || TextUtils.isEmpty(image.cover.url) ? image : image.cover;
    }

     /**
      * Calls expand on the given item, so the caller's object changes, then makes it both the
      * push's news item and its only related story. imageUrl ends up holding the item url, and
      * imageLink the first image's url.
      */
     static PushNewsItem toPushItem(NewsItem newsItem) {
        PushNewsItem pushItem = PushNewsItem.newInstance();
        pushItem.pushType = "qr";
        pushItem.imageUrl = String.valueOf(System.currentTimeMillis());
        pushItem.title = newsItem.title;
        if (newsItem.images != null && newsItem.images.size() > 0) {
            pushItem.imageLink = QuickReadUtils.pickImage(newsItem.images.get(0)).url;
        }
        newsItem.expand();
        pushItem.newsItem = newsItem;
        pushItem.imageUrl = newsItem.url;
        List<NewsItem> relatedNews = new ArrayList<>();
        relatedNews.add(newsItem);
        pushItem.relatedNews = relatedNews;
        return pushItem;
    }

    /**
     * Accepts at most one call per 20 s. An accepted call starts, 5 s later on the main thread,
     * the push scheduler, the sync account and, on Lollipop and later, the QRJobService job.
     */
    public static final void scheduleSync() {
        if (System.currentTimeMillis() - lastJobTime < 20000) {
            return;

        }
        lastJobTime = System.currentTimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushScheduler.start();
                SyncUtils.ensureAccount(BelvaLinApp.getInstance());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    QRJobService.scheduleJob(BelvaLinApp.getInstance());
                }
            }
        }, 5000);
    }

    /**
     * Compares the package and class name against ActivityManager's running services. Any error
     * counts as not running, so startService then tries to start the service.
     */
    static boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = ctx.getPackageName();
            for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (runningService.service.getPackageName().equals(packageName) &&
                        serviceClass.getName().equals(runningService.service.getClassName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

     /**
      * True only when the hour count is at least 48, is a whole multiple of 24 and differs from
      * the last saved count, which it then saves. Example: 72 with 48 saved returns true and saves
      * 72, so a second call at 72 returns false; 50 returns false.
      */
     static boolean shouldShowDailyTip() {
        int hour = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), DailyTipStore.getInstance().getLastTipTime());
        if (hour >= 48 && hour % 24 == 0) {
            if (DailyTipStore.getInstance().getLastTipHours() != hour) {
                DailyTipStore.getInstance().saveTipHours(hour);
                return true;
            }
        }
        return false;
    }
}

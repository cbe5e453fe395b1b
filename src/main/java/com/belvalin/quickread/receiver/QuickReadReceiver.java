package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.QuickReadPrefs;
import com.belvalin.mvp.ui.push.manager.PushScheduler;
import com.belvalin.quickread.QuickReadManager;

import java.util.Random;

public class QuickReadReceiver extends BroadcastReceiver {

    public static final String AUTO_REFRESH_ACTION = "clock.refresh.action";
    /**
     * The package-name suffix makes this action name differ from one app package to another.
     */
    public static final String MANUAL_REFRESH_ACTION = "refresh.action" + BelvaLinApp.getAppPackageName();
    public static final String NOTIFY_DISMISS_ACTION = "notify.dissmiss.action";

    private static final int DELAY_MILLIS = 3 * 60000; // 3min
    private static Random sRandom;
    private static Handler sHandler;

    /**
     * Runs after the random delay. It returns early when a refresh is not yet due. Otherwise it
     * schedules the delayed push pull, and does so even when quick read is hidden.
     */
    private void handleScheduledTask(Intent intent) {
        String source = intent.getStringExtra("source");
        boolean isReady = com.belvalin.quickread.QuickReadPrefs.getInstance().isRefreshDue();
        if (isReady == false) {
            Log.e("", "### quick read 间隔没有超过指定时间, return");
            return;
        }
        QuickReadPrefs config = QuickReadPrefs.getInstance();
        if (config.isShowQuickRead()) {
            boolean isScreenOn = intent.getBooleanExtra("screen_on", false);
            // An explicit source extra wins; otherwise the screen_on flag from ScreenReceiver
            // picks the source name.
            if (TextUtils.isEmpty(source)) {
                source = isScreenOn ? "src_on_refresh" : "timer_refresh";
            }
            QuickReadManager.getInstance().requestRefresh(source);
        }

        PushScheduler.scheduleDelayedPull();
    }

    /**
     * 随机延迟（最多三分钟）后执行一次刷新
     */
    private void handleTimerRefresh(final Intent intent) {
        // Random and Handler are static and created lazily, so every receiver instance shares
        // them; the Handler posts to the main thread.
        if (sRandom == null) {
            sRandom = new Random();
        }
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }

        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleScheduledTask(intent);
            }
        }, sRandom.nextInt(DELAY_MILLIS));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BelvaLinApp app = BelvaLinApp.getInstance();
        if (intent.getAction().equals(MANUAL_REFRESH_ACTION)) {
            QuickReadManager.getInstance().scheduleSourceRefresh("click_refresh");
        } else if (intent.getAction().equals(AUTO_REFRESH_ACTION)) {
            // Auto refresh is dropped entirely, not delayed, when the foreground check fails.
            if (!ScreenUtils.isForeground(app)) {
                return;
            }
            handleTimerRefresh(intent);
        } else if (intent.getAction().equals(NOTIFY_DISMISS_ACTION)) {
            if (app != null && ScreenUtils.isForeground(app)) {
                QuickReadManager.getInstance().startService();
            }
        }
    }
}

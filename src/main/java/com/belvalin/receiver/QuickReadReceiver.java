/*
 * Handles three broadcast actions: an immediate quick-read refresh, a timer refresh, and showing
 * the quick-read notification. A timer refresh requires network and runs after a random delay of
 * under three minutes on a main-thread handler. The delayed task does work only if more than ten
 * minutes have passed since the last run it performed. sHandler, sRandom and sOldTime are static,
 * so this state is shared by every receiver instance in the process.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppSettings;
import com.belvalin.mvp.ui.push.PushRefreshHelper;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.cache.QuickReadCache;
import com.brivotec.utils.ScreenUtils;

import java.util.Random;

public class QuickReadReceiver extends BroadcastReceiver {

	/**
	 * 10 * 60 * 1000 = 600000 ms, the minimum gap between two scheduled refreshes.
	 */
	private static final int TIME_THRESHOLD = 10 * 60 * 1000;
	/**
	 * The delay is drawn with nextInt, so it is between 0 and 179999 ms.
	 */
	private static final int DELAY_MILLIS = 3 * 60 * 1000;
	private static Handler sHandler;
	private static Random sRandom;
	/**
	 * Starts at 0, so the first scheduled task in a process always passes the threshold.
	 */
	private static long sOldTime;

	@Override
	public void onReceive(Context context, Intent arg1) {
		// Each branch calls equals on getAction(), so the intent must carry an action.
		if (arg1.getAction().equals(QuickReadManager.ACTION_REFRESH))
			QuickReadManager.getInstance().refresh("click_refresh");
		else if (arg1.getAction().equals("clock.refresh.action")) {
			if (!ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance())) {
				return;
			}
			handleTimerRefresh(arg1);

		} else if (arg1.getAction().equals("notify.dissmiss.action")) {
			if (BelvaLinApp.getInstance() == null) {
				return;
			}

			if (!ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance()))
				return;

			if (!AppSettings.getInstance().isQuickReadEnabled())
				return;

			QuickReadManager.getInstance().showNotification();
		}
	}

	/**
	 * The handler and random source are created lazily on first use and then reused across
	 * broadcasts.
	 */
	private void handleTimerRefresh(final Intent arg1) {
		if (sRandom == null)
			sRandom = new Random();

		if (sHandler == null)
			sHandler = new Handler(Looper.getMainLooper());

		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleScheduledTask(arg1);
			}
		}, sRandom.nextInt(DELAY_MILLIS));
	}

	final void handleScheduledTask(Intent arg1) {
		long nowTime = System.currentTimeMillis();
		// The check runs after the delay, and sOldTime changes only when the work runs. Example: a
		// run at minute 0 blocks a task firing at minute 5, but one firing at minute 11 goes
		// ahead.
		if (nowTime - sOldTime > TIME_THRESHOLD) {

			if (AppSettings.getInstance().isQuickReadEnabled()) {
				// The screen_on extra selects which source label is passed to autoRefresh.
				String extra = arg1.getBooleanExtra("screen_on", false) ? "src_on_refresh" : "timer_refresh";
				QuickReadManager.getInstance().autoRefresh(extra);
			}

			// This runs whether or not quick read is enabled.
			PushRefreshHelper.refresh();

			sOldTime = nowTime;

			QuickReadCache.getInstance().update();
		}
	}
}

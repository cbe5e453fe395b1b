/*
 * Reacts to connectivity broadcasts delivered through NetworkMonitor. When the device is online
 * and more than 3 seconds have passed since the last recorded event, it broadcasts a net-change
 * intent. If a language is set and test mode is off, an unregistered device fetches its channels.
 * A registered one starts push and resyncs favorites after a 1-second delay, sends a clock refresh
 * and posts a network-restored event. An offline event past the same window makes PushScheduler
 * resend the latest push.
 */
package com.belvalin.p.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.jsbridge.HttpBridge;
import com.belvalin.mvp.ui.main.newslist.presenter.action.OfflineFavoritePresenter;
import com.belvalin.mvp.ui.newsdetail.helper.NewsCacheCleaner;
import com.belvalin.mvp.ui.push.manager.PushScheduler;
import com.belvalin.push.common.PushStarter;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NavigationEvent;

import de.greenrobot.event.EventBus;

public class OfflineSyncMonitor extends NetworkMonitor {
    private OfflineFavoritePresenter presenter;
    /**
     * Starts at 0, so the first event always passes the 3-second check.
     */
    private long lastEventTime;

    public OfflineSyncMonitor(Context context) {
        super(context);
        presenter = new OfflineFavoritePresenter();
    }

    /**
     * Runs from the delayed runnable: flushes analytics, resends favorite drafts, then schedules
     * news and push cache cleanup.
     */
    private void syncFavorites() {
        Analytics.getInstance().flush();
        presenter.reSendFavoriteDraft();
        NewsCacheCleaner.getInstance().scheduleNewsCleanup();
        NewsCacheCleaner.getInstance().schedulePushCleanup();
    }

    private void notifyOnline(){
        // The event is posted only on a change from offline to online; clearing the flag stops
        // repeated online events from posting it again.
        if(HttpBridge.isNetworkOffline){
            EventBus.getDefault().post(NavigationEvent.networkRestored());
            HttpBridge.isNetworkOffline = false;
        }
    }

    private void sendClockRefresh(){
        Intent intent = new Intent("clock.refresh.action");
        intent.putExtra("source", "net_avl_refresh");
        context.sendBroadcast(intent);
    }

    private void sendNetChange(){
        Intent broadIntent = new Intent("net.change.action");
        context.sendBroadcast(broadIntent);
    }

    @Override
    protected void onNetworkChanged(Context context, Intent intent) {
        // Events closer than 3 seconds to the previous one are ignored
        boolean debounceElapsed = System.currentTimeMillis() - lastEventTime > 3000;
        if (isOnline() && debounceElapsed) {
            sendNetChange();

            if (TextUtils.isEmpty(LanguageManager.getInstance().getLanguage(context)) || BelvaLinApp.isTestMode()) {
                // These early returns skip the lastEventTime update at the end, so the next event
                // is not debounced against this one.
                return;
            }

            if(!DeviceConfig.getInstance().isRegistered()){

                // fetch user channels from remote if not login .
                ChannelUpdater.fetch(null);
                return;
            }
            // The runnable fires 1000 ms later on the main thread, so the clock refresh and
            // network-restored steps below run before it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushStarter.start(BelvaLinApp.getInstance(), "NetMonitor");
                    syncFavorites();
                }
            },1000);

            sendClockRefresh();
            ScreenUtils.resetNetworkInfo();

            notifyOnline();
        } else if(!isOnline() && debounceElapsed){
           PushScheduler.resendLatestPush();
        }
        lastEventTime = System.currentTimeMillis();
    }
}

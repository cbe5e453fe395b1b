package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.mvp.ui.lockscreen.LockScreenNewsPresenter;

import de.greenrobot.event.EventBus;

public class ScreenReceiver extends BroadcastReceiver {

    private LockScreenNewsPresenter lockScreen;

    private void showLockScreen() {
        // One presenter is reused for every screen-off event this receiver instance gets.
        if (lockScreen == null) {
            lockScreen = new LockScreenNewsPresenter();
        }
        lockScreen.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Going through AUTO_REFRESH_ACTION means the due-time check and random delay in
            // QuickReadReceiver still apply; screen_on selects "src_on_refresh".
            Intent refreshIntent = new Intent(QuickReadReceiver.AUTO_REFRESH_ACTION);
            refreshIntent.putExtra("screen_on", true);  // 亮屏后刷新一次
            context.sendBroadcast(refreshIntent);

            // 发送亮屏事件
            EventBus.getDefault().post(new NewsListEvent(5));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            showLockScreen(); // 灭屏显示锁屏
        }
    }
}

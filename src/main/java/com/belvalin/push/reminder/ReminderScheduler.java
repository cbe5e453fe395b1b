/*
 * Eager singleton that shows reminder notifications after a delay on the main thread.
 * scheduleDefault reads title, message and delay from RemoteConfig2 and passes them to schedule.
 * schedule posts a Runnable that builds a bundle and shows it through GuestPush. cancel drops
 * every pending reminder and clears notification 0.
 */
package com.belvalin.push.reminder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.RemoteConfig2;
import com.belvalin.host.LanguageManager;
import com.belvalin.push.common.notification.GuestPush;

public final class ReminderScheduler {

    private static final ReminderScheduler instance = new ReminderScheduler();

    public static ReminderScheduler getInstance() {
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private ReminderScheduler() {}

    public void scheduleDefault(Context context) {
        String title = RemoteConfig2.getInstance().optString("title", "");
        String msg = RemoteConfig2.getInstance().optString("msg", "SampleApp provides you hot news, click to read!");
        // The default delay is 60 * 1000 = 60000 ms, one minute.
        int delay = RemoteConfig2.getInstance().optInt("delay", 60 * 1000);
        schedule(context, title, msg, delay);
    }

    public void schedule(Context context, final String title, final String message, int delayMillis) {
        // While push is suppressed for the current language, nothing is scheduled.
        if(LanguageManager.getInstance().isPushSuppressed(context)) {
            return;
        }

        // Each call posts its own Runnable, so repeated calls queue several reminders until
        // cancel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle msg = new Bundle();
                msg.putString("title", title);
                msg.putString("msg", message);
                GuestPush.getInstance().show(msg);
            }
        }, Math.max(1, delayMillis));
    }

    public void cancel() {
        // A null token removes every pending callback and message on this handler, which only this
        // class posts to.
        handler.removeCallbacksAndMessages(null);
        if(!LanguageManager.getInstance().isPushSuppressed(BelvaLinSdk.getContext())) {
            // Notification id 0 is cleared only when push is not suppressed.
            GuestPush.getInstance().cancelNotification(0);
        }
    }
}

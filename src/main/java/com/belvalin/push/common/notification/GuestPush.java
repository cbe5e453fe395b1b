/*
 * Shows one ongoing, max-priority notification that opens the splash screen with a "guest_push"
 * flag. Each push first cancels every notification this app has posted. cancelNotification is
 * overridden to do the same whatever id it is given. The single instance is created eagerly, when
 * the class loads.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.statistics.Analytics;

public class GuestPush
        extends BasePushNotifier {
    private static final GuestPush instance = new GuestPush();

    private GuestPush() {
    }

    public static GuestPush getInstance() {
        return instance;
    }

    @Override
    public void cancelNotification(int id) {
        notificationManager.cancelAll();
    }

    @Override
    public Intent buildIntent(Bundle data) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("guest_push", true);
        return intent;
    }

    @Override
    protected void handlePush(Bundle pushData, boolean resetPull) {
        // The id is the hash code of a constant string, so it is the same on every call. It is
        // passed to notifyWithId as text.
        long id = "guest_push".hashCode();
        // Everything is cleared before the silent check, so even a silent push removes existing
        // notifications.
        notificationManager.cancelAll();
        Intent intent = buildIntent(pushData);
        if (silent) {
            startActivitySafely(intent);
            return;
        }
        String title = pushData.getString("title", context.getString(R.string.app_name));
        String content = pushData.getString("msg", "");
        NotificationCompat.Builder builder = createBuilder(false).setContentIntent(activityPendingIntent(intent));
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        // An ongoing notification cannot be swiped away. Public visibility shows its full content
        // on the lock screen.
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        setTitleAndText(builder, title, content);
        notifyWithId(String.valueOf(id), builder.build());
        // The analytics event fires only when the notification is actually posted, not on the
        // silent path.
        Analytics.logEvent("show_guest_push");
    }
}

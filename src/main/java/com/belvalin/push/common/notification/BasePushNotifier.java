/*
 * Base for push notifiers. show and showPushNotification decide between a popup activity and the
 * subclass's handlePush, and the helpers build notifications, pending intents and popups for
 * subclasses. All notifiers share the application context, its NotificationManager and one
 * main-looper handler. The silent flag is set per call and read by subclasses while handlePush
 * runs. Notifications posted through notifySafely carry a delete intent to PushClearReceiver
 * holding the notify id and push id. Notify ids and request codes come from the current time cast
 * to int.
 */
package com.belvalin.push.common.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.mvp.ui.push.popup.PushPopupBackgroundActivity;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;
import com.belvalin.mvp.ui.push.popup.PushPopupPreference;
import com.belvalin.push.PushUtils;
import com.belvalin.push.log.PushLogger;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.receiver.PushClearReceiver;
import com.belvalin.support.ActivityStack;
import com.belvalin.statistics.Analytics;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public abstract class BasePushNotifier extends PushImageLoader {

    /**
     * Static, so every notifier posts popups and activity starts to the same main-thread handler.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set at the start of every showPushNotification. Because it is an instance field, two calls
     * on the same notifier share it.
     */
    protected boolean silent = false;

    protected NotificationManager notificationManager;
    /**
     * A 64 × 54 dp target size for push images, computed once at class load from the application
     * context.
     */
    protected static final ImageSize DEFAULT_IMAGE_SIZE = new ImageSize(ScreenUtils.dp2px(BelvaLinApp.getInstance(), 64),
            ScreenUtils.dp2px(BelvaLinApp.getInstance(), 54));

    public BasePushNotifier() {
        context = BelvaLinApp.getInstance();
        // Each notifier uses the application context, so activities started from it need
        // FLAG_ACTIVITY_NEW_TASK.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the intent that a subclass's notification opens; ApkDownloadNotifier returns null
     * here.
     */
    public abstract Intent buildIntent(Bundle data);

    // 生成清除广播的 intent
    private Intent buildClearIntent(String pushId, int notifyId) {
        Intent intent = new Intent(context, PushClearReceiver.class);
        intent.putExtra("notify_id", notifyId);
        // notify_id is always present; push_id is added only when it is non-empty.
        if (!TextUtils.isEmpty(pushId)) {
            intent.putExtra("push_id", pushId);
        }
        return intent;
    }


    private void showPopupOnActivity(Activity activity, int notifyId, Bundle data, Intent intent,
                                     String pushId, PushPopupDialog.OnPopupActionListener listener) {

        // A blocked popup is skipped silently. Any exception while creating or showing the dialog
        // is printed and logged as a popup error.
        if (NotificationHelper.isPopupBlocked()) {
            return;
        }

        try {
            PushPopupDialog dialog = PushPopupDialog.create(activity);
            dialog.setPosition(notifyId);
            dialog.setListener(listener);
            dialog.showPopup(data, intent);
            // Registered under notifyId only after showPopup returns without throwing.
            NotificationHelper.putPopup(notifyId, dialog);
        } catch (Exception e) {
            e.printStackTrace();
            PushLogger.logPopupError();
        }
    }

    static void storeOverrides(Bundle bundle, String pushId) {
        // Saves the push_sdk label under the push id for putPushSdk to read later. The text
        // override is saved only when mi_msg_id is present.
        PushUtils.putLabelOverride(pushId, bundle.getString("push_sdk"));
        if (bundle.containsKey("mi_msg_id")) {
            PushUtils.putTextOverride(pushId, bundle.getString("mi_msg_id"));
        }
    }

    private void reportException(Exception exception) {
        // A null exception is ignored; otherwise its message is sent as the handle_push_exp event.
        if (exception != null) {
            Bundle data = new Bundle();
            data.putString("exp", exception.getMessage());
            Analytics.logEvent("handle_push_exp", data);
        }
    }

    protected NotificationCompat.Builder createBuilder() {
        return createBuilder(false);
    }

    /**
     * The silent parameter shadows the field; callers pass the cached flag. The when time is set
     * two days ahead: 1000·60·60·24·2 = 172,800,000 ms, which fits in an int.
     */
    protected NotificationCompat.Builder createBuilder(boolean silent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(PushUtils.getSmallIconRes())
                .setWhen(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2);

        if (!silent) {
            // Only non-silent builders get max priority and the default sound, vibration and
            // lights.
            builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each builder gets its own group key, taken from the current time.
            builder.setGroup(String.valueOf(System.currentTimeMillis()));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, the high-importance channel is created on every call.
            // Creating a channel whose id already exists does not add a second channel.
            String id = "com.belvalin.ui";
            builder.setChannelId(id);

            NotificationChannel notificationChannel = new NotificationChannel(id, "BelvaLin", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);//是否显示角标
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }


        return builder;
    }

    protected void cancelNotification(int notifyId) {
        try {
            // Cancel failures are printed and swallowed.
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postPopup(final int notifyId, final Bundle data, final Intent intent,
                             final Activity activity, final String pushId,
                             final PushPopupDialog.OnPopupActionListener listener) {
        try {
            if (mainHandler != null) {
                // The popup dialog is built inside a runnable on the main looper, since UI work
                // has to run on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {// 将通知显示在 Activity 上面
                        showPopupOnActivity(activity, notifyId, data, intent, pushId, listener);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup of a push over activity, under the id of its notification. The push id is
     * read from the intent that the popup opens.
     */
    protected void showPopupWindow(int notifyId, Bundle data, Intent intent, Activity activity, String pushType,
                                   PushPopupDialog.OnPopupActionListener listener) {
        // The push id is read from intent, so intent must not be null.
        postPopup(notifyId, data, intent, activity, intent.getStringExtra("push_id"), listener);
    }

    protected void startActivitySafely(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // NEW_TASK is required because context is the application, not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void putPushSdk(Intent intent, String pushId) {
        // Reads the label that storeOverrides saved for this push id; that label may be null.
        String label = PushUtils.getLabelOverride(pushId);
        intent.putExtra("push_sdk", label);
    }

    abstract protected void handlePush(Bundle data, boolean silent);

    public final void show(Bundle data) {
        // Always non-silent; silent delivery goes through showPushNotification directly.
        showPushNotification(data, false);
    }

    public final void showPushNotification(Bundle data, boolean silent) {
        this.silent = silent;

        // The flag is stored before the null check, so a null bundle still changes silent.
        if (data == null) {
            return;
        }

        try {
            String pushId = PushUtils.getPushId(data);
            storeOverrides(data, pushId);

            boolean showPopup = PushUtils.isPopUp(data);
            boolean cachedMessage = data.getBoolean("cached_msg", false); // 缓存的新闻推送只走通知栏推送
            Log.e("", "### showPopup " + showPopup + ", enable : " + PushPopupPreference.getInstance().isPopupEnabled() + ", cached news : " + cachedMessage);
            // A popup needs a popup flag on the push, a fresh message,
            // BackgroundKeeper.inForeground false and popups enabled. If the popup throws, the
            // push falls back to handlePush.
            if (showPopup && !cachedMessage && !BackgroundKeeper.inForeground && PushPopupPreference.getInstance().isPopupEnabled()) {
                try {
                    // Starts PushPopupBackgroundActivity. If that throws, the exception is ignored
                    // and the push goes to handlePush instead.
                    showPopup(data);
                } catch (Exception ignored) {
                    handlePush(data, silent);
                }
            } else {
                handlePush(data, silent);
            }
        } catch (Exception e) {
            if (BelvaLinSdk.isEnabled()) {
                // With BelvaLinSdk.isEnabled the failure is rethrown, and reportException is not
                // reached.
                throw new IllegalStateException(getClass().getSimpleName() + " => 推送处理异常 !!!! data : " + data);
            }
            // When BelvaLinSdk is not enabled, the failure is only reported and printed.
            reportException(e);
            e.printStackTrace();
        }
    }

    protected void setTitleAndText(NotificationCompat.Builder builder, String title, String text) {
        if (builder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setTicker(text);
            }
            // An empty or null title falls back to the app name. The ticker is set only when
            // SDK_INT is at least LOLLIPOP.
            String contentTitle = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
            builder.setContentTitle(contentTitle).setContentText(text);
        }
    }

    protected void notifySafely(String pushId, int notifyId, Notification notification) {
        try {
            // 当通知移除时, 通过广播及时清除
            Intent intent = buildClearIntent(pushId, notifyId);
            // The delete intent makes clearing the notification reach PushClearReceiver. Any
            // Throwable is printed, logged and sent as push_error_show_notification.
            notification.deleteIntent = broadcastPendingIntent(intent);
            notificationManager.notify(notifyId, notification);
        } catch (Throwable e) {
            e.printStackTrace();
            PushLogger.logNotifyError();
            Bundle data = new Bundle();
            data.putString("ex", e.getMessage());
            Analytics.logEvent("push_error_show_notification", data);
        }
    }

    protected void notifyWithId(String pushId, Notification notification) {
        // The cast keeps only the low 32 bits of the time, so the id can be negative. Two calls in
        // the same millisecond share an id, and the second notification replaces the first.
        int notifyId = (int) System.currentTimeMillis();
        notifySafely(pushId, notifyId, notification);
    }

    protected void logPopupShown(String pushId, String pushType) {
        PushHandler.logPopupShown(pushId, pushType);
    }

    // top Activity of the stack when usable, else null
    protected Activity getTopActivity() {
        Activity activity = null;

        int size = ActivityStack.getActivityCount();
        if (size > 0) {
            // The top activity is the last entry in ActivityStack.
            activity = ActivityStack.getActivity(size - 1);
        }

        // Returns an Activity only while BackgroundKeeper.inForeground is true and the top
        // Activity is not finishing.
        if (activity == null || activity.isFinishing() || !BackgroundKeeper.inForeground) {
            activity = null;
        }

        return activity;
    }

    protected PendingIntent activityPendingIntent(Intent intent) {
        // A time-based request code keeps PendingIntents from different moments distinct. With
        // FLAG_UPDATE_CURRENT, a matching code replaces the extras.
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void showPopup(final Bundle data) {
        // Does nothing when context is null.
        if (context != null) {
            PushPopupBackgroundActivity.start(context, data);
        }
    }

    protected void logNotificationShown(String pushId, String pushType) {
        PushHandler.logNotificationShown(pushId, pushType);
    }

    protected PendingIntent broadcastPendingIntent(Intent intent) {
        // Uses the same time-based request code scheme as activityPendingIntent, but for
        // broadcasts.
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

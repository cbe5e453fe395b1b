/*
 * Handles pushes that carry an app_info JSON. The JSON is parsed into an AppInfo; if that app is a
 * newer version, ApkUpdateManager gets the first chance to handle it. If it does not, an ongoing
 * notification is shown whose tap broadcasts the AppInfo and push id to DownloadApkReceiver. In
 * silent mode no notification appears: the update and the download start directly. Non-cached
 * pushes are logged as shown with type update.
 */
package com.belvalin.push.common.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvalin.beans.AppInfo;
import com.belvalin.parser.AppInfoParser;
import com.belvalin.push.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.statistics.Analytics;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.R;

import org.json.JSONException;
import org.json.JSONObject;

class ApkDownloadNotifier extends BasePushNotifier {

    private static ApkDownloadNotifier instance;
    private ApkDownloadNotifier() {super();}

    /**
     * Returns null, because this notifier opens no activity; its tap goes through the broadcast
     * PendingIntent built in showDownloadNotification.
     */
    @Override
    public Intent buildIntent(Bundle data) {
        return null;
    }

    private void startUpdate(AppInfo appInfo) {
        // Attaches the presenter to the application context with a null second argument before
        // starting the update.
        UpdatePresenter presenter = new UpdatePresenter();
        presenter.attach(context, null);
        presenter.updateApplication(appInfo);
    }

    /**
     * Reads the title with an empty default. A missing or empty app_info ends the call with
     * nothing logged.
     */
    @Override
    protected void handlePush(Bundle data, boolean silent) {
        String text = data.getString("title", "");
        String json = data.getString("app_info");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        AppInfo appInfo = null;
        AppInfoParser parser = new AppInfoParser();
        try {
            // A JSON error leaves appInfo null, so the push is dropped after printing the stack
            // trace.
            appInfo = parser.parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (appInfo != null) {
            String pushId = PushUtils.getPushId(data);
            boolean cachedMsg = PushUtils.isCachedMessage(data);
            if (!cachedMsg) {// 不是缓存的 Push 请求才记录
                logNotificationShown(pushId, "update");
            }

            // App update request
            Analytics.logDownloadRequest(appInfo.packageName, "push");
            // Nothing is shown unless context is set and the AppInfo is newer than the installed
            // version. When checkAndUpdate returns true, no notification is posted.
            if (context != null && UpdatePresenter.isNewVersion(context, appInfo)) {
                boolean result = ApkUpdateManager.getInstance().checkAndUpdate(appInfo);
                if (result) {
                    return;
                }
                showDownloadNotification(cachedMsg, pushId, text, appInfo);
            }
        }
    }

    private void showDownloadNotification(boolean cached, String pushId, String text, AppInfo appInfo) {
        // silent is the field set by showPushNotification before handlePush runs, not a parameter
        // of this method.
        if (silent) {
            startUpdate(appInfo);
            DownloadApkReceiver.startDownload(context, appInfo, pushId);
            return;
        }
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_apk_download);
        view.setTextViewText(R.id.apk_download_title, text);
        Intent intent = new Intent(context, DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", appInfo);
        intent.putExtra("push_id", pushId);
        intent.setData(Uri.parse("download://" + System.currentTimeMillis())); // unique data keeps each PendingIntent distinct

        // Cached replays get createBuilder(true), which leaves out max priority and default
        // alerts. setOngoing keeps the notification on screen until it is cancelled.
        NotificationCompat.Builder builder = createBuilder(cached)
                .setContent(view)
                .setContentIntent(broadcastPendingIntent(intent))
                .setOngoing(true);
        setTitleAndText(builder, "", text);
        // notifyWithId takes its notification id from the current time, so separate pushes do not
        // replace each other.
        notifyWithId(pushId, builder.build());

        Analytics.logDownloadShown(appInfo.packageName, "push");
    }

    public static ApkDownloadNotifier getInstance() {
        // The first call creates the instance; there is no locking.
        if (instance == null) {
            instance = new ApkDownloadNotifier();
        }
        return instance;
    }
}

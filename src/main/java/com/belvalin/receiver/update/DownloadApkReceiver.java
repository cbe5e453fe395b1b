package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.beans.AppInfo;
import com.belvalin.push.common.PushHandler;
import com.belvalin.statistics.Analytics;
import com.belvalin.update.UpdatePresenter;

/**
 * Action "com.download.apk": downloads the apk named by the "app_info" extra. Sent by the update
 * and quick-read notifications when tapped, and by ApkUpdateManager for a silent download on Wi-Fi
 * ("silent_download"), which prompts only once the apk is there.
 */
public class DownloadApkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInfo appInfo = intent.getParcelableExtra("app_info");
        if (appInfo == null) {
            return;
        }
        if (intent.getBooleanExtra("silent_download", false)) {
            UpdatePresenter presenter = new UpdatePresenter(true);
            presenter.attach(context.getApplicationContext(), null);
            presenter.updateApplication(appInfo);
            return;
        }
        Analytics.logUpdateAction(appInfo.versionName, "notification");
        startDownload(context, appInfo, intent.getStringExtra("push_id"));
    }

    /**
     * Downloads the apk with the download shown, or opens the store page when the apk may not be
     * downloaded directly. A push id (push "download") is reported as opened.
     */
    public static void startDownload(Context context, AppInfo appInfo, String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            PushHandler.reportPushOpened(context, pushId, "download");
        }
        UpdatePresenter presenter = new UpdatePresenter(false);
        presenter.attach(context.getApplicationContext(), null);
        presenter.updateApplication(appInfo);
    }
}

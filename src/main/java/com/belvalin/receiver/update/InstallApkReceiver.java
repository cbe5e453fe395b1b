package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.beans.AppInfo;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.ApkUpdateManager;

/**
 * Action "com.install.apk": installs the downloaded apk when there is one (as AppUpdatePush
 * decides), otherwise downloads the one named by "app_info" first. "from_quick_read" marks a tap on the
 * quick-read notification.
 */
public class InstallApkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInfo appInfo = intent.getParcelableExtra("app_info");
        if (appInfo == null) {
            return;
        }
        String from = intent.getBooleanExtra("from_quick_read", false) ? "quick_read" : "notification";
        Analytics.logUpdateAction(appInfo.versionName, from);
        ApkUpdateManager manager = ApkUpdateManager.getInstance();
        if (manager.hasDownloadedApk(appInfo)) {
            manager.installDownloadedApk();
        } else {
            DownloadApkReceiver.startDownload(context, appInfo, null);
        }
    }
}

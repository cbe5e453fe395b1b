/*
 * Decides whether a newer app package should be offered for install or downloaded. It stores the
 * downloaded package's path, version code and silent flag in the "update.conf" preferences.
 * checkAndUpdate is the entry point: with a network, a stored package whose saved version is at
 * least appInfo.versionCode leads to notifyApkDownloaded, otherwise an allowed download is
 * requested by a broadcast to DownloadApkReceiver. notifyApkDownloaded either hands the info to
 * PushDispatcher when the main screen can't be used, or posts a message so the upgrade dialog is
 * built on the main thread. The dialog's install button calls installApk, which opens the system
 * package installer view.
 */
package com.belvalin.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.io.FileUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.UpgradeDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.R;
import com.belvalin.fileuri.FileUriHelper;

import java.io.File;

/**
 * apk更新管理者
 */
public final class ApkUpdateManager {

  public static ApkUpdateManager instance;
  private UpgradeDialog updateDialog;

  /**
   * Runs on the main looper, so UpgradeDialog is created and shown on the main thread whatever
   * thread calls notifyApkDownloaded. Only messages with what 0 that carry a bundle are handled,
   * and the keys "title" and "apk_path" must match the ones written there.
   */
  private Handler dialogHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {

      if (msg != null && msg.what == 0 && msg.getData() != null) {
        Bundle data = msg.getData();
        String title = data.getString("title");
        final String apkPath = data.getString("apk_path");
        // Each message replaces updateDialog with a new dialog bound to the current MainActivity
        // instance; notifyApkDownloaded reads this field to skip posting while a dialog is
        // showing.
        updateDialog = new UpgradeDialog(MainActivity.getInstance());
        updateDialog.setTipText(title);
        updateDialog.setOnInstallClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            installApk(apkPath);
          }
        });
        updateDialog.show();
      }
    }
  };

  private ApkUpdateManager() {
  }

  /**
   * Lazily creates the one shared instance; synchronized so concurrent first calls can't each
   * create one.
   */
  public synchronized static ApkUpdateManager getInstance() {

    if (instance == null)
      instance = new ApkUpdateManager();
    return instance;
  }

  /**
   * True only when a MainActivity instance exists, is not finishing, and its isFirstLaunch flag is
   * set.
   */
  private boolean isMainActivityAlive() {
    return MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing() &&
        MainActivity.isFirstLaunch;
  }

  public void notifyApkDownloaded(String apkPath, AppInfo appInfo) {

    String apkDownloadTip = BelvaLinApp.getInstance().getString(R.string
        .apk_downloaded_tip);
    String title = apkDownloadTip;
    // Example: versionName "2.1" gives "2.1 " followed by the tip string, while a null versionName
    // leaves the tip alone.
    if (appInfo.versionName != null)
      title = appInfo.versionName + " " + apkDownloadTip;

    // When the main screen can't host a dialog the update goes to the push path. When it can, the
    // dialog is offered only while MainActivity.isAdsLoaded is false; otherwise nothing happens.
    if (!isMainActivityAlive()) {
      PushDispatcher.getInstance().notifyAppInfo(appInfo);
    } else if (isMainActivityAlive() && !MainActivity.isAdsLoaded) {
      // 该方法不能频繁的调用，否则会弹出多次updateDialog
      if (updateDialog != null && updateDialog.isShowing())
        return;
      Message message = Message.obtain();
      Bundle data = new Bundle();
      data.putString("title", title);
      data.putString("apk_path", apkPath);
      message.setData(data);
      message.what = 0;
      dialogHandler.sendMessage(message);
    }
  }

  public void installApk(String filePath) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File apkFile = new File(filePath);
    Uri uri = FileUriHelper.getUriForFile(BelvaLinSdk.getContext(), apkFile, intent);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // NEW_TASK is required because the activity is started from the application context, not from
    // an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    BelvaLinApp.getInstance().startActivity(intent);
  }

  public void saveDownloadedVersion(int version) {
    // apply writes in the background, while the path and silent setters below use commit, which
    // writes before returning.
    getUpdatePrefs().edit().putInt("downloaded_apk_version", version).apply();
  }

  public int getDownloadedApkVersion() {
    return getUpdatePrefs().getInt("downloaded_apk_version", 0);
  }

  public void setApkPath(String apkPath) {
    getUpdatePrefs().edit().putString("apk_path", apkPath).commit();
  }

  public String getApkPath() {
    // An empty string means no package is stored; the checks below treat empty and missing paths
    // the same way.
    return getUpdatePrefs().getString("apk_path", "");
  }

  public void setSilentDownload(boolean silentDownload) {
    getUpdatePrefs().edit().putBoolean("is_silent", silentDownload).commit();
  }

  public boolean isSilentDownload() {
    return getUpdatePrefs().getBoolean("is_silent", false);
  }

  /**
   * Clears the stored path, deletes AssetCopier's whole download directory and resets AppSettings'
   * new-app-installed flag; the saved version code is kept.
   */
  public void clearDownloadedApk() {
    setApkPath("");
    FileUtils.deleteRecursively(AssetCopier.getDownloadDir(BelvaLinApp.getInstance()));
    AppSettings.getInstance().setNewAppInstalled(false);
  }

  public boolean hasDownloadedApk(AppInfo appInfo) {
    String apkPath = getApkPath();
    return !TextUtils.isEmpty(apkPath) && AssetCopier.checkFileExists(apkPath);
  }

  /**
   * Example: with saved version 120 and appInfo.versionCode 121, the stored package is deleted and
   * false is returned; a saved version of 121 or more returns true.
   */
  public boolean isDownloadedApkUsable(AppInfo appInfo) {

    String apkPath = getApkPath();
    //当前apk安装包不存在
    if (TextUtils.isEmpty(apkPath) || !AssetCopier.checkFileExists(apkPath))
      return false;

    int version = getDownloadedApkVersion();
    if (version >= appInfo.versionCode)
      return true;

    clearDownloadedApk();
    return false;
  }

  /**
   * Needs no usable package, any network and isDownloadAllowed; calling it can also delete a stale
   * package through isDownloadedApkUsable.
   */
  public boolean shouldDownloadApk(AppInfo appInfo) {
    return !isDownloadedApkUsable(appInfo) && ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance()) &&
        isDownloadAllowed(appInfo);
  }

  public void sendDownloadBroadcast(AppInfo appInfo) {
    // Sends only on Wi-Fi; on other networks the call returns without effect, though
    // checkAndUpdate still reports true.
    if (!ScreenUtils.isWifiConnected(BelvaLinApp.getInstance()))
      return;
    Intent intent = new Intent(BelvaLinApp.getInstance(), DownloadApkReceiver.class);
    intent.setAction("com.download.apk");
    intent.putExtra("app_info", appInfo);
    intent.putExtra("silent_download", true);
    // A time-based data URI makes each broadcast intent distinct from earlier ones.
    intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
    BelvaLinApp.getInstance().sendBroadcast(intent);
  }

  public boolean isDownloadAllowed(AppInfo appInfo) {
    // Allowed when a URL is present and either appInfo.direct is set or the com.android.vending
    // package is absent from the device.
    return appInfo != null && !TextUtils.isEmpty(appInfo.url) &&
        (appInfo.direct || !ScreenUtils.isAppInstalled(BelvaLinApp.getInstance(), "com.android.vending"));
  }

  public boolean checkAndUpdate(AppInfo appInfo) {
    if (ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance())) {
      // 先判断一下是否有对应版本的DemoApp安装包
      if (getInstance().isDownloadedApkUsable(appInfo)) {
        // 说明DemoApp安装包已经下载， 提示用户安装
        notifyApkDownloaded(getInstance().getApkPath(), appInfo);
        return true;
      }
      // 安装包未下载，判断是否可以下载，直接发广播
      if (isDownloadAllowed(appInfo)) {
        ApkUpdateManager.getInstance().sendDownloadBroadcast(appInfo);
        return true;
      }
    }
    // false means neither an install prompt nor a download request was issued, which includes the
    // no-network case.
    return false;
  }

  public void installDownloadedApk() {
    installApk(getApkPath());
  }

  public SharedPreferences getUpdatePrefs() {
    return BelvaLinApp.getInstance().getSharedPreferences("update.conf", Context.MODE_PRIVATE);
  }
}

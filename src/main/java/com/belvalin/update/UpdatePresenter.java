/*
 * Checks the server for a newer app version and drives its download. checkHasNewAppVersion fetches
 * AppInfo, then either has ApkUpdateManager broadcast a download or asks the view to show the
 * version. updateApplication downloads in-app through ApkDownloadTask or opens the market.
 * Download state lives in static fields shared by every instance. downloading blocks a second
 * concurrent download. In silent mode a failed download is retried on the main looper after 10
 * seconds, up to three times, before resetState clears everything.
 */
package com.belvalin.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.AppInfo;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.support.DebugLog;
import com.belvalin.market.MarketLauncher;
import com.belvalin.statistics.Analytics;

public class UpdatePresenter extends BasePresenter<UpdateView> {


    static AutoUpdateApi autoUpdateApi = ApiFactory.newAutoUpdateApi();
    //是否静默下载
    static boolean silentDownload = false;
    private static boolean downloading = false;
    //下载失败时重试的次数
    static int retryCount = 0;
    //重试间隔 10秒
    public static final int UPTIME_MILLIS = 10 * 1000;
    public static final int RETTY_CODE =0;

    public UpdatePresenter() {
    }

    /**
     * Handles only RETTY_CODE messages that carry an AppInfo. Each one counts as one retry before
     * startDownload is called.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (null != msg && msg.what == RETTY_CODE && msg.getData()!=null) {
                Bundle bundle=msg.getData();
                AppInfo info=bundle.getParcelable("app_info");
                if (info!=null) {
                    retryCount +=1;
                    DebugLog.logDebug("静默下载","下载失败重试"+System.currentTimeMillis());
                    startDownload(info);
                }
            }
        }
    };

    /**
     * The flag is static, so this changes behaviour for every other UpdatePresenter as well.
     */
    public UpdatePresenter(boolean silentDownload) {
        UpdatePresenter.silentDownload = silentDownload;
    }

    private void resetState(){
        retryCount=0;
        downloading = false;
        ApkUpdateManager.getInstance().setSilentDownload(false);
    }

    /**
     * Runs from the task's onDownloadResult. downloading is cleared first so a scheduled retry is
     * not blocked. Success stores the path and version code, notifies ApkUpdateManager in silent
     * mode, and resets the retry state.
     */
    private void onDownloadFinished(AppInfo info, String filePath) {
        downloading = false;
        if (TextUtils.isEmpty(filePath)) {
            if (silentDownload){
                retryDownload(info);
            }
        } else {
            DebugLog.logDebug("静默下载","下载完成弹出框");
            ApkUpdateManager.getInstance().setApkPath(filePath);
            ApkUpdateManager.getInstance().saveDownloadedVersion(info.versionCode);
            if (silentDownload)
                ApkUpdateManager.getInstance().notifyApkDownloaded(filePath,info);
            resetState();
        }
    }

    private void retryDownload(AppInfo info){
        // retryCount starts at 0 and the handler increments it. Failures at counts 0, 1 and 2
        // schedule retries, and the next failure resets: one attempt plus at most three retries.
        if (retryCount<3){
            Message message=new Message();
            message.what=RETTY_CODE;
            Bundle bundle=new Bundle();
            bundle.putParcelable("app_info",info);
            message.setData(bundle);
            retryHandler.sendMessageDelayed(message,UPTIME_MILLIS);
        }else {
            DebugLog.logDebug("静默下载","下载失败超出重试次数还原");
            resetState();
        }
    }

    /**
     * The version counts as newer if its name compares greater or its code is larger. For example,
     * server 1.2.0/10 against installed 1.10.0/12 is not newer.
     */
    public static boolean isNewVersion(Context context, AppInfo appInfo) {
        String versionName = ScreenUtils.getVersionName(context);
        int versionCode = Integer.parseInt(ScreenUtils.getVersionCode(context));
        return compareVersionNames(appInfo.versionName, versionName) > 0
                || appInfo.versionCode > versionCode;
    }

    /**
     * Dot-separated parts are compared as numbers, each cut at its first non-digit; missing or
     * non-numeric parts count as 0. For example, "2.10-beta" against "2.9" compares 10 with 9 and
     * returns 1, while "1.0" against "1" returns 0.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "") : "";
            long x = sa.isEmpty() ? 0 : Long.parseLong(sa);
            long y = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    protected boolean canDownloadSilently(AppInfo appInfo) {
        return ApkUpdateManager.getInstance().isDownloadAllowed(appInfo);
    }

    /**
     * Returns at once while a download is in progress. The anonymous subclass keeps the base
     * result handling and then calls onDownloadFinished.
     */
    protected void startDownload(final AppInfo appInfo) {
        if (downloading) {
            return;
        }
        DebugLog.logDebug("静默下载","开始下载");
        ApkDownloadTask downloadTask = new ApkDownloadTask(getContext(), silentDownload) {
            @Override
            protected void onDownloadResult(String filePath) {
                super.onDownloadResult(filePath);
                onDownloadFinished(appInfo, filePath);
            }
        };
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AppInfo[]{appInfo});
        ApkUpdateManager.getInstance().setSilentDownload(silentDownload);
        downloading = true;
    }

    /**
     * Nothing is checked when the device is unregistered or AppSettings reports a new app
     * installed. A response that arrives after the view has detached is ignored.
     */
    public void checkHasNewAppVersion() {
        DeviceConfig deviceConfig = DeviceConfig.getInstance();
        if (!deviceConfig.isRegistered() || AppSettings.getInstance().isNewAppInstalled()) {
            return;
        }

        autoUpdateApi.fetchAppInfo(new ResponseCallback<AppInfo>() {
            @Override
            public void onResponse(ApiResult result, AppInfo info) {
                if (info != null && getView() != null && UpdatePresenter.isNewVersion(getContext(), info)) {
                    Analytics.logEvent(info.versionName, "popup");
                    //评估是否需要静默下载
                    if (ApkUpdateManager.getInstance().shouldDownloadApk(info)) {
                        ApkUpdateManager.getInstance().sendDownloadBroadcast(info);
                    }else {
                        getView().showNewVersion(info);
                    }

                }
            }
        });
    }

    /**
     * If an in-app download is not allowed, the market page opens and the current activity is
     * finished.
     */
    public void updateApplication(AppInfo appInfo) {
        if (canDownloadSilently(appInfo)) {
            startDownload(appInfo);
        } else {
            MarketLauncher.openInMarket(getContext(), appInfo.packageName);
            //退出应用
            ScreenUtils.finishActivity(getContext());
        }
    }

}

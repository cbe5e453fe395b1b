/*
 * Downloads an update APK through the system DownloadManager and launches the installer when it
 * finishes. download derives a file name from a hash of the URL and the version code, reinstalls a
 * file already recorded under that name, ignores a repeat request for the version in progress, and
 * otherwise configures a request and calls startPolling. startPolling enqueues the request and
 * every 500 ms reads the download's row into checkDownloadProgress, which reports progress,
 * failure or completion. Listener callbacks are posted to the main thread; timer, download id,
 * request, version and paths are shared state across these calls.
 */
package com.brivotec.update.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.app.update.R;
import com.brivotec.appupdate.model.UpdateInfo;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.HashUtils;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.utils.io.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownloadManager implements ApkDownloader {
    private Timer timer;
    private TimerTask progressTask;
    /**
     * Id of the latest enqueued request; the polling task reads this field on every run.
     */
    private long downloadId;
    private DownloadManager.Request request;
    private UpdateInfo version;
    private String apkFileName = "";
    private String apkPath = "";
    /**
     * Bound to the main looper so listener callbacks reach the UI thread whichever thread polls.
     */
    private Handler handler;

    private final DownloadManager downloadManager;

    public ApkDownloadManager() {
        handler = new Handler(Looper.getMainLooper());
        downloadManager = (DownloadManager) AppContextHolder.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Either field may be null, e.g. before the first download.
     */
    private void stopTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    private void startPolling(final ProgressListener listener) {
        downloadId = downloadManager.enqueue(request);

        final DownloadManager.Query query = new DownloadManager.Query();
        // An earlier timer is cancelled before a new one replaces it, so one instance runs one
        // poller at a time.
        stopTimer();
        timer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // setFilterById returns the same query narrowed to the current downloadId.
                Cursor cursor = downloadManager.query(query.setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    checkDownloadProgress(cursor, listener);
                }
                // The cursor is closed whether or not it had a row.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        // The timer thread starts at once, and the explicit run below checks status on the calling
        // thread too.
        timer.schedule(progressTask, 0, 500);
        // 立即执行一次
        progressTask.run();
    }

    @SuppressWarnings("WeakerAccess")
    protected void onDownloadComplete(final String apkPath, final int totalSize,
                                      final int bytesSoFar, final ProgressListener listener) {
        // The 100 percent report is posted to the main thread; installing and stopping the timer
        // happen on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(totalSize, bytesSoFar, 100);
                }
            }
        });
        installApk(apkPath);
        stopTimer();
    }

    private void installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        if (apkPath.startsWith("file://")) {
            try {
                apkPath = apkPath.split("file://")[1];
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.apkPath = apkPath;
        Log.e("", "### install apk " + this.apkPath);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(this.apkPath);
        // The APK MIME type routes the view intent to the package installer.
        installIntent.setDataAndType(FileUtils.getUri(installIntent, AppContextHolder.getAppContext(), file), "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context, not from an
        // activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getAppContext().startActivity(installIntent);
    }

    protected void notifyFailure(final int status, final ProgressListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(status);
                }
                // Clearing version lets a later download call retry the same version instead of
                // being ignored.
                version = null;
                stopTimer();
            }
        });
    }

    protected void checkDownloadProgress(Cursor cursor, final ProgressListener listener) {
        final int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        final int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        Log.e("ApkDownloadManager", "checkDownloadProgress status: " + status);

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            onDownloadComplete(apkPath, totalSize, bytesSoFar, listener);
        } else if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.ERROR_UNKNOWN) {
            // 下载失败
            notifyFailure(status, listener);
        } else {
            // Long arithmetic keeps bytes times 100 from overflowing int; e.g. 5,000,000 of
            // 20,000,000 bytes gives 25. An unknown total (0 or -1) reports 0.
            final int progress = totalSize > 0 ? (int) ((long) bytesSoFar * 100 / totalSize) : 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(totalSize, bytesSoFar, progress);
                    }
                }
            });
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void download(UpdateInfo version, ProgressListener listener) {
        // Example: versionCode 42 gives "app-<hash of apkUrl>-42.apk", so a new URL or version
        // gives a new name.
        apkFileName = "app-" + HashUtils.hash(version.apkUrl) + "-" + version.versionCode + ".apk";
        // apkPath is set only in installApk, so a match means this instance already installed that
        // exact file.
        if (!TextUtils.isEmpty(apkPath) && apkPath.endsWith(apkFileName)) {
            // 如果下载的路径有效，而且包含文件名，说明之前已经下载好，直接安装即可
            installApk(apkPath);
            return;
        }

        // 如果正在下载或者已经下载好新版本，则直接返回
        if (this.version != null && this.version.equals(version)) {
            // Relies on UpdateInfo.equals; version stays set after a successful download and is
            // cleared only on failure.
            return;
        }

        if (!ScreenUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            // -1 signals no network; it is reported like a DownloadManager status and also clears
            // version.
            notifyFailure(-1, listener);
            return;
        }

        this.version = version;
        Uri url = Uri.parse(version.apkUrl);
        request = new DownloadManager.Request(url);
        request.setTitle(AppContextHolder.getAppContext().getString(R.string.app_update_downloading));
        request.setAllowedOverRoaming(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // With write permission the file goes to the public Downloads folder; without it, to the
        // app-specific external Downloads folder, which needs no such permission.
        if (PermissionUtils.hasPermission(AppContextHolder.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File externalDir
                    = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            externalDir.mkdir();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
        } else {
            Log.e("", "### downloadApk: 没有sd卡权限");
            request.setDestinationInExternalFilesDir(AppContextHolder.getAppContext(), Environment.DIRECTORY_DOWNLOADS, apkFileName);
        }

        startPolling(listener);
    }

}

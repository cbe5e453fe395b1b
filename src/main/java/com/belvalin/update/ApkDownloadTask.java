/*
 * Downloads an APK in the background, can show a progress notification, and hands the finished
 * file to ApkUpdateManager for install. onPreExecute builds the notification, plus a channel on
 * Android 8.0 and later, unless the task is silent. doInBackground runs downloadApk, which streams
 * the response into a fresh file and reports progress. onPostExecute passes the path, or an empty
 * string on failure, to onDownloadResult, which subclasses may extend. The task's hashCode is the
 * notification id, so notify and cancel target the same entry.
 */
package com.belvalin.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.io.FileUtils;
import com.brivotec.utils.io.IoUtils;
import com.belvalin.beans.AppInfo;
import com.belvalin.push.PushUtils;
import com.belvalin.R;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.support.AssetCopier;
import com.belvalin.support.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask {
    private Context           context;
    private NotificationCompat.Builder  notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * When true, no notification, toast or install step happens; the download still runs and
     * onDownloadResult is still called.
     */
    private boolean           silent;

    public ApkDownloadTask(Context context,boolean silent) {
        this.context = context;
        this.silent=silent;
    }

    /**
     * The whole download directory is deleted and recreated, so only the newest APK remains. For
     * example, versionName 2.3.1 and versionCode 45 give belvalin_2.3.1_45.apk.
     */
    private File prepareApkFile(AppInfo app) {
        File apkDir = AssetCopier.getDownloadDir(context);
        DebugLog.logError("","### 清空 旧 apk ");
        if (apkDir.exists()) {
            FileUtils.deleteRecursively(apkDir);
        }
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        String apkName = "belvalin_" + app.versionName + "_" + app.versionCode + ".apk";
        return new File(apkDir, apkName);
    }

    /**
     * The builder is updated, but the notification is cancelled without being posted again, so the
     * completion text is not shown.
     */
    private void showDownloadComplete() {
        notificationBuilder.setContentText(context.getString(R.string.apk_download_complete))
                .setProgress(0, 0, false);
        notificationManager.cancel(hashCode());
    }

    /**
     * progress is a 0–100 value. Reaching 100 calls ScreenUtils.finishActivity on the task's
     * context.
     */
    private void updateProgress(int progress) {
        DebugLog.logError("","### 下载apk的进度 : " + progress);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        // On Lollipop and later, the heads-up view is set to the same content view as the normal
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.headsUpContentView = notification.contentView;
        }
        notificationManager.notify(hashCode(), notification);
        if (progress >= 100) {
            ScreenUtils.finishActivity(context);
        }
    }

    /**
     * Only the first AppInfo is used.
     */
    protected String downloadApk(AppInfo... apps) {
        AppInfo appInfo = apps[0];

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(appInfo.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(45000);
            connection.connect();
            // Any status other than 200 returns an empty string, which callers treat as failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int totalSize = connection.getContentLength();
                // A positive Content-Length replaces the expected apkSize. An unknown length (-1)
                // keeps the stored value.
                if (totalSize > 0 && appInfo.apkSize != totalSize) {
                    appInfo.apkSize = totalSize;
                }
                File apkFile = prepareApkFile(appInfo);
                outputStream = new FileOutputStream(apkFile);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int sizeRead;
                long totalReadSize = 0L;
                int percentage = 0;
                int lastProgress = 0;
                while ((sizeRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, sizeRead);
                    totalReadSize += sizeRead;
                    // For example, 1 500 000 of 3 000 000 bytes gives 50. When apkSize is 0 or
                    // less, percentage stays 0 throughout.
                    percentage = appInfo.apkSize > 0 ? (int) ((totalReadSize * 1.0f / appInfo.apkSize) * 100) : 0;
                    DebugLog.logError("","### download progress: " + percentage);
                    // lastProgress is updated after every chunk, so a notification is posted while
                    // it is 0 and then whenever the percentage rose since the previous chunk. This
                    // limits updates to about one per whole percent.
                    if (!silent && (lastProgress == 0 || (percentage - lastProgress) >= 1)) {
                        updateProgress(percentage);
                    }
                    lastProgress = percentage;
                }
                return apkFile.getAbsolutePath();
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("","Update error!");
            return "";
        } finally {
            IoUtils.close(outputStream);
            IoUtils.close(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A non-empty path means success. On failure a non-silent task clears ApkUpdateManager's
     * silent flag and shows a toast. A silent task does nothing here.
     */
    protected void onDownloadResult(String filePath) {
        if (!silent) {
            if (!TextUtils.isEmpty(filePath)) {
                showDownloadComplete();
                ApkUpdateManager.getInstance().installApk(filePath);
            } else {
                ApkUpdateManager.getInstance().setSilentDownload(false);
                ToastUtils.show(context, R.string.update_failed);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers must pass an AppInfo array; any other array type fails this cast.
        return downloadApk((AppInfo[]) params);
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setContentTitle(context.getString(R.string.apk_downloading))
                    .setContentText(context.getString(R.string.downlown_in_progress))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(PushUtils.getSmallIconRes());

            // The channel id must equal the one given to setChannelId, or the notification would
            // not be tied to this channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0应用消息渠道设置
                notificationBuilder.setChannelId("com.belvalin.ui");
                NotificationChannel mChannel = new NotificationChannel("com.belvalin.ui", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(true);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            // Posts the notification at 1% straight away, so it appears before any bytes arrive.
            updateProgress(1);

            Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadResult((String) result);
    }
}

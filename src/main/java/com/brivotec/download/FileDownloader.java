package com.brivotec.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivotec.utils.io.FileUtils;
import com.brivotec.utils.storage.CacheDirs;

import java.io.File;

/**
 * Makes a shareable copy of this app's installed APK.
 */
public class FileDownloader {
    public interface DownloadCallback {
        /**
         * Receives the copy, or null when copying failed.
         */
        void onComplete(File file);
    }

    /**
     * Copies the installed APK to the cache folder as apkName on a background thread and calls
     * back on the main thread. An earlier copy of the same name is replaced. The device id is not
     * used for the copy.
     */
    public static void download(Context context, final String apkName, String deviceId, final DownloadCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("apk-copy") {
            @Override
            public void run() {
                File source = new File(appContext.getApplicationInfo().sourceDir);
                File target = new File(CacheDirs.getCacheSubDir(appContext, "apk"), apkName);
                final File result = FileUtils.copyFile(source, target) ? target : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }
                });
            }
        }.start();
    }
}

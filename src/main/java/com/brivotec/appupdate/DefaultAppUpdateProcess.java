/*
 * Decides whether to prompt for an update, loads the prompt image, shows a full-screen dialog and,
 * on a tap, opens an installed target app, downloads the APK or opens the store. Control runs from
 * process through needsUpdate to loadImage, whose callback calls showUpdateDialog; the dialog
 * click then runs handleUpdate. isAppTransfer is shared state written by process and read later by
 * needsUpdate and handleUpdate, so a later process call also changes what an earlier dialog's tap
 * does. The callbacks hold only weak references, so they do not themselves keep the context,
 * process or dialog reachable.
 */
package com.brivotec.appupdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivotec.appupdate.dialog.UpdateDialog;
import com.brivotec.update.download.ApkDownloadManager;
import com.brivotec.update.download.ApkDownloader;
import com.brivotec.update.download.ProgressListener;
import com.brivotec.image.cache.ImageCallback;
import com.brivotec.image.cache.ImageLoader;
import com.brivotec.appupdate.model.UpdateInfo;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.utils.dialog.DialogUtils;

import java.lang.ref.WeakReference;

public class DefaultAppUpdateProcess implements UpdateProcess {
    /**
     * Application context from AppContextHolder, used for the package and version checks and for
     * openMarket; the Context passed to process is used for the dialog and for launching an
     * installed app.
     */
    protected final Context context;
    protected final ImageLoader imageLoader;
    /**
     * Created on the first download and reused for later ones.
     */
    protected ApkDownloader downloadTask;

    protected boolean isAppTransfer = false; // 是否应用转换

    public DefaultAppUpdateProcess(ImageLoader imageLoader) {
        this.context = AppContextHolder.getAppContext();
        this.imageLoader = imageLoader;
    }

    @Override
    public void process(Context context, final UpdateInfo info) {
        // Compares against this app's own package, ignoring case; any other name, including null
        // (equalsIgnoreCase(null) is false), marks a transfer to a different app.
        isAppTransfer = !this.context.getPackageName().equalsIgnoreCase(info.packageName);
        if (!needsUpdate(info)) {
            return;
        }

        Log.e("DefaultAppUpdateProcess", "### start downloading image "+info.imageUrl);
        // The dialog appears only once this image has loaded; the listener carries the caller's
        // context so the dialog is built on it.
        imageLoader.loadImage(info.imageUrl, new BackgroundImageListener(context, this, info));
    }

    protected void showUpdateDialog(final Context context, Bitmap bitmap, final UpdateInfo info) {
        final UpdateDialog dialog = new UpdateDialog(context, bitmap);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleUpdate(context, info, dialog);
            }
        });
        // A forced update (updateType 2) cannot be dismissed with back or an outside touch.
        dialog.setCancelable(!info.isForceUpdate());
        DialogUtils.show(dialog);
    }

    protected void handleUpdate(Context context, UpdateInfo info, UpdateDialog dialog) {
        // Checked in order: an installed transfer target is launched; otherwise a non-empty apkUrl
        // starts a download shown in the dialog; otherwise a package name opens the store; with
        // none of these a tap does nothing.
        if (isAppTransfer && ScreenUtils.isPackageInstalled(context, info.packageName)) {
            Log.e("DefaultAppUpdateProcess", "### update: isAppTransfer app, open "+info.packageName);
            openInstalledApp(context, info.packageName);
        } else if (!TextUtils.isEmpty(info.apkUrl)) {
            downloadApk(info, dialog);
        } else if (!TextUtils.isEmpty(info.packageName)) {
            openMarket(info);
        }
    }

    protected void openInstalledApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    protected void downloadApk(UpdateInfo info, UpdateDialog dialog) {
        if (downloadTask == null) {
            downloadTask = new ApkDownloadManager();
        }
        downloadTask.download(info, new DownloadProgressListener(dialog));
    }

    /**
     * Transfers always prompt. Otherwise the installed version code is compared with the update's
     * version code; for example 41 < 42 prompts.
     */
    protected boolean needsUpdate(UpdateInfo updateInfo) {
        if (isAppTransfer) {
            return true;
        } else {
            // getVersionCode yields a String here, and Integer.parseInt throws
            // NumberFormatException if it is not a plain integer.
            return Integer.parseInt(ScreenUtils.getVersionCode(context)) < updateInfo.versionCode;
        }
    }

    /**
     * 打开市场
     */
    protected void openMarket(UpdateInfo info) {
        Intent intent = null;
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context, not on an activity.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no Play Store app can handle the market link; the same listing opens in
            // whatever handles the https URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    private static class BackgroundImageListener implements ImageCallback {
        private final WeakReference<Context> contextRef;
        private final WeakReference<DefaultAppUpdateProcess> processRef;
        private final UpdateInfo updateInfo;

        BackgroundImageListener(Context context, DefaultAppUpdateProcess process, UpdateInfo updateInfo) {
            this.contextRef = new WeakReference<>(context);
            this.processRef = new WeakReference<>(process);
            this.updateInfo = updateInfo;
        }

        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            Log.e("", "### update background image : "+bitmap+" for "+url);
            // The dialog is shown only if the context and process are still alive, a bitmap
            // arrived, and the URL matches the requested imageUrl ignoring case; any other outcome
            // is only logged.
            if (contextRef.get() != null && processRef.get() != null && bitmap != null && url.equalsIgnoreCase(updateInfo.imageUrl)) {
                processRef.get().showUpdateDialog(contextRef.get(), bitmap, updateInfo);
            } else {
                Log.e("DefaultAppUpdateProcess", "onDownloaded failed : "+ url + ", bitmap : "+bitmap);
            }
        }
    }

    private static class DownloadProgressListener implements ProgressListener {
        private final WeakReference<UpdateDialog> dialogRef;

        DownloadProgressListener(UpdateDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onProgress(int totalSize, int downloadedSize, int progress) {
            // Each progress update also makes the progress area visible through showTotalSize.
            if (dialogRef.get() != null) {
                dialogRef.get().showTotalSize(totalSize);
                dialogRef.get().setProgress(progress);
            }
        }

        @Override
        public void onFailure(int code) {
            // Clears the size, bar and percentage and hides the progress area; the image keeps its
            // click listener, so tapping it runs handleUpdate again.
            if (dialogRef.get() != null) {
                dialogRef.get().resetProgress();
            }
        }
    }
}

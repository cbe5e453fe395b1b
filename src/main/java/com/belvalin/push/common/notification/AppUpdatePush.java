/*
 * Shows one app-update notification for a given AppInfo, with a fixed banner image as its big
 * picture. loadAndShowUpdate starts the image load. Its callback receives either the banner or the
 * decoded fallback drawable, then builds the notification. Tapping it sends the broadcast made by
 * buildIntent. That broadcast goes to the install receiver when the update APK is already
 * downloaded, and to the download receiver otherwise. handlePush is empty, so push bundles do
 * nothing here and updates are shown only through loadAndShowUpdate.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.push.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.support.ApkUpdateManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AppUpdatePush extends BasePushNotifier {
    @Override
    @Deprecated
    protected void handlePush(Bundle pushData, boolean resetPull) {
    }

    /**
     * A null size leaves sizing to the image loader. The notification is posted only from the
     * callback, so it appears after the load has finished or failed.
     */
    public void loadAndShowUpdate(AppInfo app) {
        loadImageWithFallback(
                "https://cdn.example/images/update/push/1.png",
                null,
                R.drawable.imageloading,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showUpdateNotification(app, loadedImage);
                    }
                });
    }

    private void showUpdateNotification(AppInfo app, Bitmap bigIcon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("app_info", app);
        // The summary below is read back from the built intent's "desc" extra. Only the install
        // branch of buildIntent sets that extra, so for an update still to be downloaded the
        // summary is null.
        Intent intent = buildIntent(bundle);
        String title = context.getString(R.string.app_name);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(intent.getStringExtra("desc"));
        style.bigPicture(bigIcon);
        NotificationCompat.Builder builder =
                createBuilder().setSmallIcon(PushUtils.getSmallIconRes()).setStyle(style).setContentIntent(broadcastPendingIntent(intent));
        setTitleAndText(builder, title, app.description);
        // The update notification is cancelled and re-posted under the same fixed id, so at most
        // one update notification is on screen at a time.
        notificationManager.cancel(439041126);
        notificationManager.notify(439041126, builder.build());
    }

    @Override
    public Intent buildIntent(Bundle pushData) {
        Intent updateIntent;
        AppInfo app = pushData.getParcelable("app_info");
        if (ApkUpdateManager.getInstance().hasDownloadedApk(app)) {
            String downloadedTip =
                    BelvaLinApp.getInstance().getString(R.string.apk_downloaded_tip);
            updateIntent = new Intent(context, InstallApkReceiver.class);
            updateIntent.setAction("com.install.apk");
            updateIntent.putExtra("app_info", app);
            // The timestamped data URI makes each intent differ under Intent.filterEquals. A
            // PendingIntent built from it therefore does not match and reuse an older one's
            // extras. The download branch below does the same.
            updateIntent.setData(Uri.parse("install://" + System.currentTimeMillis()));
            // A null description becomes "", so the summary reads " " followed by the tip instead
            // of starting with "null".
            updateIntent.putExtra(
                    "desc", (app.description == null ? "" : app.description) + " " + downloadedTip);
        } else {
            updateIntent = new Intent(context, DownloadApkReceiver.class);
            updateIntent.setAction("com.download.apk");
            updateIntent.putExtra("app_info", app);
            updateIntent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        }
        return updateIntent;
    }
}

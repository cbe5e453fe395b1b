/*
 * Owns the RemoteViews and Notification behind the ongoing quick-read notification and always
 * posts them under one fixed id, so each post replaces the previous one. build creates the views
 * on first use, wires the refresh button and, on Android O and later, the channel. setImageVisible
 * and setRefreshing change the views and re-post the last built notification at once. Until build
 * has run, getRemoteViews returns null and each view setter returns without effect;
 * QuickReadManager uses this as its readiness check, and clear returns to that state.
 */
package com.belvalin.quickread;

import com.belvalin.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.push.PushUtils;
import com.belvalin.quickread.receiver.QRDeleteReceiver;
import com.belvalin.quickread.receiver.QuickReadReceiver;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 管理快讯通知的内容UI
 */
class QuickReadNotification {
    /**
     * postNotification re-posts this object and does nothing while it is null.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Created once by createRemoteViews and reused by every later build, so text, visibility and
     * click changes pile up on the same views.
     */
    private RemoteViews remoteViews;
    /**
     * Receives thumbnails requested by QuickReadManager.loadThumbnail. A null bitmap, or one that
     * arrives after clear, is ignored; otherwise the bitmap is set and the picture replaces the
     * default logo.
     */
    ImageLoadingListener imageListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (remoteViews == null || loadedImage == null) {
                return;

            }
            try {
                setImageBitmap(R.id.notify_news_iv, loadedImage);
                setImageVisible(false);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                return;

            }
        }
    };

    static Intent buildDetailIntent(Context context, NewsItem item) {
        Intent intent = new Intent();
        Class cls = (item.isTab() || item.isAd()) ? VideoDetailActivity.class : NewsDetailActivity.class;
        intent.setClass(context, cls);
        NewsItemIntents.putNewsItem(intent, item);
        intent.putExtra("from_notify", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "notification");
        intent.setData(Uri.parse("headline://news/" + System.currentTimeMillis()));
        return intent;
    }

    private String getStringRes(int resId) {
        return getApp().getString(resId);
    }

    private PendingIntent createContentPendingIntent(NewsItem item) {
        Intent intent = buildDetailIntent(getApp(), item);
        return PendingIntent.getActivity(getApp(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The layout depends on PushUtils.isRestrictedRom. The starting label, the empty-title hint
     * and the refresh click are set only when the views are created.
     */
    private RemoteViews createRemoteViews() {
        if (remoteViews == null) {
            int layoutResid = PushUtils.isRestrictedRom() ? R.layout.notification_quick_read_bg : R.layout.notification_quick_read;
            remoteViews = new RemoteViews(getApp().getPackageName(), layoutResid);
            setText(R.id.refresh_btn, getStringRes(R.string.change));
            setText(R.id.notify_news_title, getStringRes(R.string.notify_title_empty_tip));
            bindRefreshClick();
        }
        return remoteViews;
    }

    /**
     * Tapping the refresh area sends the manual-refresh broadcast to QuickReadReceiver. A failure
     * only leaves the area without a click.
     */
    private void bindRefreshClick() {
        try {
            Intent intent = new Intent(QuickReadReceiver.MANUAL_REFRESH_ACTION);
            intent.setClass(getApp(), QuickReadReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApp(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.refresh_layout, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismissing the notification broadcasts to QRDeleteReceiver.
     */
    private PendingIntent createDeletePendingIntent() {
        Intent intent = new Intent(getApp(), QRDeleteReceiver.class);
        return PendingIntent.getBroadcast(getApp(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private BelvaLinApp getApp() {
        return BelvaLinApp.getInstance();
    }

    /**
     * Without an item the notification carries only the views, with no title, text or tap action.
     */
    Notification build(NewsItem item) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp());
        builder.setSmallIcon(PushUtils.getSmallIconRes());
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setDeleteIntent(createDeletePendingIntent());
        builder.setContent(createRemoteViews());
        if (item != null) {
            builder.setContentTitle(getStringRes(R.string.app_name));
            builder.setContentText(item.title);
            builder.setContentIntent(createContentPendingIntent(item));
        }
        // Re-creating an existing channel keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.belvalin.ui_quickread";
            builder.setChannelId(channelId);
            // On O and later the channel importance decides ranking; setPriority(PRIORITY_MAX)
            // applies only below O.
            NotificationChannel channel = new NotificationChannel(channelId, "BelvaLin", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            NotificationManager manager = getNotificationManager();
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        notification = builder.build();
        return notification;
    }

    /**
     * The fixed id makes each call update the one ongoing notification. An OutOfMemoryError clears
     * the image memory cache and skips this post.
     */
    void postNotification() {
        if (notification == null) {
            return;

        }
        try {
            getNotificationManager().notify(286361702, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex2) {
            ImageLoaderHelper.getInstance().clearMemoryCache();
        }
    }

    /**
     * Synchronized on this helper, so text and bitmap updates made from different threads do not
     * interleave.
     */
    synchronized void setImageBitmap(int viewId, Bitmap bitmap) {
        if (remoteViews != null) {
            remoteViews.setImageViewBitmap(viewId, bitmap);
        }
    }

    synchronized void setText(int viewId, String text) {
        if (remoteViews != null) {
            remoteViews.setTextViewText(viewId, text);
        }
    }

    void bindDownloadClick(Context context, AppInfo app) {
        if (this.remoteViews == null) {
            return;

        }
        Intent intent = new Intent(context, DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", app);
        intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.remoteViews.setOnClickPendingIntent(R.id.news_layout, pendingIntent);
    }

    /**
     * defIcon true shows the default logo and hides the picture. The change is posted at once.
     */
    void setImageVisible(boolean defIcon) {
        if (this.remoteViews == null) {
            return;

        } else if (!defIcon) {
            this.remoteViews.setViewVisibility(R.id.news_pic_layout, View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.news_item_logo_def, View.GONE);
        } else {
            this.remoteViews.setViewVisibility(R.id.news_pic_layout, View.GONE);
            this.remoteViews.setViewVisibility(R.id.news_item_logo_def, View.VISIBLE);
        }
        this.postNotification();
    }

    NotificationManager getNotificationManager() {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }

    /**
     * Same pattern as bindDownloadClick, but sends to InstallApkReceiver and adds a flag marking
     * that it came from quick read.
     */
    void bindInstallClick(Context context, AppInfo appInfo) {
        if (this.remoteViews == null) {
            return;

        }
        Intent appIntent = new Intent(context, InstallApkReceiver.class);
        appIntent.setAction("com.install.apk");
        appIntent.putExtra("app_info", appInfo);
        appIntent.putExtra("from_quick_read", true);
        appIntent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.remoteViews.setOnClickPendingIntent(R.id.news_layout, pendingIntent);
    }

    /**
     * true hides the refresh icon (INVISIBLE keeps its space), shows the progress bar and switches
     * the label to the loading text; false restores the icon and the change label. Either way the
     * notification is re-posted at once.
     */
    void setRefreshing(boolean refreshing) {
        if (this.remoteViews == null) {
            return;

        } else {
            int ivVisibility = refreshing ? View.INVISIBLE : View.VISIBLE;
            int pbVisibility = refreshing ? View.VISIBLE : View.INVISIBLE;
            int textId = refreshing ? R.string.loading : R.string.change;
            this.remoteViews.setViewVisibility(R.id.refresh_iv, ivVisibility);
            this.remoteViews.setViewVisibility(R.id.news_progressbar, pbVisibility);
            this.setText(R.id.refresh_btn, this.getStringRes(textId));
            this.postNotification();
            return;
        }
    }

    /**
     * Null until build has run, and again after clear.
     */
    RemoteViews getRemoteViews() {
        return remoteViews;
    }

    /**
     * Does not cancel the posted notification; the next build creates fresh views.
     */
    public void clear() {
        notification = null;
        remoteViews = null;
        notificationManager = null;
    }
}

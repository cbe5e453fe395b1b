/*
 * Uploads a gallery item and shows its progress in a system notification. One shared instance is
 * configured through the chained setters and needs a context before any show or cancel call.
 * startUpload cancels any earlier notice for the same title and item, shows a starting notice, and
 * hands the item to the post listener. The listener's callback replaces that notice with a success
 * or failure one, and on success an UploadEvent is also posted. Tapping the failure notice
 * broadcasts to UploadFailedReceiver, which calls startUpload again with the item read back from
 * the intent.
 */
package com.brivotec.gallerypicker.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brivotec.gallerypicker.R;
import com.brivotec.gallerypicker.callback.PostRequestListener;
import com.brivotec.gallerypicker.callback.UploadCallback;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.gallerypicker.event.UploadEvent;
import com.brivotec.utils.rom.RomUtils;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 上传通知管理类
 */
public final class UploadNotifier {

    /**
     * Created lazily on the first getInstance call.
     */
    private static UploadNotifier instance = null;

    public static UploadNotifier getInstance() {
        if (instance == null) {
            synchronized (UploadNotifier.class) {
                if (instance == null) {
                    instance = new UploadNotifier();
                }
            }
        }
        return instance;
    }

    private UploadNotifier() {
    }

    /**
     * This must be set before any show or cancel call, because getNotificationManager and
     * getString both use it.
     */
    private Context context;
    /**
     * When this is null, startUpload shows only the starting notice.
     */
    private PostRequestListener postListener;

    /**
     * This icon fills the layout's icon view and is the builder's small icon in createBuilder.
     * showNotification then replaces the small icon with smallIconResId.
     */
    private int iconResId;
    private int smallIconResId;
    /**
     * This is the channel's display name on Android O and later, and the notification text when
     * the title is empty.
     */
    private String channelName = "";

    public UploadNotifier setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public UploadNotifier setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
        return this;
    }

    //图标资源
    public UploadNotifier setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    //上下文
    public UploadNotifier setContext(Context context) {
        this.context = context;
        return this;
    }

    //上传接口
    public UploadNotifier setPostListener(PostRequestListener postListener) {
        this.postListener = postListener;
        return this;
    }

    //显示上传失败通知
    public void showUploadFailed(GalleryItem item, String title) {
        // The starting notice uses the same id, so it is cancelled before the failure notice is
        // posted.
        int notificationId = notificationId(title, item);
        getNotificationManager().cancel(notificationId);

        Intent intent = new Intent(context, UploadFailedReceiver.class);
        intent.setAction("com.brivotec.video.post.failed");
        intent.putExtra("title", title);
        intent.putExtra("media", item);
        // The request code comes from the current time cut to an int, so each failed upload gets
        // its own PendingIntent. Otherwise FLAG_UPDATE_CURRENT would overwrite the title and item
        // extras of an earlier failure's intent, because those extras take no part in matching.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Standard ROMs get the layout with a background; the ROMs listed in isStandardRom get the
        // variant without one.
        showNotification(notificationId, getString(R.string.upload_failed), pendingIntent,
                isStandardRom() ? R.layout.gallery_notification_post_failed_layout : R.layout.gallery_notification_post_failed_no_bg_layout,
                Notification.PRIORITY_MAX);
    }

    //显示上传进行中通知
    public void showUploadStarted(String title, GalleryItem item) {
        // This notice has no tap action and uses default priority, while the result notices use
        // maximum priority.
        showNotification(notificationId(title, item), getString(R.string.starting_post), null,
                isStandardRom() ? R.layout.gallery_notification_layout : R.layout.gallery_notification_no_bg_layout,
                Notification.PRIORITY_DEFAULT);
    }

    //显示上传成功通知
    public void showUploadSuccess(String title, GalleryItem item) {
        int notificationId = notificationId(title, item);
        getNotificationManager().cancel(notificationId);

        Intent intent = new Intent(context, UploadSuccessReceiver.class);
        intent.setAction("com.brivotec.video.post.success");
        // The request code comes from the time as in showUploadFailed; this intent carries no
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(notificationId, getString(R.string.upload_success), pendingIntent,
                isStandardRom() ? R.layout.gallery_notification_layout : R.layout.gallery_notification_no_bg_layout,
                Notification.PRIORITY_MAX);
    }

    //统一显示通知
    private void showNotification(int notificationId, String title, PendingIntent pendingIntent, int notificationLayout, int priority) {
        try {
            // Everything is built inside the try block, so any error is printed and this
            // notification is not shown.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), notificationLayout);
            // createBuilder has already set auto-cancel, the time and the icon; the small icon set
            // here replaces the one set there.
            NotificationCompat.Builder mBuilder = createBuilder(priority).setContent(contentView)
                    .setAutoCancel(true).setShowWhen(true)
                    .setSmallIcon(smallIconResId)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);

            contentView.setImageViewResource(R.id.notification_icon, iconResId);
            contentView.setTextViewText(R.id.notification_title, title);

            // Only the two failure layouts contain the try-again text view that is filled here.
            if (notificationLayout == R.layout.gallery_notification_post_failed_layout ||
                    notificationLayout == R.layout.gallery_notification_post_failed_no_bg_layout) {
                contentView.setTextViewText(R.id.try_again_tv, getString(R.string.please_try_again));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setTicker(title);
            }
            // The same custom view is used as the expanded view on API 17 and later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setCustomBigContentView(contentView);
            }

            // An empty title falls back to the channel name.
            String contentText = !TextUtils.isEmpty(title) ? title : channelName;
            mBuilder.setContentTitle(contentText).setContentText(contentText);

            // On O and later, the channel id is the package name and the channel is built with
            // high importance on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(context.getPackageName());

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), channelName, importance);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);

                if (getNotificationManager() != null) {
                    getNotificationManager().createNotificationChannel(notificationChannel);
                }
            }

            Notification notification = mBuilder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same custom view is set as the heads-up view on the built notification.
                notification.headsUpContentView = contentView;
            }
            getNotificationManager().notify(notificationId, notification); // 触发通知
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns true when the ROM name is empty or is not one of the five listed names. The
     * comparison is exact and case-sensitive.
     */
    private static boolean isStandardRom() {
        String rom = RomUtils.getInstance().getRomName();
        return TextUtils.isEmpty(rom) || (!TextUtils.isEmpty(rom)
                && !rom.equals("EMUI") && !rom.equals("MIUI")
                && !rom.equals("FLYME") && !rom.equals("VIVO") && !rom.equals("OPPO"));
    }

    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    //notificationId
    private static int notificationId(String title, GalleryItem item) {
        // A null or empty title hashes as "", which is 0, so the id is then just the item's hash.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // GalleryItem does not override hashCode, so the id depends on the item instance. An item
        // rebuilt from the failure intent gets a different id. The sum may overflow and wrap,
        // which still gives a usable int id.
        return title.hashCode() + item.hashCode();
    }

    //创建Builder
    protected NotificationCompat.Builder createBuilder(int priority) {
        // DEFAULT_ALL turns on the default sound, vibration and lights. On Android N and later the
        // group key is the current time, so each notification sits in its own group.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis());
        mBuilder.setPriority(priority);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setGroup(String.valueOf(System.currentTimeMillis()));
        }
        return mBuilder;
    }

    //开始上传
    public void startUpload(final String title, final GalleryItem item) {
        // Any earlier notice with this id is cleared before the starting notice is shown.
        cancelNotification(title, item);
        showUploadStarted(title, item);
        if (postListener != null) {
            // The callback keeps the same title and item, so the success or failure notice
            // replaces the starting notice under the same id.
            postListener.postItem(item, new UploadCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    showUploadSuccess(title, item);
                    // The success notice is shown first, then the event with the response is
                    // posted.
                    EventBus.getDefault().post(new UploadEvent(item, response));
                }

                @Override
                public void onFailure() {
                    showUploadFailed(item, title);
                }
            });
        }
    }

    /**
     * Only removes a notice when both the title and the same item instance match the ones it was
     * shown with.
     */
    public void cancelNotification(String title, GalleryItem item) {
        getNotificationManager().cancel(notificationId(title, item));
    }
}

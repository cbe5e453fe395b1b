/*
 * Builds news notifications with a custom RemoteViews layout. loadImageAndNotify loads the image
 * at img_url, or the loading icon when the key is absent. When loading completes, it builds the
 * notification around the bitmap and title, with a tap that opens the given intent, and posts it
 * under the notify id carried in that intent. In silent mode no notification is built; the
 * intent's activity starts directly. The layout depends on the ROM: MIUI first, then restricted
 * ROMs, then the default.
 */
package com.belvalin.push.common.notification;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.brivotec.utils.rom.DeviceUtils;
import com.belvalin.push.PushUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

abstract class NewsNotifier extends BasePushNotifier {


    protected Notification buildNotification(Bitmap bitmap, Bundle data, Intent intent, boolean useDefaultBitmap) {
		// Cached messages get createBuilder(true), without max priority or default alerts. If
		// building throws, the error is sent as push_error_create_remote_views and null is
		// returned.
		String title = data.getString("title");
		boolean youtubeNews = data.getBoolean("youtube_news");
		Notification notification = null;
		boolean cachedMsg = PushUtils.isCachedMessage(data);
		try {
			RemoteViews contentView = createRemoteViews(bitmap, title, youtubeNews);
			NotificationCompat.Builder builder = createBuilder(cachedMsg)
					.setContent(contentView)
					.setContentIntent(activityPendingIntent(intent));
			setTitleAndText(builder, "", title);
			notification = builder.build();
			// The same custom view is reused for the heads-up display.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// 悬浮通知需自定义样式
				notification.headsUpContentView = contentView;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			b.putString("ex", e.getMessage());
			Analytics.logEvent("push_error_create_remote_views", b);
		}
		return notification;
	}

    protected final RemoteViews createRemoteViews(final Bitmap bitmap, String title, boolean youtubeNews) {
        int layoutId;
        if (DeviceUtils.isMiui()) {
            layoutId = R.layout.notification_news_item_mi;
        } else if (PushUtils.isRestrictedRom()) {
            layoutId = R.layout.notification_news_item_bg;
        } else {
            layoutId = R.layout.notification_news_item;
        }
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        // Without a bitmap, the image and bottom-icon views keep whatever the layout defines; the
        // play icon is set only for youtube_news.
        if (bitmap != null) {
            view.setImageViewBitmap(R.id.news_imageview, bitmap);
            view.setImageViewResource(R.id.news_pic_icon, R.drawable.push_news_bottom_icon);
        }
        view.setTextViewText(R.id.news_item_title_tv, title);
        if (youtubeNews) {
            view.setImageViewResource(R.id.news_play_icon, R.drawable.news_video_play);
        }
        return view;
    }

    protected final void loadImageAndNotify(final Bundle data, final Intent intent, final boolean useDefaultBitmap) {
        // In silent mode the target opens at once, and no image is loaded.
        if (silent) {
            startActivitySafely(intent);
            return;
        }

        String imageUrl = getImageUrl(data);
        // DEFAULT_IMAGE_SIZE is passed only when useDefaultBitmap is false; otherwise the size is
        // null.
        loadImage(imageUrl, !useDefaultBitmap ? DEFAULT_IMAGE_SIZE : null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                Notification notification = buildNotification(bitmap, data, intent, useDefaultBitmap);
                String pushId = intent.getStringExtra("push_id");
                // An existing notify_id in the intent is reused; otherwise the current time serves
                // as the id. It is written back after the notification is built, and the same id
                // goes to notify and to the clear intent.
                int notifyId = intent.getIntExtra("notify_id", (int) System.currentTimeMillis());
                intent.putExtra("notify_id", notifyId);
                notifySafely(pushId, notifyId, notification);
            }
        });
    }

    protected String getImageUrl(Bundle data) {
        // The default applies when img_url is missing or mapped to null.
        return data.getString("img_url", LOADING_ICON_URI);
    }
}

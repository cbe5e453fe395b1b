/*
 * Handles category, browser, promotion and activity pushes. buildIntent turns the push type into a
 * target activity and its extras. handlePush then stamps that intent with the push id, package and
 * a unique data URI. In silent mode it starts the intent at once. Otherwise it assigns a
 * notification id, may show an in-app popup over the top activity, and loads the push image to
 * post a notification with a custom layout. The popup and the notification share one id, so
 * accepting the popup removes the matching notification.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.brivotec.utils.rom.DeviceUtils;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.MainTab;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.push.PushUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericPush extends BasePushNotifier {
    private static GenericPush instance;

    private GenericPush() {
    }

    public static GenericPush getInstance() {
        if (instance == null) {
            instance = new GenericPush();
        }
        return instance;
    }

    @Override
    protected void handlePush(final Bundle data, boolean resetPull) {
        final String pushId = PushUtils.getPushId(data);
        final String title = PushUtils.getTitle(data);
        final String imageUrl = PushUtils.getImageUrl(data);
        String type = PushUtils.getType(data);
        final boolean preview = PushUtils.isPreview(data);
        boolean popup = PushUtils.isPopUp(data);
        final Intent intent = buildIntent(data);
        // These extras apply to every type, on top of whatever buildIntent already set for the
        // specific type.
        intent.putExtra("push_id", pushId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ignore_status", true);
        // A timestamped URI keeps this intent distinct from earlier ones when PendingIntents are
        // matched.
        intent.setData(Uri.parse("common://" + System.currentTimeMillis()));
        if (!PushUtils.isSilent(data)) {
            logNotificationShown(pushId, type);
        }
        // In silent mode the target opens directly. No popup or notification is created, but the
        // show is still logged above for non-silent pushes.
        if (silent) {
            startActivitySafely(intent);
            return;
        }
        // The millisecond clock is cast to int to give a per-push id. The same value goes into the
        // intent, the popup and the posted notification, which ties the three together.
        int notifyId = (int) System.currentTimeMillis();
        intent.putExtra("notify_id", notifyId);
        Activity currentActivity = getTopActivity();
        // The popup needs both the push's popup flag and a current top activity. The notification
        // below is posted in every case, with or without a popup.
        if (popup && currentActivity != null) {
            logPopupShown(pushId, type);
            showPopupWindow(notifyId, createBundle(preview, title, imageUrl), intent, currentActivity, type,
                    new PushPopupDialog.OnPopupActionListener() {
                        @Override
                        public void onPopupResult(boolean isYes, int notifyId) {
                            if (isYes) {
                                cancelNotification(notifyId);
                            }
                        }
                    });
        }
        // On a failed load the loader passes the decoded loading drawable instead, so this
        // callback runs on success and failure alike.
        loadImage(imageUrl, DEFAULT_IMAGE_SIZE, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Notification notification;
                // An exception while building the layout or the notification is caught. It leaves
                // notification null, which is handed to notifySafely instead of escaping the
                // loader callback.
                try {
                    RemoteViews itemView = buildItemView(loadedImage, title);
                    NotificationCompat.Builder builder =
                            createBuilder(PushUtils.isSilent(data))
                                    .setContent(itemView)
                                    .setContentIntent(
                                            activityPendingIntent(intent));
                    setTitleAndText(builder, "", title);
                    notification = builder.build();
                } catch (Exception e) {
                    e.printStackTrace();
                    notification = null;
                }
                notifySafely(pushId, notifyId, notification);
            }
        });
    }

    /**
     * Adds the push id to a JSON object given as text. For example, {"a":1} with id "p9" becomes
     * an object with both "a" and "push_id":"p9". If the text does not parse as a JSON object, the
     * original string is returned unchanged.
     */
    private String addPushId(String pushId, String param) {
        try {
            JSONObject json = new JSONObject(param);
            json.put("push_id", pushId);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return param;
        }
    }

    /**
     * Carries the fields the popup dialog needs to render its preview.
     */
    private Bundle createBundle(boolean preview, String title, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("preview", preview);
        bundle.putString("title", title);
        bundle.putString("img_url", imageUrl);
        return bundle;
    }

    /**
     * The layout depends on the ROM: MIUI is checked first, then the restricted-ROM case, then the
     * default. When the bitmap is null, the image views keep the layout's own content. Only the
     * title is always set.
     */
    private RemoteViews buildItemView(Bitmap bitmap, String title) {
        int layoutId;
        if (DeviceUtils.isMiui()) {
            layoutId = R.layout.notification_news_item_mi;
        } else if (PushUtils.isRestrictedRom()) {
            layoutId = R.layout.notification_news_item_bg;
        } else {
            layoutId = R.layout.notification_news_item;
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.news_imageview, bitmap);
            contentView.setImageViewResource(R.id.news_pic_icon, R.drawable.push_news_bottom_icon);
        }
        contentView.setTextViewText(R.id.news_item_title_tv, title);
        return contentView;
    }

    @Override
    public Intent buildIntent(Bundle data) {
        Intent intent = new Intent();
        String type = PushUtils.getType(data);
        // Types are compared case-insensitively. A type matching none of the branches yields an
        // intent with no component, and handlePush still stamps extras onto it.
        if (type.equalsIgnoreCase("category")) {
            intent.setClass(context, MainActivity.class);
            // The category falls back to "rec" when the push has no "cate_name".
            intent.putExtra("category", data.getString("cate_name", "rec"));
        } else if (type.equalsIgnoreCase("browser")) {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("url", data.getString("url"));
            intent.putExtra("hide_bar", true);
            intent.putExtra("activity_id", data.getString("activity_id"));
        } else if (type.equalsIgnoreCase("promotion")) {
            if (data.containsKey("param")) {
                intent.putExtra(
                        "promotion_param",
                        addPushId(PushUtils.getPushId(data), data.getString("param")));
            }
            // Reopens the main screen on the tab index held in MainTab.lastTabIndex.
            intent.putExtra("tab", MainTab.lastTabIndex);
            intent.setClass(context, MainActivity.class);
        } else if (type.equalsIgnoreCase("activity")) {
            // The activity class name comes from the push itself. If it cannot be loaded,
            // including the default empty name, the intent falls back to MainActivity.
            String classname = data.getString("activity", "");
            try {
                intent.setClass(context, Class.forName(classname));
            } catch (Exception e) {
                e.printStackTrace();
                intent.setClass(context, MainActivity.class);
            }
        }
        return intent;
    }
}

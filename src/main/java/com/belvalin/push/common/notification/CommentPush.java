/*
 * Handles comment pushes through a lazily created singleton. handlePush logs the show for
 * non-silent pushes and broadcasts a fixed comment action to any registered listeners. It then
 * either opens the notification center at once when the notifier is silent, or loads an icon and
 * posts a notification. The icon comes from "img_url" in the push, or from a bundled drawable when
 * that key is absent.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.push.PushUtils;

public class CommentPush extends NewsNotifier {
    private static final String COMMENT_ICON_URI =
            "drawable://" + R.drawable.comment_push_icon;
    private static CommentPush instance;
    private Intent commentIntent = new Intent("get.comment.ACTION");

    private CommentPush() {
    }

    public static CommentPush getInstance() {
        if (instance == null) {
            instance = new CommentPush();
        }
        return instance;
    }

    @Override
    protected void handlePush(Bundle pushData, boolean resetPull) {
        String pushId = PushUtils.getPushId(pushData);
        if (!PushUtils.isSilent(pushData)) {
            logNotificationShown(pushId, "comment");
        }
        // The broadcast goes out before, and regardless of, the silent check in handleCommentPush.
        context.sendBroadcast(commentIntent);
        handleCommentPush(pushData, pushId);
    }

    @Override
    public Intent buildIntent(Bundle data) {
        String pushId = PushUtils.getPushId(data);
        Intent commentIntent = new Intent(context, NotificationCenterActivity.class);
        commentIntent.putExtra("ignore_status", true);
        commentIntent.setPackage(context.getPackageName());
        // The timestamped URI keeps each intent distinct, so PendingIntents built from it are not
        // merged with earlier ones.
        commentIntent.setData(Uri.parse("comment://" + System.currentTimeMillis()));
        if (!TextUtils.isEmpty(pushId)) {
            commentIntent.putExtra("push_id", pushId);
        }
        return commentIntent;
    }

    @Override
    protected String getImageUrl(Bundle pushData) {
        // The default icon is used only when "img_url" is missing or mapped to null. An empty
        // string is returned as it is.
        return pushData.getString("img_url", COMMENT_ICON_URI);
    }

    public void handleCommentPush(Bundle data, String pushId) {
        Intent intent = buildIntent(data);
        if (silent) {
            startActivitySafely(intent);
        } else {
            loadImageAndNotify(data, intent, false);
        }
    }
}

/*
 * Handles topic push messages. It parses the bundle with the detailed parser and builds an intent
 * that opens SpecialNewsActivity. It posts a notification and, when the item is visible and an
 * activity is on top, also shows a popup. The instance is created lazily on the first
 * getTopicInstance call.
 */
package com.belvalin.push.common.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.news.parse.PushNewsParser;

class TopicPushHandler extends NewsPushHandler {

    private static TopicPushHandler instance;
    public static TopicPushHandler getTopicInstance() {
        if (instance == null) {
            instance = new TopicPushHandler();
        }
        return instance;
    }

    private TopicPushHandler() {
    }

    @Override
    public PushNewsItem parsePushItem(Bundle bundle) {
        return PushNewsParser.parsePushBundleDetailed(bundle);
    }

    @Override
    protected Intent buildNewsIntent(PushNewsItem item) {
        Intent intent = new Intent(context, SpecialNewsActivity.class);
        intent.putExtra("push_id", item.subtitle);
        intent.putExtra("news", item.newsItem);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ignore_status", true);
        // A timestamped data URI makes each intent unequal under Intent.filterEquals, which
        // ignores extras. Without it, PendingIntents for different topic notifications could be
        // matched to one another.
        intent.setData(Uri.parse("topic://" + System.currentTimeMillis()));
        return intent;
    }

    @Override
    protected boolean shouldSuppressPopup(PushNewsItem item) {
        return false;
    }

    @Override
    protected String getNewsSource() {
        return "t_push";
    }

    @Override
    public void showNotification(PushNewsItem item) {
        // The millisecond clock is truncated to int and used as the notification id. The same id
        // goes to the popup so that accepting it can cancel the matching notification.
        int notifyId = (int) System.currentTimeMillis();
        Bundle bundle = item.toBundle();

        Intent intent = buildNewsIntent(item);
        intent.putExtra("news_source", "t_push");
        intent.putExtra("notify_id", notifyId);

        loadImageAndNotify(bundle, intent, false);

        // Cached messages are still shown but are not logged as shown again.
        if (!item.isCachedMessage) {
            logNotificationShown(item.subtitle, "topic");
        }

        final Activity activity = getTopActivity();
        if (item.visible && activity != null) {
            logPopupShown(item.subtitle, "topic");

            showPopupWindow(notifyId, bundle, intent, activity, "topic", new PushPopupDialog.OnPopupActionListener() {
                @Override
                public void onPopupResult(boolean ok, int notifyId) {
                    if (ok) {
                        cancelNotification(notifyId);
                        // The popup source is written into the same intent object that was handed
                        // to the popup.
                        intent.putExtra("news_source", "t_push_popup");
                    }
                }
            });
        }
    }

    @Override
    public Intent buildIntent(Bundle bundle) {
        // Intents built here lack the news_source and notify_id extras that showNotification adds.
        return buildNewsIntent(parsePushItem(bundle));
    }
}

/*
 * Maps a push type string to the notifier that handles it. Comparisons are case-insensitive and
 * checked in a fixed order. Known types get their handler's shared instance. Unknown types, and
 * promotion pushes while the promotion switch is off, get a new EmptyPush.
 */
package com.belvalin.push.common.notification;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.config.PromConfig;

public class PushHandlerFactory {
    private static boolean isPromotionEnabled(String type) {
        // For example, "Promotion" with the switch off is not matched by any branch and falls
        // through to EmptyPush.
        return type.equalsIgnoreCase("promotion") && PromConfig.isPromSwitchOn();
    }

    public static BasePushNotifier forType(String type) {
        if (type.equalsIgnoreCase("article") || type.equalsIgnoreCase("youtube")) {
            return NewsPushHandler.getInstance();
        }
        if (type.equalsIgnoreCase("download")) {
            return ApkDownloadNotifier.getInstance();
        }
        if (type.equalsIgnoreCase("comment")) {
            return CommentPush.getInstance();
        }
        if (type.equalsIgnoreCase("topic")) {
            return TopicPushHandler.getTopicInstance();
        }
        if (type.equalsIgnoreCase("category")
                || type.equalsIgnoreCase("browser")
                || isPromotionEnabled(type)
                || type.equalsIgnoreCase("activity")) {
            return GenericPush.getInstance();
        }
        if (type.equalsIgnoreCase("immersion_video")) {
            return ImmersionVideoPush.getImmersionInstance();
        }
        // A fresh no-op instance is created per lookup, so callers always receive a non-null
        // notifier.
        return new EmptyPush();
    }

    /**
     * A notifier that does nothing: it ignores pushes and returns a null intent, so callers of
     * buildIntent must handle null.
     */
    private static class EmptyPush extends BasePushNotifier {
        @Override
        protected void handlePush(Bundle pushData, boolean resetPull) {
        }

        @Override
        public Intent buildIntent(Bundle data) {
            return null;
        }
    }
}

/*
 * Reuses the whole news push flow, but sends single-item pushes to the main screen with an
 * "immersion_video" flag instead of a detail screen. It keeps its own lazily created instance,
 * separate from NewsPushHandler's.
 */
package com.belvalin.push.common.notification;

import android.content.Intent;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;

class ImmersionVideoPush
        extends NewsPushHandler {
    private static ImmersionVideoPush instance;

    private ImmersionVideoPush() {
    }

    public static ImmersionVideoPush getImmersionInstance() {
        if (instance == null) {
            instance = new ImmersionVideoPush();
        }
        return instance;
    }

    @Override
    protected void setTargetActivity(Intent intent, NewsItem item) {
        intent.putExtra("immersion_video", true);
        intent.setClass(context, MainActivity.class);
    }
}

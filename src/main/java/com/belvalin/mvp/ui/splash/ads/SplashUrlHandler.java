package com.belvalin.mvp.ui.splash.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.ads.router.UrlHandler;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;

/**
 * Opens a splash ad's web link in the in-app browser.
 */
public class SplashUrlHandler implements UrlHandler {

    @Override
    public void handle(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            BrowserActivity.start(context, url);
        }
    }
}

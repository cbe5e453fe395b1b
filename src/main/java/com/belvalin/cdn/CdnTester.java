/*
 * Tests one image URL at most once per stored preference flag, by loading it through ImageLoader
 * with the no-disk-cache options and sending the outcome and timing to Analytics. testOnce checks
 * the "tested" flag in the "cdn_config" preferences, starts the asynchronous load through testUrl,
 * and then sets the flag. The anonymous listener records a start time in onLoadingStarted, and
 * reportResult builds the event on failure or completion. A cancelled load reports nothing.
 */
package com.belvalin.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.statistics.Analytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class CdnTester {

    /**
     * Eager singleton; the context is read from the application instance when the class loads.
     */
    private static CdnTester instance = new CdnTester();
    private Context context = BelvaLinApp.getInstance();

    private CdnTester() {
        ;
    }

    public static CdnTester getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("cdn_config", Context.MODE_PRIVATE);
    }

    /**
     * A null or empty URL starts no load and reports nothing.
     */
    private void testUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.e("", "### test cdn : " + url);
            ImageLoader.getInstance().loadImage(url, ImageOptions.getNoDiskCacheOptions(), new ImageLoadingListener() {
                // Stays 0 if onLoadingStarted never runs, and then "time" equals the current epoch
                // milliseconds.
                long startTime = 0L;

                private void reportResult(String url, boolean status) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("status", status);
                    bundle.putLong("start", startTime);
                    bundle.putLong("end", System.currentTimeMillis());
                    // Reads the clock a second time, so "time" can differ slightly from "end"
                    // minus "start".
                    bundle.putLong("time", System.currentTimeMillis() - startTime);
                    Log.e("", "### cdn log : " + bundle.toString());

                    Analytics.logEvent("url_test", bundle);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Reports the URL passed to testUrl, not the imageUri supplied by the loader.
                    reportResult(url, false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    reportResult(url, true);
                }
            });
        }
    }

    private boolean hasBeenTested() {
        return getPrefs().getBoolean("tested", false);
    }

    public void testOnce(String url) {
        if (hasBeenTested()) {
            return;
        }

        testUrl(url);

        // Set as soon as the asynchronous load is started, so a later failure or cancellation, or
        // an empty URL, still counts as tested.
        getPrefs().edit().putBoolean("tested", true).apply();
        Log.e("", "### test first time !!!");
    }
}

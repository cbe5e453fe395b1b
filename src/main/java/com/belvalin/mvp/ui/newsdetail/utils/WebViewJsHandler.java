/*
 * Bridges JavaScript calls from a WebView news page into the hosting activity. Image taps open an
 * image browser on the main thread, and keyword taps launch a search screen tagged with the
 * current news id. Page-load, image, tracking and video calls go to an optional WebViewJsCallback
 * and are dropped while it is unset. The activity and news item passed at construction are shared
 * by every method, and setNewsItem can replace the item later. Connectivity reporting and web
 * logging run on the shared AsyncTask thread pool.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import android.os.AsyncTask;
import com.belvalin.adapters.detail.NewsImageLoader;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.brivotec.utils.ScreenUtils;
import com.simple.imagebrowser.ImageBrowser2;

public class WebViewJsHandler {
    Activity activity;
    WebViewJsCallback callback;

    private NewsItem newsItem;

    public WebViewJsHandler(Activity activity, NewsItem item) {
        this.activity = activity;
        this.newsItem = item;
    }

    /**
     * Static, so one handler bound to the main looper serves every instance, and anything posted
     * to it runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The id is parsed with Integer.valueOf, so a non-numeric value such as "img3" throws
     * NumberFormatException. The loader is built from whatever newsItem holds at call time.
     */
    final void showImageBrowser(String imageId) {
        ImageBrowser2 imageBrowser2 = new ImageBrowser2(activity, Integer.valueOf(imageId));
        imageBrowser2.setImageLoader(new NewsImageLoader(activity, newsItem));
        imageBrowser2.setOptionEnabled(true);
        imageBrowser2.show();
    }

    @JavascriptInterface
    public void clickImageFromWebview(String imageId) {
        // JS bridge calls arrive off the UI thread; open the browser on the main thread
        mainHandler.post(new ClickImageTask(this, imageId));
    }

    @JavascriptInterface
    public void clickKeyword(String keyword) {
        Intent intent = new Intent(activity, NewsSearchActivity.class);
        intent.putExtra("key_word", keyword);
        intent.putExtra("news_source", "k_search");
        // Requires a non-null newsItem; its id is read when the keyword is tapped, not at
        // construction.
        intent.putExtra("oid", newsItem.id);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public boolean clickNoDataImg() {
        // The check runs synchronously on the bridge thread so the page gets the answer as the
        // return value, and the background task receives the same value.
        boolean connected = ScreenUtils.isNetworkConnected(BelvaLinApp.getInstance());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new NoDataImageTask(this, connected));
        return connected;
    }

    @JavascriptInterface
    public void loadImage(String url, String orig_url) {
        // The callback runs on the bridge thread that made this call, so an implementation that
        // touches views must post to the main thread itself.
        if (callback != null) {
            callback.onLoadImage(url, orig_url);
        }
    }

    @JavascriptInterface
    public void trackLog(String url, String orig_url) {
        if (callback != null) {
            callback.onTrackLog(url, orig_url);
        }
    }



    @JavascriptInterface
    public void webviewPageDone() {
        if (callback != null) {
            callback.webviewPageDone();
        }
    }

    @JavascriptInterface
    public void playYoutube(String url) {
        if (callback != null) {
            callback.onPlayVideo(url);
        }
    }

    @JavascriptInterface
    public void logWeb(String text) {
        // Handed to the thread pool so the bridge call returns without waiting on the logging
        // work.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new LogWebTask(this, text));
    }

    public void setCallback(WebViewJsCallback callback) {
        this.callback = callback;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

}

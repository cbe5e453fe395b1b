/*
 * Receives calls from the detail page's web content through DetailBridgeCallback and routes them
 * to the news detail activity, its message handler, image sharing and an HD image presenter. The
 * activity is held only weakly. Every call apart from setNewsItem, trackEvent and release first
 * checks that the activity still exists and is not finishing. The presenter is attached in the
 * constructor and detached in release. setNewsItem must supply the item before the image fetch and
 * the WhatsApp share do anything.
 */
package com.belvalin.mvp.ui.newsdetail;

import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.JsonBuilder;
import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailBridgeCallback;
import com.belvalin.mvp.ui.newsdetail.presenter2.HDImagePresenter;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.statistics.StatsReporter;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.support.PermissionChecker;
import com.belvalin.share2.NewsImageShare;
import com.simple.imagebrowser.util.UrlNameUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * JS Bridges for news detail activity
 *
 */
public class NewsDetailJsBridge implements DetailBridgeCallback {

    private NewsItem newsItem;

    /**
     * Weak so the bridge does not keep the activity alive; get may return null once it has been
     * collected.
     */
    private WeakReference<NewsDetailActivity> activityRef;

    private final HDImagePresenter imagePresenter;

    public NewsDetailJsBridge(NewsDetailActivity activity) {
        activityRef = new WeakReference<>(activity);
        imagePresenter = new HDImagePresenter(new HDImagePresenter.HDImagePrefs(activity.getApplicationContext()));
        // Attached as soon as the bridge is built, so release is needed to detach it.
        imagePresenter.attach(activity, null);
    }

    /**
     * JavaScript callbacks are optional, and a null one is skipped.
     */
    private static void notifyCallback(JsCallback callback, JSONObject data) {
        if (callback != null) {
            callback.onResult(data);
        }
    }

    /**
     * Needs a non-null newsItem; fetchImage checks this before either call into this method.
     */
    private void openImageBrowser(String imageUrl) {
        Analytics.logImageClick("detail_image", newsItem.contentType);
        final String parsedUrl = UrlNameUtils.getFileName(imageUrl);
        NewsImageShare.downloadNewsImage(activityRef.get(), newsItem, imageUrl, parsedUrl, "img_detail_area", null);
    }

    private boolean isActivityAlive() {
        // Alive means the reference exists, still points at an activity, and that activity is not
        // finishing.
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }

    @Override
    public void reloadNews() {
        if (isActivityAlive()) {
            activityRef.get().resetLoading();
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    @Override
    public void playYoutube(String id) {
        if (!isActivityAlive()) return;
        // sourceTag is set before the message is sent, so the handler reads the new id.
        this.activityRef.get().sourceTag = id;
        activityRef.get().messageHandler.sendEmptyMessage(NewsDetailActivity.MSG_SHOW_ARTICLE_VIDEO);
    }

    @Override
    public void loadImageUrl(String id, JsCallback callback) {
        if (!isActivityAlive()) return;
        activityRef.get().loadImageForWebView(id, callback);
    }

    @Override
    public void trackEvent(String category, String action) {
        // Needs no activity, so it runs without the alive check and reports straight to the stats
        // reporter.
        StatsReporter.getInstance().report(NewsEventFactory.mediaRequestEvent(category, action), 0);
    }

    @Override
    public void onWebPageDone() {
        if (!isActivityAlive()) return;
        // The content below the page is loaded 600 ms after the page reports done, through the
        // activity's handler.
        activityRef.get().messageHandler.sendEmptyMessageDelayed(NewsDetailActivity.MSG_LOAD_BELOW_CONTENT, 600);
    }

    @Override
    public void sendImage(String path) {
        if (!isActivityAlive()) return;
        // With no item bound, the call returns without logging or sharing.
        if (newsItem != null) {
            Analytics.logShare("detail_image", "whatsapp", newsItem.contentType);
            NewsImageShare.shareNewsImageToWhatsApp(activityRef.get(), newsItem, path);
        }
    }

    @Override
    public void fetchImage(final String imageUrl, final JsCallback callback) {
        if (!isActivityAlive() || newsItem == null) return;

        // When storage permission is missing it is requested first, and the browser opens only if
        // it is granted.
        final boolean needRequestPermission = PermissionChecker.lacksStoragePermission(activityRef.get());
        if (needRequestPermission) {

            PermissionRequest.forSdcard().requestPermissions(activityRef.get(), new PermissionCallback2() {
                @Override
                public void onResult(boolean permitted) {
                    // A grant gives an empty JSON object, and a refusal gives {"status":"failed"}
                    // plus a toast. Either way the callback is answered after the action.
                    JSONObject result = permitted ? new JSONObject() : JsonBuilder.create().put("status", "failed")
                            .build();
                    if (permitted) {
                        openImageBrowser(imageUrl);
                    } else {
                        ToastUtils.show(activityRef.get().getApplicationContext(), R.string.permission_sdcard_tips);
                    }
                    notifyCallback(callback, result);
                }
            });
        } else {
            openImageBrowser(imageUrl);
            // Without a prompt, the callback gets an empty object right after the browser opens.
            notifyCallback(callback, new JSONObject());
        }
    }

    @Override
    public void openJpgImage() {
        if (!isActivityAlive()) return;
        imagePresenter.clickThumb();
    }

    @Override
    public void openGifImage() {
        if (!isActivityAlive()) return;
        imagePresenter.clickGifThumb();
    }

    public final void release() {
        if (imagePresenter != null) {
            imagePresenter.detach();
        }
    }
}

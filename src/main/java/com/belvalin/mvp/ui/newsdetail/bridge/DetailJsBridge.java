/*
 * Exposes news-detail actions to page JavaScript through BaseWebBridge. Each public handler reads
 * fields from the JSON the page sends, mostly forwards them to the DetailBridgeCallback given to
 * setCallback, and answers the page's JsCallback. Handlers that touch views, dialogs or the host
 * run their work through postToMain. showImageGallery opens an ImageBrowserDialog over the
 * NewsItem given to setNewsItem, and that dialog's dismiss listener sends the reply. detach
 * dismisses the dialog and clears the activity reference.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.JsonBuilder;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.adapters.imagebrowser.ImageBrowserAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.jsbridge.BaseWebBridge;
import com.belvalin.mvp.ui.imagebrowser.ImageBrowserDelegate;
import com.belvalin.mvp.ui.search.news.NewsSearchActivity;
import com.belvalin.R;
import com.belvalin.support.PermissionChecker;
import com.belvalin.click.ClickThrottle;
import com.belvalin.share2.NewsImageShare;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.util.UrlNameUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsBridge extends BaseWebBridge {

    /**
     * At most one browser dialog is kept; showImageBrowser dismisses the previous one before
     * creating the next.
     */
    private ImageBrowserDialog imageBrowser = null;
    /**
     * Null until setCallback; most handlers then fall back to an empty or default reply.
     */
    private DetailBridgeCallback callback;
    /**
     * Source of images and of share, analytics and search data; set through setNewsItem.
     */
    private NewsItem newsItem;

    public DetailJsBridge(String namespace, WebView webView) {
        super(namespace, webView);
    }

    /**
     * Builds a one-key object; putOpt skips a null key or value and leaves the object empty, and a
     * JSONException, raised for a non-finite number, is printed while the object is returned
     * anyway.
     */
    private static JSONObject buildJsonObject(String key, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns early unless a news item with images is set.
     */
    private void showImageBrowser(int pos, final JsCallback jsCallback) {
        if (newsItem == null || !hasImages(newsItem)) {
            return;
        }

        DialogUtils.dismiss(imageBrowser);

        imageBrowser = new ImageBrowserDialog(activityRef.get(), pos, new ImageBrowserDelegate(activityRef.get()));
        final ImageBrowserAdapter adapter = new ImageBrowserAdapter(activityRef.get(), newsItem);
        imageBrowser.setImageAdapter(adapter);
        imageBrowser.setFinishOnTap(true);
        // The page gets its reply only when the dialog closes, and the adapter's items are cleared
        // at that point.
        imageBrowser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendEmpty(jsCallback);
                adapter.clearItems();
            }
        });
        imageBrowser.setListener(new ImageBrowserDialog.Listener() {
            @Override
            public void onShare(String imageUrl) {
                Analytics.logEvent("image_browser", "whatsapp", newsItem.contentType);
                NewsImageShare.shareNewsImageToWhatsApp(getContext2(), newsItem, imageUrl);
            }

            @Override
            public void onSave(String imageUrl) {
                Analytics.logEvent("image_browser", newsItem.contentType);
                NewsImageShare.downloadNewsImage(getContext2(), newsItem, imageUrl, UrlNameUtils.getFileName(imageUrl), "img_detail_browser_area", null);
            }
        });
        imageBrowser.show();

        // After the dialog shows, a NewsUpdateEvent for this item with code 17 goes out on the
        // default EventBus.
        EventBus.getDefault().post(NewsUpdateEvent.create(newsItem, 17));
    }

    /**
     * Uses relatedImages when non-empty, otherwise images; 0 related and 3 regular images give
     * true, and a null images list gives false.
     */
    private boolean hasImages(NewsItem newsItem) {
        List<ImageItem> images;
        if (newsItem.relatedImages.size() > 0) {
            images = newsItem.relatedImages;
        } else {
            images = newsItem.images;
        }

        return images != null && images.size() > 0;
    }

    /**
     * The callback is reached only when old equals thumb, ignoring case, and type is jpg, matched
     * exactly, or gif, ignoring case. With a callback set, the page gets an empty JSON object in
     * every case; without one it gets sendEmpty.
     */
    public void clickThumbImage(final JSONObject json, final JsCallback jsCallback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    String type = json.optString("type");
                    String old = json.optString("old");
                    if ("thumb".equalsIgnoreCase(old)) {
                        if ("jpg".equals(type)) {
                            callback.openJpgImage();
                        } else if ("gif".equalsIgnoreCase(type)) {
                            callback.openGifImage();
                        }
                    }
                    jsCallback.onResult(new JSONObject());
                    return;
                }
                sendEmpty(jsCallback);
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        // Dismisses any open image browser so it does not outlive the detach, then clears the
        // activity reference and drops the dialog.
        DialogUtils.dismiss(imageBrowser);
        if (activityRef != null) {
            activityRef.clear();
        }
        imageBrowser = null;
    }

    @Override
    public void downloadImage(final JSONObject json, final JsCallback jsCallback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // With a callback, the host fetches the image and replies through jsCallback;
                // without one, the page gets sd_permission set to whether storage permission is
                // granted.
                if (callback != null) {
                    callback.fetchImage(json.optString("imageUrl"), jsCallback);
                } else {
                    sendResult(jsCallback, JsonBuilder
                            .create()
                            .put("sd_permission", PermissionChecker.hasStoragePermission(getContext2()))
                            .build());
                }
            }
        });
    }

    public void loadImage(final JSONObject json, JsCallback jsCallback) {
        // The reply is left to the host's loadImageUrl.
        if (callback != null) {
            callback.loadImageUrl(json.optString("url"), jsCallback);
        }
    }

    public void playYoutube(JSONObject json, JsCallback jsCallback) {
        if (callback != null) {
            callback.playYoutube(json.optString("id"));
        }
        // Replies status 1 whether or not a callback is set.
        sendResult(jsCallback, buildJsonObject("status", 1));
    }

    @Override
    public boolean reload(final JSONObject json, final JsCallback jsCallback) {
        // Connectivity is checked on the calling thread and returned at once, while the reload or
        // the no-network toast happens later on the main thread; the page gets an empty reply in
        // both cases.
        final boolean connected = ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance());
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    if (callback != null) {
                        callback.reloadNews();
                    }
                } else {
                    ToastUtils.show(getContext2().getApplicationContext(), R.string.no_network);
                }
                sendEmpty(jsCallback);
            }
        });
        return connected;
    }

    public void searchKeyword(JSONObject json, JsCallback jsCallback) {
        // Opens search with the page's keyword, the fixed source k_search and the current news URL
        // as oid; this runs on the calling thread rather than through postToMain.
        Intent searchIntent = new Intent(activityRef.get(), NewsSearchActivity.class);
        searchIntent.putExtra("key_word", json.optString("keyword"));
        searchIntent.putExtra("news_source", "k_search");
        searchIntent.putExtra("oid", newsItem.url);
        activityRef.get().startActivity(searchIntent);
        sendEmpty(jsCallback);
    }

    public void setCallback(DetailBridgeCallback callback) {
        this.callback = callback;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public void shareImage(final JSONObject json, final JsCallback jsCallback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback != null) {
                        callback.sendImage(json.optString("imageUrl"));
                    }
                }
                sendEmpty(jsCallback);
            }
        });
    }

    public void showImageGallery(final JSONObject json, final JsCallback jsCallback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // A fast repeat tap or a finishing activity ends the call here.
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                if (activityRef.get().isFinishing()) {
                    return;
                }

                // pos defaults to 0 when the page omits it, opening the browser at the first
                // image.
                showImageBrowser(json.optInt("pos"), jsCallback);
            }
        });
    }

    /**
     * id and gaid default to empty strings when absent, and the page gets an empty reply whether
     * or not a callback is set.
     */
    public void trackLog(JSONObject json, JsCallback jsCallback) {
        String id = json.optString("id");
        String gaid = json.optString("gaid");
        if (callback != null) {
            callback.trackEvent(id, gaid);
        }
        sendEmpty(jsCallback);
    }

    public void webviewPageDone(JSONObject jsonObject, JsCallback jsCallback) {
        if (callback != null) {
            callback.onWebPageDone();
        }
        sendEmpty(jsCallback);
    }
}

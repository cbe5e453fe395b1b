/*
 * Turns page requests into native actions: sharing text, files or a downloaded apk through a share
 * helper, starting an activity by class name, and navigating by building app deep-link URIs for
 * DeepLinkPresenter or BrowserRouteActivity. Most open methods first check isDetached and
 * isActivityGone and return without answering the callback when either is true. Otherwise they
 * answer the callback with an empty result before they navigate. The share methods do not answer
 * the callback themselves; they hand it to a presenter, or to the helper through a
 * JsonResultListener.
 */
package com.belvalin.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.brivotec.bridge.JsCallback;
import com.brivotec.download.FileDownloader;
import com.brivotec.utils.ToastUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DeviceConfig;
import com.belvalin.jsbridge.share.ShareToNewsAction;
import com.belvalin.jsbridge.share.ShareViaPresenter;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.WhatsAppShareHelper;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.viewsource.BrowserRouteActivity;
import com.belvalin.push.PushUtils;
import com.belvalin.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <p>BelvaLin bridge, an extension bridge for real actions.</p>
 */
public class BelvaLinBridge extends HttpBridge {
    public BelvaLinBridge(String expectHost, WebView webView) {
        super(expectHost, webView);
    }

    public void shareMediaText(JSONObject requestParam, final JsCallback callback) {
        new ShareViaPresenter(activityRef).share(requestParam, callback);
    }

    public void shareMediaTextDialog(JSONObject requestParam, final JsCallback callback) {
        new ShareToNewsAction(activityRef).share(requestParam, callback);
    }

    public void shareText(JSONObject requestParam, JsCallback callback) {
        String text = requestParam.optString("shareText");
        // With empty shareText or a gone activity, nothing is shared and the callback is never
        // answered.
        if (!TextUtils.isEmpty(text) && !isActivityGone()) {
            new WhatsAppShareHelper().shareTextToWhatsApp(activityRef.get(), text, 4899, new WhatsAppShareHelper.JsonResultListener(callback));
        }
    }

    public void shareFile(JSONObject requestParam, JsCallback callback) {
        String text = getStringParam(requestParam, "shareText");
        String path = getStringParam(requestParam, "filePath");
        // Paths inside the app's data directory, except its cache, are refused here, and the
        // method returns without answering the callback. An empty path skips this check, so text
        // alone can still be shared.
        if (!TextUtils.isEmpty(path) && isInPrivateStorage(path)) {
            return;
        }
        // Sharing goes ahead when either the text or the path is present.
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(path)) {
            if (!isActivityGone()) {
                new WhatsAppShareHelper()
                        .shareTextAndFileToWhatsApp(activityRef.get(), text, new File(path),
                                4899,
                                new WhatsAppShareHelper.JsonResultListener(callback));
            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * With dataDir D and cacheDir D/cache: D/cache/shot.png gives false, D/cache/../files/x
     * resolves to D/files/x and gives true, and Dx/y gives false because the separator is part of
     * the prefix.
     */
    private boolean isInPrivateStorage(String path) {
        try {
            String dataDir = new File(BelvaLinApp.getInstance().getApplicationInfo().dataDir).getCanonicalPath();
            String cacheDir = BelvaLinApp.getInstance().getCacheDir().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The cache folder is left out: takeScreenShot writes there when no external cache exists.
            return !target.startsWith(cacheDir + File.separator)
                    && (target.equals(dataDir) || target.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            // If any path cannot be resolved, it is treated as private, so shareFile refuses it.
            return true;
        }
    }

    public void shareApk(JSONObject requestParam, final JsCallback callback) {
        String apkName = getStringParam(requestParam, "apkName");
        // The default name is used only when the name is empty; ".apk" is added afterwards, so
        // "foo" becomes "foo.apk" and an empty name becomes "BelvaLin.apk".
        if (TextUtils.isEmpty(apkName)) {
            apkName = "BelvaLin";
        }
        apkName += ".apk";
        if (isActivityGone()) {
            return;
        }
        String deviceId = DeviceConfig.getInstance().getDeviceId();
        // The download runs asynchronously; if onComplete gets a null or missing file, nothing is
        // shared and the callback is not answered.
        FileDownloader.download(BelvaLinApp.getInstance(), apkName, deviceId, new FileDownloader.DownloadCallback() {
            @Override
            public void onComplete(File file) {
                if (file != null && file.exists()) {
                    new WhatsAppShareHelper().shareFileToWhatsApp(activityRef.get(), file,
                            4899,
                            new WhatsAppShareHelper.JsonResultListener(callback));
                }
            }
        });
    }

    /**
     * "page" must be a fully qualified class name, which is loaded by reflection. The whole
     * request object is copied into the intent extras through PushUtils.toBundle.
     */
    public void openPage(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }

        String pageName = getStringParam(requestParam, "page");
        if (TextUtils.isEmpty(pageName)) {
            sendEmpty(callback);
            // An empty page name answers the callback and shows an error toast.
            ToastUtils.show(getContext2(), R.string.error_snackbar_message);
            return;
        }

        try {
            Log.e("", "### open page : " + pageName);
            Intent intent = new Intent(getContext2(), Class.forName(pageName));
            intent.putExtras(PushUtils.toBundle(requestParam));
            activityRef.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendEmpty(callback);
        }
    }

    /**
     * The news item reaches NewsDetailActivity as a posted event, not as an intent extra. The
     * event is posted before startActivity, and the item is marked restricted with news_source
     * "deep_link".
     */
    protected void openNewsDetail(String id, String contentType) {
        NewsItem newsItem = NewsItem.create();
        newsItem.url = id;
        newsItem.contentType = contentType;
        newsItem.setContentType(contentType);
        newsItem.restricted = true;

        Intent intent = new Intent(getContext2(), NewsDetailActivity.class);
        intent.putExtra("news_source", "deep_link");
        NewsItemIntents.postNewsItemEvent(newsItem);
        activityRef.get().startActivity(intent);
    }

    public void openFeed(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        // The callback is answered before navigation; if the bridge is detached, the method
        // returns without answering it.
        sendEmpty(callback);

        String feedId = getStringParam(requestParam, "feed_id");
        String contentType = getStringParam(requestParam, "type");
        String lang = getStringParam(requestParam, "lang");

        boolean direct = getBooleanParam(requestParam, "direct");
        if (direct) {
            openNewsDetail(feedId, contentType);
            return;
        }

        String feedLink = "belvalin://detail?id=" + feedId + "&lang=" + lang + "&type=" + contentType;
        Uri rewriteUri = Uri.parse(feedLink);
        DeepLinkPresenter.jumpToMainActivity(activityRef.get(), rewriteUri, null);
    }

    public void openTopic(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        sendEmpty(callback);

        String topic = getStringParam(requestParam, "feed_id");
        String lang = getStringParam(requestParam, "lang");
        String feedLink = "belvalin://topic?id=" + topic + "&lang=" + lang;

        Uri rewriteUri = Uri.parse(feedLink);
        DeepLinkPresenter.jumpToMainActivity(activityRef.get(), rewriteUri, null);
    }

    /**
     * 跳转逻辑：跳到首页中 cate_key 对应的分类，video 为 true 时跳到视频下的分类
     */
    public void openCategory(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        sendEmpty(callback);

        boolean isVideo = getBooleanParam(requestParam, "video");
        String category = getStringParam(requestParam, "cate_key");

        String feedLink = isVideo ?
                "belvalin://main-tab/video/" + category :
                "belvalin://main-tab/" + category;
        Uri rewriteUri = Uri.parse(feedLink);
        DeepLinkPresenter.jumpToMainActivity(activityRef.get(), rewriteUri, null);
    }

    public void openDeepLink(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        // The callback is answered before the link is checked, so an empty link still gets a reply
        // but opens nothing.
        sendEmpty(callback);

        String link = getStringParam(requestParam, "link");
        if (TextUtils.isEmpty(link)) {
            return;
        }
        DeepLinkPresenter.jumpToMainActivity(activityRef.get(), Uri.parse(link), null);
    }

    public void openHttpLink(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        sendEmpty(callback);

        String link = getStringParam(requestParam, "link");
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Unlike openDeepLink, this routes the link through BrowserRouteActivity instead of the
        // main activity.
        BrowserRouteActivity.start(activityRef.get(), Uri.parse(link));
    }

    /**
     * 跳转逻辑：H5 调用 Native 接口打开沉浸式视频页，无网络时只提示
     */
    public void openImmerseVideoPage(JSONObject requestParam, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }

        // When offline, it shows a toast and returns without answering the callback; the online
        // path answers first and then starts the immersive page with feed_id as the item url.
        if (!BelvaLinApp.getInstance().getComponents().isOnline()) {
            ToastUtils.show(activityRef.get().getApplicationContext(), R.string.no_network);
            return;
        }

        sendEmpty(callback);
        NewsItem newsItem = NewsItem.create();
        newsItem.url = getStringParam(requestParam, "feed_id");
        newsItem.contentType = getStringParam(requestParam, "type");
        ImmerseVideoActivity.start(activityRef.get(),
                newsItem, getStringParam(requestParam, "lang"));
    }


}

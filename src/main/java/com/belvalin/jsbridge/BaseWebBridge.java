/*
 * Exposes native Android actions to JavaScript running in a WebView. Methods shaped (JSONObject
 * params, JsCallback callback) read their arguments from params and answer through the callback,
 * and most return early once the bridge is detached. The hosting Activity is held weakly after
 * attach, so Activity-bound actions first check isActivityGone. Work that must reach the UI thread
 * goes through a shared main-thread Handler tagged with this bridge, which detach cancels along
 * with the loading dialog. goBack, onResume and onStop push signals the other way by loading
 * javascript: URLs that call NDB handlers.
 */
package com.belvalin.jsbridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivotec.bridge.JsCallback;
import com.brivotec.bridge.WebBridge;
import com.brivotec.utils.JsonBuilder;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.storage.CacheDirs;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.common.events.DeepLinkEvent;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.config.DeviceConfig;
import com.belvalin.facebook.User;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.newsdetail.presenter2.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.widget.CoinToaster;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.push.PushUtils;
import com.belvalin.R;
import com.belvalin.support.PermissionChecker;
import com.belvalin.share2.NewsImageShare;
import com.belvalin.support.json.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BaseWebBridge extends WebBridge {
    /**
     * Static, so one main-looper Handler serves every bridge; the per-bridge token used by
     * postToMain keeps each bridge's pending work separable.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak so the bridge does not keep a finished Activity alive; until attach is called,
     * downloadImage, finish, openWebView and startLoading do nothing.
     */
    protected WeakReference<Activity> activityRef;
    protected CloseWebViewListener closeListener;
    /**
     * Created lazily by startLoading and reused on later calls; dismissed by stopLoading and
     * detach.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set only by onReady and never reset here.
     */
    boolean ready = false;

    public BaseWebBridge(String namespace, WebView webView) {
        super(namespace, webView);
    }

    /**
     * Posts with this bridge as the token, so detach removes only this bridge's pending work.
     */
    protected void postToMain(Runnable task) {
        mainHandler.postAtTime(task, this, SystemClock.uptimeMillis());
    }

    /**
     * Answers with {}; like sendResult, it ignores a null callback.
     */
    protected static void sendEmpty(JsCallback callback) {
        sendResult(callback, new JSONObject());
    }

    protected static void sendResult(JsCallback callback, JSONObject result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Skips a null object or empty key and swallows put failures such as a NaN double, so response
     * builders never throw partway.
     */
    protected static void putSafe(JSONObject params, String key, Object value) {
        if (params == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps data the way a successful call is answered: {"status":1,"data":{...}}.
     */
    protected JSONObject buildResult(JSONObject data) {
        JSONObject result = new JSONObject();
        putSafe(result, "status", 1);
        putSafe(result, "data", data);
        return result;
    }

    /**
     * Yields "" both for null params and, through optString, for a missing key.
     */
    protected String getStringParam(JSONObject params, String param) {
        if (params != null) {
            return params.optString(param);
        }
        return "";
    }

    /**
     * True when attach was never called or the Activity has been garbage collected.
     */
    protected boolean isActivityGone() {
        return (activityRef == null) || (activityRef.get() == null);
    }

    public void addCloseWebViewListener(CloseWebViewListener listener) {
        this.closeListener = listener;
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Null after detach, so callers must check isDetached first or handle null.
     */
    protected Context getContext2() {
        return isDetached() ? null : getWebView().getContext();
    }

    protected boolean isCallbackInvalid(JsCallback callback) {
        return isDetached() || callback == null;
    }

    /**
     * Treats a missing url, an empty one and the text "null" in any case alike; optString turns a
     * JSON null into "null".
     */
    protected boolean isUrlInvalid(JSONObject params) {
        return params == null
                || TextUtils.isEmpty(params.optString("url"))
                || "null".equalsIgnoreCase(params.optString("url"));
    }

    protected boolean getBooleanParam(JSONObject params, String param) {
        if (params != null) {
            return params.optBoolean(param);
        }
        return false;
    }

    /**
     * The listener installed by addCloseWebViewListener handles the action; without one the page
     * still gets an empty answer.
     */
    public void backEnsure(JSONObject params, JsCallback callback) {
        if (closeListener != null) {
            closeListener.onBack();
        }
        sendEmpty(callback);
    }

    public void closeWebView(JSONObject params, JsCallback callback) {
        if (closeListener != null) {
            closeListener.onClose();
        }
        sendEmpty(callback);
    }

    /**
     * "title" becomes the toast type, "msg" the coin text and "coin" the count; a missing prefix
     * defaults to "+".
     */
    public void coinToast(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        String type = params.optString("title");
        String prefix = params.optString("prefix", "+");
        String coin = params.optString("msg");
        int count = params.optInt("coin");
        CoinToaster.show(getContext2(), type, prefix, coin, count);
        sendResult(callback, new JSONObject());
    }

    @Override
    public void detach() {
        super.detach();
        // Removing by token drops only runnables this bridge posted through postToMain, such as a
        // screenshot reply that arrives after the page is gone.
        mainHandler.removeCallbacksAndMessages(this);
        DialogUtils.dismissSafely(loadingDialog);
    }

    /**
     * Saves the image at once when storage permission is held; otherwise it asks first and, on
     * refusal, shows a toast and answers {"status":"failed"}. An empty imageUrl or missing
     * Activity leaves the callback unanswered.
     */
    public void downloadImage(JSONObject params, JsCallback callback) {
        final String imageUrl = params.optString("imageUrl");
        if (isActivityGone() || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Taken once so the permission callback keeps using the same Activity even if the weak
        // reference clears meanwhile.
        final Activity activity = activityRef.get();
        if (PermissionChecker.lacksStoragePermission(activity)) {
            PermissionRequest.forSdcard().requestPermissions(activity, new PermissionCallback2() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        NewsImageShare.saveNetworkImage(imageUrl);
                        sendResult(callback, new JSONObject());
                    } else {
                        ToastUtils.show(AppContextHolder.getAppContext(), R.string.permission_sdcard_tips);
                        sendResult(callback, JsonBuilder.create().put("status", "failed").build());
                    }
                }
            });
        } else {
            NewsImageShare.saveNetworkImage(imageUrl);
            sendResult(callback, new JSONObject());
        }
    }

    public void finish(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        if (activityRef != null && activityRef.get() != null) {
            (activityRef.get()).finish();
        }
        sendEmpty(callback);
    }

    /**
     * Answers with the device id and the app's package name, without the status envelope.
     */
    public void getUserDid(JSONObject params, JsCallback callback) {
        if (isCallbackInvalid(callback)) {
            return;
        }
        JSONObject userInfo = new JSONObject();
        putSafe(userInfo, "did", DeviceConfig.getInstance().getDeviceId());
        putSafe(userInfo, "package", BelvaLinApp.getInstance().getPackageName());
        callback.onResult(userInfo);
    }

    public void getUserGroup(JSONObject params, JsCallback callback) {
        if (isCallbackInvalid(callback)) {
            return;
        }
        JSONObject userInfo = new JSONObject();
        putSafe(userInfo, "group", DeviceConfig.getInstance().getGroup());
        callback.onResult(userInfo);
    }

    /**
     * Unlike the two getters above, this wraps its fields in buildResult's envelope and answers
     * even when the callback is null-checked only by sendResult.
     */
    public void getUserInfo(JSONObject params, JsCallback callback) {
        JSONObject userInfo = new JSONObject();
        putSafe(userInfo, "did", DeviceConfig.getInstance().getDeviceId());
        putSafe(userInfo, "group", DeviceConfig.getInstance().getGroup());
        putSafe(userInfo, "lang", LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));
        User user = DeviceConfig.getInstance().getUser();
        putSafe(userInfo, "avatar", user.portraitUrl);
        putSafe(userInfo, "userName", user.name);
        putSafe(userInfo, "userId", user.id);
        sendResult(callback, buildResult(userInfo));
    }

    public void goBack() {
        if (isDetached()) {
            return;
        }
        // The try/catch inside the script keeps a page without an NDB handler from raising a
        // script error.
        getWebView().loadUrl("javascript:try{ NDB.onAndroidGoBack(); }catch(e){}");
    }

    public void isLogined(JSONObject params, JsCallback callback) {
        if (isCallbackInvalid(callback)) {
            return;
        }
        JSONObject result = new JSONObject();
        putSafe(result, "login", 1);
        putSafe(result, "user_type", UserManager2.getInstance().getUserType());
        callback.onResult(result);
    }

    public void isNotificationEnabled(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        JSONObject result = new JSONObject();
        // Reports whether the app may show notifications, read from the SDK context rather than
        // the WebView's.
        putSafe(result, "notification_enabled", PushUtils.areNotificationsEnabled(BelvaLinSdk.getContext()));
        sendResult(callback, result);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onReady() {
        super.onReady();
        ready = true;
    }

    public void onResume() {
        if (isDetached()) {
            return;
        }
        getWebView().loadUrl("javascript:try{console.log('onAndroidResume');NDB.onAndroidResume();}catch(e){}");
    }

    public void onStop() {
        if (isDetached()) {
            return;
        }
        getWebView().loadUrl("javascript:try{console.log('onAndroidStop');NDB.onAndroidStop();}catch(e){}");
    }

    public void onVideoError(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        String docId = params.optString("newsId");
        // Only a non-empty newsId posts the NewsListEvent; the page is answered either way.
        if (!TextUtils.isEmpty(docId)) {
            NewsListEvent event = new NewsListEvent(3);
            event.newsId = docId;
            EventBus.getDefault().post(event);
        }
        sendEmpty(callback);
    }

    /**
     * Ignores params: posts a DeepLinkEvent, opens the check-in page through PromotionPresenter,
     * then answers.
     */
    public void openADeepLink(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        DeepLinkEvent event = new DeepLinkEvent();
        event.url = "";
        EventBus.getDefault().post(event);
        PromotionPresenter.enterCheckInPage();
        sendEmpty(callback);
    }

    public void openAWebView(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        // Answers before starting the browser, so the reply is already sent if the start fails.
        sendEmpty(callback);
        BrowserActivity.start(getContext2(), params.optString("url", ""), true);
    }

    public void openNotificationSetting(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        PushUtils.openAppSettings(BelvaLinSdk.getContext());
        sendEmpty(callback);
    }

    /**
     * Unlike openAWebView, this starts from the attached Activity and answers only after starting;
     * a missing url or Activity leaves the callback unanswered.
     */
    public void openWebView(JSONObject params, JsCallback callback) {
        String url = getStringParam(params, "url");
        getStringParam(params, "url");
        if (!TextUtils.isEmpty(url) && !isActivityGone()) {
            BrowserActivity.start(activityRef.get(), url, true);
            sendEmpty(callback);
        }
    }

    public boolean reload(JSONObject params, JsCallback callback) {
        // Answers before the network check, so only the returned boolean tells whether a refresh
        // was posted or the no-network toast shown.
        sendResult(callback, new JSONObject());
        if (isDetached()) {
            return false;
        }

        boolean connected = ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance());
        if (connected) {
            EventBus.getDefault().post(NavigationEvent.refresh());
        } else {
            ToastUtils.show(getContext2(), R.string.no_network);
        }
        return connected;
    }

    public void startIntent(JSONObject params, JsCallback callback) {
        Context context = getContext2();
        if (isDetached() || context == null) {
            return;
        }
        String uri = params.optString("uri", "");
        if (TextUtils.isEmpty(uri)) {
            Log.e("", "### startIntent -> wrong params !!!");
            return;
        }

        try {
            Uri targetUri = Uri.parse(uri);
            // The intent action is carried in the "action" query parameter of the uri
            String action = targetUri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(action, targetUri);
                // A page may only reach activities that accept links from a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // A non-Activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                Log.e("", "### wrong intent : " + targetUri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Answers also after a parse or start failure, but not after the early returns above.
            sendEmpty(callback);
        }
    }

    public void startLoading(JSONObject params, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        if (loadingDialog == null) {
            // Bound to the Activity present on the first call; later calls re-show this same
            // instance.
            loadingDialog = new ProgressDialog(activityRef.get());
            loadingDialog.setMessage(getContext2().getString(R.string.loading));
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.show();
        sendEmpty(callback);
    }

    public void stopLoading(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        DialogUtils.dismissSafely(loadingDialog);
        sendEmpty(callback);
    }

    public void takeScreenShot(JSONObject params, JsCallback callback) {
        // Named by the current time in milliseconds inside the app cache directory.
        File targetFile = new File(CacheDirs.getCacheDir(BelvaLinApp.getInstance()), System.currentTimeMillis() + ".jpg");

        WebViewCapture.captureToFile(getWebView(), targetFile, params, new WebViewCapture.CaptureCallback() {
            @Override
            public void onCaptured(final String filePath) {
                // Routed through postToMain so detach cancels a reply still pending; the page
                // receives {"status":1,"data":{"filePath":...}}.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject params = new JSONObject();
                        putSafe(params, "filePath", filePath);
                        sendResult(callback, buildResult(params));
                    }
                });
            }
        });
    }

    public void toast(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        // "long" picks Toast.LENGTH_LONG; when absent the short duration is used.
        boolean longMsg = params.optBoolean("long", false);
        ToastUtils.show(getWebView().getContext(), params.optString("msg"), longMsg ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sendEmpty(callback);
    }

    public void trackEvent(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        String name = params.optString("name");
        JSONObject value = params.optJSONObject("params");
        // The optional "params" object becomes a map of event attributes passed with the event
        // name.
        com.belvalin.statistics.Analytics.track(name, JsonUtils.toMap(value));
        sendEmpty(callback);
    }

    /**
     * onBack serves backEnsure and onClose serves closeWebView.
     */
    public interface CloseWebViewListener {
        void onClose();
        void onBack();
    }
}

package com.brivotec.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Lets page script call this object's public methods of the form name(JSONObject, JsCallback).
 * <p/>
 * The page sends a prompt whose message is JSON:
 * {"namespace": "...", "method": "...", "params": {...}, "callbackId": "..."}. BridgeChromeClient
 * hands it to handleMessage. The method runs on the main thread; a result sent to its JsCallback
 * is passed to the page as window[namespace].onResult(callbackId, result). The method "onReady"
 * tells the bridge that the page script is ready.
 */
public class WebBridge {
    private static final String TAG = "WebBridge";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String namespace;
    private WebView webView;

    public WebBridge(String namespace, WebView webView) {
        this.namespace = namespace;
        this.webView = webView;
    }

    public String getNamespace() {
        return namespace;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The WebView's context, or null once detached.
     */
    public Context getContext() {
        return webView != null ? webView.getContext() : null;
    }

    public boolean isDetached() {
        return webView == null;
    }

    /**
     * Drops the WebView; calls and results arriving afterwards are ignored.
     */
    public void detach() {
        webView = null;
    }

    /**
     * Called when the page reports that its bridge script is ready.
     */
    public void onReady() {
    }

    /**
     * Returns false when the message is not a call for this bridge's namespace.
     */
    public boolean handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        final JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException e) {
            return false;
        }
        if (!namespace.equals(call.optString("namespace"))) {
            return false;
        }
        final String method = call.optString("method");
        final JSONObject params = call.optJSONObject("params");
        final String callbackId = call.optString("callbackId", null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                invoke(method, params, callbackId);
            }
        });
        return true;
    }

    private void invoke(String methodName, JSONObject params, String callbackId) {
        if (isDetached() || TextUtils.isEmpty(methodName)) {
            return;
        }
        if ("onReady".equals(methodName)) {
            onReady();
            return;
        }
        try {
            Method method = getClass().getMethod(methodName, JSONObject.class, JsCallback.class);
            JsCallback callback = TextUtils.isEmpty(callbackId) ? null : new PageCallback(callbackId);
            method.invoke(this, params != null ? params : new JSONObject(), callback);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no bridge method " + methodName + " in " + namespace);
        } catch (Exception e) {
            Log.e(TAG, "bridge method " + methodName + " failed", e);
        }
    }

    private void sendToPage(final String callbackId, final JSONObject result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                String data = result != null ? result.toString() : "{}";
                webView.loadUrl("javascript:try{window['" + namespace + "'].onResult("
                        + JSONObject.quote(callbackId) + "," + data + ");}catch(e){}");
            }
        });
    }

    private class PageCallback implements JsCallback {
        private final String callbackId;

        PageCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResult(JSONObject result) {
            sendToPage(callbackId, result);
        }
    }
}

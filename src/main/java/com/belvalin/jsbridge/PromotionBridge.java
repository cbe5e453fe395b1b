package com.belvalin.jsbridge;

import android.webkit.WebView;

import com.brivotec.bridge.JsCallback;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;

import org.json.JSONObject;

/**
 * Bridge of the check-in (make money) page: the browser bridge plus Facebook login through the
 * hosting screen's SocialPresenter.
 */
public class PromotionBridge extends BelvaLinBridge {
    protected SocialPresenter presenter;
    /**
     * Callback of a login the page asked for; subclasses answer it once the login is done.
     */
    protected JsCallback loginCallback;

    public PromotionBridge(String namespace, WebView webView, SocialPresenter presenter) {
        super(namespace, webView);
        this.presenter = presenter;
    }

    /**
     * Starts the Facebook login and answers the page at once.
     */
    public void login(JSONObject params, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        if (presenter != null) {
            presenter.loginToFacebook();
        }
        sendEmpty(callback);
    }
}

/*
 * Lets a banner page show or hide its banner through an optional listener, and records a click for
 * the bound news item whenever the page uses one of the parent bridge's open actions. Each open
 * override runs the parent action first and then calls BannerStats.onBannerClicked with the item
 * passed to the constructor.
 */
package com.belvalin.jsbridge;

import android.webkit.WebView;

import com.brivotec.bridge.JsCallback;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.banner.BannerStats;

import org.json.JSONObject;

/**
 * <p>Bridge for banner, an extension bridge that calls back banner events
 * and reports the banner's open actions.
 * </p>
 * <p>A banner bridge is bound to a banner item.</p>
 */
public class BannerBridge extends BelvaLinBridge {
    /**
     * Receives the page's requests: onBannerShown gets the request object unchanged, and
     * onBannerHidden takes no data.
     */
    public interface BannerListener {
        void onBannerShown(JSONObject data);

        void onBannerHidden();
    }

    private final NewsItem newsItem;
    /**
     * Holds at most one listener, so a later addBannerListener call replaces the earlier one;
     * while it is null, show and hide only answer the callback.
     */
    private BannerListener bannerListener;

    public BannerBridge(String url, WebView webView, NewsItem newsItem) {
        super(url, webView);
        this.newsItem = newsItem;
    }

    public void addBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Invoked by banner to tell java show this banner.
     */
    public void showBanner(JSONObject param, JsCallback callback) {
        if (bannerListener != null) {
            bannerListener.onBannerShown(param);
        }

        // The callback is answered whether or not a listener is set, so the page's call always
        // gets a reply.
        sendEmpty(callback);
    }

    /**
     * Invoked by banner to tell java hide this banner.
     */
    public void hideBanner(JSONObject param, JsCallback callback) {
        if (bannerListener != null) {
            bannerListener.onBannerHidden();
        }

        sendEmpty(callback);
    }

    /**
     * The click is counted after super returns, even when the parent returns early, for example
     * because the bridge is detached.
     */
    @Override
    public void openADeepLink(JSONObject json, JsCallback callback) {
        super.openADeepLink(json, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openAWebView(JSONObject jsonObject, JsCallback callback) {
        super.openAWebView(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openCategory(JSONObject jsonObject, JsCallback callback) {
        super.openCategory(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openDeepLink(JSONObject json, JsCallback callback) {
        // For openDeepLink the parent opens nothing when "link" is empty, yet this still records a
        // click.
        super.openDeepLink(json, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openFeed(JSONObject jsonObject, JsCallback callback) {
        super.openFeed(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openHttpLink(JSONObject json, JsCallback callback) {
        super.openHttpLink(json, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openNotificationSetting(JSONObject jsonObject, JsCallback callback) {
        super.openNotificationSetting(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openTopic(JSONObject jsonObject, JsCallback callback) {
        super.openTopic(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }

    @Override
    public void openWebView(JSONObject jsonObject, JsCallback callback) {
        super.openWebView(jsonObject, callback);
        BannerStats.onBannerClicked(newsItem);
    }
}

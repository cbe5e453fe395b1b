package com.belvalin.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailBridgeCallback;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailJsBridge;
import com.belvalin.mvp.ui.newsdetail.html.HtmlBuilder;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class NewsWebView extends ScrollableWebview {
    /**
     * Name of the page-side bridge object; JSBridge.js creates window.detail_bridge under it.
     */
    public static final String BRIDGE_NAMESPACE = "detail_bridge";

    NewsWebViewListener newsListener;
    private int type;
    /**
     * 1 for the original page view, 2 for the quick view, 0 for any other page.
     */
    protected int webType;
    /**
     * Answers the article page's bridge calls; created by attach and dropped by detachJsBridge.
     */
    protected DetailJsBridge jsBridge;

    public NewsWebView(Context context) {
        super(context);
        initSettings();
    }

    public NewsWebView(Context context, int type) {
        super(context);
        initSettings();
        this.type = type;
    }

    public NewsWebView(Context context, AttributeSet atts) {
        super(context, atts);
        initSettings();
    }

    public NewsWebView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initSettings();
    }

    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        // A cached copy is used even when it is stale.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setSavePassword(true);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setAppCacheEnabled(true);
        // getDir creates the folder inside the app's private data.
        getSettings().setAppCachePath(getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 5242880 bytes is 5 x 1024 x 1024, or 5 MiB.
        getSettings().setAppCacheMaxSize(5242880);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        setWebViewClient(new NewsWebViewClient(this));
        setWebChromeClient(new NewsWebChromeClient(this));
        setFadingEdgeLength(0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Does nothing once destroyWebView has cleared the listener.
     */
    final void releaseListener() {
        if (this.newsListener != null) {
            this.newsListener.onPageFinished(this, getUrl());
        }
    }

    private void clearCookies() {
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // been called first.
        CookieSyncManager.createInstance(getContext().getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void loadEmptyNews() {
        loadDataWithBaseURL("", HtmlBuilder.buildHtml(NewsItem.create()), "text/html", "utf8", "404");
    }

    public void loadNews(NewsItem newsItem) {
        // A null item is ignored and the current page stays.
        if (newsItem != null) {
            loadDataWithBaseURL("http://localhost:35643/", HtmlBuilder.buildHtml(newsItem), "text/html", "utf8", "404");
        }
    }

    public void setFont(String fontSizeLevel) {
        // Escape the value so it cannot break out of the JavaScript string literal.
        String escaped = String.valueOf(fontSizeLevel).replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:setFont('" + escaped + "')");
    }

    public void destroyWebView() {
        // Cleared first so that no page-loaded callback reaches the owner during teardown.
        this.newsListener = null;
        try {
            clearCookies();
            setTag(null);
            setWebChromeClient(null);
            setWebViewClient(null);
            clearCache(false);
            clearHistory();
            removeAllViews();
            destroy();
            clearCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return this.type;
    }

    public void setNewsListener(NewsWebViewListener newsListener) {
        this.newsListener = newsListener;
    }

    /**
     * Reports a script error of a bridged page as the analytics event "js_error".
     */
    public static void reportJsError(ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(consoleMessage.sourceId()));
        params.put("line", String.valueOf(consoleMessage.lineNumber()));
        params.put("message", String.valueOf(consoleMessage.message()));
        Analytics.logEvent("js_error", params);
    }

    /**
     * Lets the article page call the app: the page-side bridge is created once, and its activity
     * and callback are replaced on every call.
     */
    public void attach(Activity activity, DetailBridgeCallback callback) {
        if (jsBridge == null) {
            jsBridge = new DetailJsBridge(BRIDGE_NAMESPACE, this);
        }
        jsBridge.attach(activity);
        jsBridge.setCallback(callback);
    }

    /**
     * Later bridge calls from the page are ignored until attach runs again.
     */
    public void detachJsBridge() {
        if (jsBridge != null) {
            jsBridge.detach();
            jsBridge = null;
        }
    }

    /**
     * Runs a script in the current page, e.g. "NDB.updateImgLoadType()".
     */
    public void callJavaScript(String script) {
        loadUrl("javascript:try{" + script + ";}catch(e){}");
    }

    public void renderNews(NewsItem newsItem) {
        loadNews(newsItem);
    }

    /**
     * Shows the page built from an empty item, whose script offers a reload.
     */
    public void renderNewsFailed() {
        loadEmptyNews();
    }

    /**
     * Drops the bridge and the listener and stops the page, keeping the view usable.
     */
    public void clearAll() {
        detachJsBridge();
        this.newsListener = null;
        stopLoading();
        clearHistory();
        removeAllViews();
    }

    public void releaseView() {
        clearAll();
    }

    /**
     * Releases the view for good.
     */
    public void recycle() {
        destroy();
    }

    /**
     * Releases the view first, so its pending work ends before the WebView goes.
     */
    @Override
    public void destroy() {
        releaseView();
        super.destroy();
    }

    public interface NewsWebViewListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);

        void onLoadFailed();

        /**
         * A page started over inside the view, e.g. after a tap on one of its links.
         */
        default void onPageReset() {
        }
    }
}

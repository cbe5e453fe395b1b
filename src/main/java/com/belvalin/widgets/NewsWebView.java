package com.belvalin.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.html.NewsHtmlBuilder;

public class NewsWebView extends ScrollableWebview {
    NewsListener newsListener;
    private int type;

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
        // Cache mode 1 is LOAD_CACHE_ELSE_NETWORK, so a cached copy is used even when it is stale.
        getSettings().setCacheMode(1);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setSavePassword(true);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setAppCacheEnabled(true);
        // getDir with mode 0 (MODE_PRIVATE) creates the folder inside the app's private data.
        getSettings().setAppCachePath(getContext().getApplicationContext().getDir("cache", 0).getPath());
        // 5242880 bytes is 5 x 1024 x 1024, or 5 MiB.
        getSettings().setAppCacheMaxSize(5242880);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 19) {
        }
        setWebViewClient(new NewsWebViewClient(this));
        setWebChromeClient(new NewsWebChromeClient(this));
        setFadingEdgeLength(0);
        // 2 is OVER_SCROLL_NEVER.
        setOverScrollMode(2);
    }

    /**
     * Does nothing once destroyWebView has cleared the listener.
     */
    final void releaseListener() {
        if (this.newsListener != null) {
            this.newsListener.onPageLoaded();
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
        loadDataWithBaseURL("", NewsHtmlBuilder.build(NewsItem.createEmpty()), "text/html", "utf8", "404");
    }

    public void loadNews(NewsItem newsItem) {
        // A null item is ignored and the current page stays.
        if (newsItem != null) {
            loadDataWithBaseURL("http://localhost:35643/", NewsHtmlBuilder.build(newsItem), "text/html", "utf8", "404");
        }
    }

    public void setFont2(String fontSizeLevel) {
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

    public void setNewsListener(NewsListener newsListener) {
        this.newsListener = newsListener;
    }
}

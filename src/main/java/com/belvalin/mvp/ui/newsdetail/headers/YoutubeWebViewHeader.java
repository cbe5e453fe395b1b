/*
 * Detail header for web-view content. It keeps the media header hidden from the moment the title
 * and media views are built, and hides the title too once content is ready. It reports the web
 * view's height when one is attached.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.widgets.NewsWebView;

public class YoutubeWebViewHeader extends DetailHeaderView implements NewsWebView.NewsWebViewListener {
    NewsWebView webView;

    public YoutubeWebViewHeader(Context context) {
        super(context);
    }

    public YoutubeWebViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addTitleAndMedia() {
        super.addTitleAndMedia();
        // Hidden right after the parent builds it, so the media header is never shown for this
        // header type.
        mediaHeader.setVisibility(GONE);
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);
        addTitleAndMedia();
        addHeaderViews();
    }

    public void addAdHeader() {
    }

    public void addRelatedTip() {
    }

    @Override
    public void onPageStarted(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public int getArticleAreaHeight() {
        // Falls back to 1 when no web view is attached, the same fixed value the non-web header
        // reports.
        return webView != null ? webView.getHeight() : 1;
    }

    @Override
    public void onContentReady() {
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is removed from the layout before clearAll runs on it, and only if one was
        // attached.
        if (webView != null) {
            removeView(webView);
            webView.clearAll();
        }
    }
}

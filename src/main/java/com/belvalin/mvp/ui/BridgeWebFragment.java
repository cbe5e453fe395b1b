package com.belvalin.mvp.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivotec.bridge.BridgeWrapper;
import com.brivotec.web.BridgeChromeClient;
import com.belvalin.R;
import com.belvalin.jsbridge.BaseWebBridge;

/**
 * Fragment showing a web page that talks to the app through a JS bridge. Subclasses supply the
 * bridge, either by createBridge or by a chrome client of their own from createChromeClient, and
 * load their url once the views are set up.
 */
public abstract class BridgeWebFragment extends BaseFragment {
    protected WebView webView;
    protected BaseWebBridge bridge;
    protected String url;

    /**
     * Root built by a subclass that creates its content view itself, laid out with
     * contentLayoutParams.
     */
    protected ViewGroup contentView;
    protected ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Part of the layout that receives the web view; set by a subclass before initViews runs.
     */
    protected ViewGroup contentLayout;
    /**
     * Holds the web view, the error view and the progress view. Falls back to contentLayout, then
     * to the root view.
     */
    protected ViewGroup webContainer;
    protected View errorView;
    private View progressView;

    /**
     * True once the current page has finished without an error.
     */
    protected boolean loaded = false;
    protected boolean loadFailed = false;
    private boolean clearHistoryOnLoad = false;

    /**
     * Layout of the page; a subclass that builds its content view itself needs none.
     */
    protected int layoutId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return layoutId();
    }

    /**
     * Layout shown over the web view while a page loads; 0 shows none.
     */
    protected int getProgressLayoutId() {
        return 0;
    }

    protected View findView(int id) {
        return findChildView(id);
    }

    @Override
    protected void initViews() {
        setupUrl();
    }

    /**
     * Puts the web view, with its clients and bridge, into its container. Subclasses load their
     * url after this.
     */
    protected void setupUrl() {
        if (webContainer == null) {
            webContainer = contentLayout != null ? contentLayout : rootView;
        }

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new BridgeWebClient());
        webView.setWebChromeClient(createChromeClient());
        webContainer.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_source_failed_view, webContainer, false);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                reloadPage();
            }
        });
        webContainer.addView(errorView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (getProgressLayoutId() != 0) {
            progressView = LayoutInflater.from(getActivity()).inflate(getProgressLayoutId(), webContainer, false);
            progressView.setVisibility(View.GONE);
            webContainer.addView(progressView);
        }
    }

    /**
     * The bridge this page talks to; null leaves the page without one.
     */
    protected BridgeWrapper createBridge() {
        return null;
    }

    protected BridgeChromeClient createChromeClient() {
        BridgeWrapper wrapper = createBridge();
        return new BridgeChromeClient(wrapper != null ? wrapper.getBridge() : null);
    }

    protected void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        loaded = false;
        loadFailed = false;
        webView.loadUrl(url);
    }

    protected void reloadPage() {
        if (webView == null) {
            return;
        }
        loaded = false;
        loadFailed = false;
        if (TextUtils.isEmpty(webView.getUrl())) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    /**
     * Goes back to the page the fragment was opened with, dropping the pages seen since.
     */
    protected void resetPage() {
        clearHistoryOnLoad = webView != null && !TextUtils.isEmpty(url);
        loadUrl(url);
    }

    protected void reloadIfError() {
        hideErrorView();
        reloadPage();
    }

    protected void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected boolean isViewDestroyed() {
        return webView == null || getActivity() == null;
    }

    /**
     * Called with the response of a main page request that failed at the server.
     */
    protected void onLoadResponse(WebResourceResponse response) {
    }

    protected void onPageStarted(WebView view, String url) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void onPageFinished(WebView view, String url) {
        loaded = !loadFailed;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void onLoadFailed() {
        loadFailed = true;
        loaded = false;
        showErrorView();
    }

    public boolean canHandleBack() {
        return webView != null && webView.canGoBack();
    }

    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (bridge != null) {
            bridge.detach();
        }
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private class BridgeWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BridgeWebFragment.this.onPageStarted(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (clearHistoryOnLoad) {
                clearHistoryOnLoad = false;
                view.clearHistory();
            }
            BridgeWebFragment.this.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onLoadFailed();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (request.isForMainFrame()) {
                onLoadResponse(errorResponse);
            }
        }
    }
}

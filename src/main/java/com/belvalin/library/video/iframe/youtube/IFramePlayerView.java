package com.belvalin.library.video.iframe.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controls.ControlsWrapper;

/**
 * Plays an embeddable video url (for example a YouTube embed link) inside an iframe in a web view.
 * The page is built locally around the url the caller gives; play, pause and resume drive the web
 * view. loaded is true once the page has finished loading.
 */
public class IFramePlayerView extends DogPlayerView {
    public boolean loaded;

    private final WebView webView;
    private String url;

    public static IFramePlayerView create(Context context) {
        return new IFramePlayerView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public IFramePlayerView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                if (url == null) {
                    return;
                }
                loaded = true;
                setState(3, 3);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setState(6, 6);
                if (errorListener != null) {
                    errorListener.onError(url);
                }
            }
        });
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        controlsWrapper = new ControlsWrapper(context, this);
    }

    private void setState(int viewState, int listenerState) {
        videoState = viewState;
        if (playerListener != null) {
            playerListener.onStateChanged(listenerState);
        }
    }

    /**
     * The url is escaped into the src attribute of a full-size iframe with autoplay allowed.
     */
    private static String buildPage(String url) {
        String src = TextUtils.htmlEncode(url);
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,"
                + " initial-scale=1\"><style>html,body{margin:0;padding:0;height:100%;background:#000}"
                + "iframe{border:0;width:100%;height:100%}</style></head><body><iframe src=\"" + src
                + "\" allow=\"autoplay; encrypted-media\" allowfullscreen></iframe></body></html>";
    }

    @Override
    public void play(String url, long position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        loaded = false;
        webView.onResume();
        webView.loadDataWithBaseURL(null, buildPage(url), "text/html", "utf-8", null);
        setState(1, 1);
    }

    @Override
    public void start() {
        resume();
    }

    @Override
    public void pause() {
        webView.onPause();
        if (loaded) {
            setState(4, 4);
        }
    }

    @Override
    public void resume() {
        webView.onResume();
        if (loaded) {
            setState(3, 3);
        }
    }

    /**
     * The embedded page keeps its own position, so seeking is left to it.
     */
    @Override
    public void seekTo(long position) {
    }

    @Override
    public void reset() {
        url = null;
        loaded = false;
        webView.loadUrl("about:blank");
        videoState = 0;
        if (playerListener != null) {
            playerListener.onStateChanged(-1);
        }
    }

    @Override
    public void destroy() {
        url = null;
        loaded = false;
        removeView(webView);
        webView.destroy();
        videoState = 0;
    }

    /**
     * The embedded page keeps its own position.
     */
    @Override
    public void saveProgress(long position) {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {
    }
}

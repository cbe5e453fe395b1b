/*
 * Shows a news item's original page in a web view and reports to an OriginNewsListener when the
 * content is ready, when loading fails, when the page resets and how far loading has progressed.
 * The listener installed by setupWebView drives all of this: a page start at a url other than
 * currentUrl turns autoShow off, while page finish or enough progress calls showAfterDelay, which
 * posts one onContentReady 200 ms later. A load failure sets finished, which stops later ready and
 * progress reports. loadNews loads once and starts a once-a-second watcher that keeps the view's
 * last non-zero size. releaseView drops every pending callback and the web listener.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.widgets.NewsWebView;

/**
 * Web view that shows the original page of a news item.
 */
public class OriginNewsView extends NewsWebView {
    private OriginNewsListener originListener;
    boolean loaded = false;
    /**
     * True until a page starts at a different url; while true, finishing or reaching 100% progress
     * marks the content ready.
     */
    private boolean autoShow = true;
    /**
     * Pixel threshold from 100dp; content counts as tall once its scaled height reaches it.
     */
    private int minHeight = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    boolean started = false;
    protected NewsItem newsItem;
    private boolean finished;

    /**
     * Set on the first showAfterDelay and never reset here, so onContentReady is posted at most
     * once per view.
     */
    private boolean scheduled;
    /**
     * Url of the expected page; onPageStarted compares it case-insensitively to spot navigation
     * elsewhere.
     */
    private String currentUrl;
    /**
     * Last non-zero size seen by the watcher, reapplied if the view collapses to 0x0.
     */
    int contentWidth;
    int contentHeight;

    public OriginNewsView(Context context) {
        this(context, null);
    }

    public OriginNewsView(Context context, NewsItem newsItem) {
        super(context, null);
        webType = 1;
        this.newsItem = newsItem;

        minHeight = ScreenUtils.dp2px(context, 100);
        setupWebView();
    }

    private boolean isContentTall() {
        // getContentHeight is in CSS pixels, so it is scaled by density before comparing; e.g.
        // with minHeight 200 px at density 2.0, a content height of 100 gives 200 and counts as
        // tall.
        return getContentHeight() * getResources().getDisplayMetrics().density >= minHeight;
    }

    private void showAfterDelay() {
        // Re-enables auto show and unblocks network images on every call, even when the ready
        // callback is already pending.
        autoShow = true;
        getSettings().setBlockNetworkImage(false);
        if (scheduled) {
            return;
        }
        // scheduled is set when the callback is posted, so only one ready callback is posted.
        scheduled = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finished check drops the ready callback if loading failed during the 200 ms
                // delay.
                if (originListener != null && !finished) {
                    originListener.onContentReady();
                }

            }
        }, 200);
    }

    private void startSizeWatcher() {
        Runnable watcher = new Runnable() {
            @Override
            public void run() {
                // Only a measured, non-zero size is recorded, so a collapsed view never overwrites
                // the saved size.
                if (getWidth() > 0 && getHeight() > 0) {
                    contentWidth = getWidth();
                    contentHeight = getHeight();
                }

                if (contentHeight > 0 && getHeight() == 0 && getWidth() == 0) {
                    //HOLD the UI
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.width = contentWidth;
                    layoutParams.height = contentHeight;
                    setLayoutParams(layoutParams);
                }

                // Reposts itself every second until releaseView clears the handler.
                handler.postDelayed(this, 1000);
            }
        };

        handler.postDelayed(watcher, 1000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        setMinimumHeight(ScreenUtils.dp2px(getContext(), 160));

        if (newsItem != null) {
            // channelName is the url loaded by loadNews, so the first page start does not count as
            // navigation.
            currentUrl = newsItem.channelName;
        }
        getSettings().setSupportMultipleWindows(true);
        setNewsListener(new NewsWebViewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (autoShow && !finished) {
                    showAfterDelay();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url) {
                // A redirect or link to another url disables auto show, so only tall content can
                // then mark the page ready.
                if (!url.equalsIgnoreCase(currentUrl)) {
                    autoShow = false;
                    currentUrl = url;
                }
            }

            @Override
            public void onLoadFailed() {
                // Reported once; finished then blocks later ready and progress callbacks.
                if (originListener != null && !finished) {
                    originListener.onPageFailed();
                    finished = true;
                }
            }

            @Override
            public void onPageReset() {
                if (originListener != null) {
                    originListener.onPageReset();
                }
                autoShow = true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (finished) {
                    return;
                }

                // Parsed as isContentTall() || (autoShow && newProgress >= 100), so tall content
                // triggers ready even after navigation turned autoShow off.
                if (isContentTall() || autoShow && newProgress >= 100) {
                    if (!scheduled) {
                        showAfterDelay();
                    }
                }

                if (originListener != null) {
                    originListener.onProgressChanged(newProgress);
                }
            }

        });

    }

    /**
     * Loads the url of the given news item; later calls do nothing.
     *
     * @param newsItem news to load
     */
    public void loadNews(NewsItem newsItem) {
        // Guards against reloading; only the first call loads a url and starts the size watcher.
        if (started) {
            return;
        }

        loaded = true;
        loadUrl(newsItem.channelName);
        currentUrl = newsItem.channelName;
        startSizeWatcher();

        started = true;
    }

    /**
     * Clearing all handler callbacks stops both the repeating size watcher and any pending ready
     * callback.
     */
    public synchronized void releaseView() {
        removeAllViews();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        setNewsListener(null);
        clearAll();
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        currentUrl = newsItem.channelName;
    }

    public void setOriginWebListener(OriginNewsListener listener) {
        originListener = listener;
    }

    public interface OriginNewsListener {
        void onPageFailed();

        void onPageReset();

        void onProgressChanged(int newProgress);

        void onContentReady();
    }
}

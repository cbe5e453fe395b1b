/*
 * Renders a news item's detail text in a web view and tells a QuickViewListener first that it is
 * ready and 500 ms later that it has finished. bindNews installs the web listener. A page finish,
 * or full progress while online, calls finishLoading, and progress past 80 after showNews posts a
 * 3 s timeout message that calls it too. finishLoading does nothing until showNews has set
 * newsSet. The timeout message and the delayed finish are posted on one static main-thread handler
 * with this view as token, so releaseView can remove just this view's entries.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.widgets.NewsWebView;

public class QuickView extends NewsWebView {

    protected NewsItem newsItem;
    private QuickViewListener actionListener;
    boolean newsSet = false;
    private boolean finished = false;
    private boolean rendered = false;

    public QuickView(Context context) {
        this(context, null);
    }

    public QuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webType = 2;
    }

    /**
     * Ensures the timeout message is scheduled at most once per view.
     */
    boolean progressDone = false;
    /**
     * Static and shared by every QuickView; each message carries its view in obj, so one handler
     * serves them all.
     */
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6699) {
                Log.e("", "@@@@ handleMessage FINISH_TIMEOUT");

                QuickView quickView = (QuickView) msg.obj;

                quickView.finishLoading();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private void scheduleTimeout() {
        Message msg = timeoutHandler.obtainMessage();
        msg.what = 6699;
        // obj is both the target view and the token that finishLoading's removeMessages matches.
        msg.obj = this;

        timeoutHandler.sendMessageDelayed(msg, 3000);
    }

    private void finishLoading() {
        // Drops the pending 6699 message of this QuickView on the shared handler.
        timeoutHandler.removeMessages(6699, this);

        // Ignored before showNews or after finishing; the pending timeout has already been removed
        // above, so it cannot fire later.
        if (!newsSet || finished) {
            return;
        }

        if (actionListener != null) {
            actionListener.onQuickViewReady();
            finished = true;
        }

        // Posted with this view as token so releaseView can cancel it; the finished notice follows
        // the ready notice by 500 ms.
        timeoutHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                finished = true;
                notifyReady();
            }
        }, this, SystemClock.uptimeMillis() + 500);

    }

    private boolean shouldFinishOnLoad() {
        return BelvaLinApp.getInstance().getComponents().isOnline();
    }

    /**
     * setup webview listener
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupListener() {
        setMinimumHeight(ScreenUtils.dp2px(getContext(), 160));

        setNewsListener(new NewsWebViewListener() {

            @Override
            public void onPageFinished(WebView view, String url) {
                finishLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url) {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onPageReset() {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress, loading only finishes here when online; offline it waits for
                // onPageFinished or the timeout.
                if (newProgress >= 100 && shouldFinishOnLoad()) {
                    Log.e("", "@@@@ onProgressChanged >= 100");

                    finishLoading();
                }

                // The timeout is only armed after showNews, because finishLoading ignores calls
                // before that.
                if (newProgress > 80 && newsSet && !progressDone) {
                    progressDone = true;

                    scheduleTimeout();
                }
            }

        });

    }

    public void bindNews(NewsItem newsItem) {
        this.newsItem = newsItem;

        if (this.newsItem != null) {
            setupListener();
        }
    }

    public void notifyReady() {
        if (actionListener != null) {
            actionListener.onQuickViewFinished();
        }
    }

    public void showNews(NewsItem newsItem) {
        // newsSet is what lets finishLoading proceed.
        newsSet = true;

        if (jsBridge != null) {
            jsBridge.setNewsItem(newsItem);
        }

        if (!rendered) {
            renderNews(newsItem);
            // rendered is only set when the detail text is non-empty, so a later call with text
            // renders again.
            if (!TextUtils.isEmpty(newsItem.getDetailText())) {

                rendered = true;
            }
        }

    }

    public synchronized void releaseView() {
        // Clears this view's pending timeout and finish callbacks on the shared handler.
        timeoutHandler.removeCallbacksAndMessages(this);
        clearAll();
    }

    public int getWebViewHeight() {
        // Falls back to the laid-out height when the view has not been measured yet.
        if (getMeasuredHeight() == 0) {
            return getHeight();
        } else {
            return getMeasuredHeight();
        }
    }

    public void setNewsActionListener(QuickViewListener listener) {
        actionListener = listener;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        if (jsBridge != null) {
            jsBridge.setNewsItem(newsItem);
        }
    }

    /**
     * Passing false lets the next showNews render again.
     */
    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    public interface QuickViewListener {
        void onQuickViewReady();

        void onQuickViewFinished();
    }
}

/*
 * Feed row that hosts a web-page banner in a WebView built into the row's FrameLayout. On first
 * bind, a BannerBridge is attached to the hosting activity and set as the chrome client. The
 * bridge's shown and hidden callbacks post visibility changes to the main thread, and each bind
 * reloads the channel URL unless it is already shown. A touch listener keeps horizontal swipes
 * inside the page when the banner allows sliding. The holder registers with EventBus on
 * construction, and release() undoes that and detaches the WebView.
 */
package com.belvalin.adapters.vh.recycler.news.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.brivotec.utils.ActivityUtils;
import com.brivotec.web.BridgeChromeClient;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.jsbridge.BannerBridge;
import com.belvalin.mvp.ui.category.view.anim.AnimationUtil;
import com.belvalin.R;
import com.belvalin.utils.UrlBuilder;
import com.belvalin.ui.event.UiEvent;
import com.belvalin.widgets.NewsWebView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BannerWebViewHolder extends NewsItemViewHolder implements BannerBridge.BannerListener {
    /**
     * Show and hide are posted here so view changes run on the main thread from whichever thread
     * the bridge calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private NewsWebView webView;
    private boolean isSlideEnabled;

    private BridgeChromeClient chromeClient;

    public BannerWebViewHolder(View itemView) {
        super(itemView);

        // Built with the application instance rather than the row's context; the row's context is
        // still used for animations and the activity lookup.
        webView = new NewsWebView(BelvaLinApp.getInstance());

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        FrameLayout frameLayout = (FrameLayout) itemView;
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // 初始化为不可见
        webView.setVisibility(View.GONE);

        webView.setFocusable(false);

        // Example: down at (100,500) then a move to (160,520) gives dx 60 and dy 20, so with
        // sliding enabled the parent is told not to intercept. Returning false lets the WebView
        // still receive every event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public int startX;
            public int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent = v.getParent();
                // Reset on every event so only the current horizontal move blocks the parent.
                parent.requestDisallowInterceptTouchEvent(false);

                int lastX;
                int lastY;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        int dy = lastY - startY;
                        int dx = lastX - startX;

                        if (isSlideEnabled && Math.abs(dx) > Math.abs(dy)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }

                return false;
            }
        });

        EventBus.getDefault().register(this);
    }

    /**
     * The WebView is set GONE only when the pack-up animation ends.
     */
    private void hideBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pack_up_anim);
                webView.startAnimation(anim);

                anim.setAnimationListener(new AnimationUtil.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Set on the first shown callback and never cleared here; bindItem uses it to skip reloading.
     */
    private boolean pageLoaded;

    private void showBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pageLoaded = true;
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBannerHidden() {
        hideBanner();
    }

    @Override
    public void onBannerShown(JSONObject extra) {
        showBanner();
        // optBoolean yields false when "slide" is absent.
        isSlideEnabled = extra.optBoolean("slide");
    }


    /**
     * Handler for the EventBus registration; every event type currently returns without action.
     */
    public void onEventMainThread(UiEvent event) {
        switch (event.type) {
            default:
                return;
        }
    }

    public NewsWebView getWebView() {
        return webView;
    }

    /**
     * Undoes the constructor's listener and EventBus registration and removes the WebView from the
     * row.
     */
    public void release() {
        webView.setOnTouchListener(null);
        EventBus.getDefault().unregister(this);
        ((FrameLayout) itemView).removeAllViews();
    }

    @Override
    public void bindItem(int position, final NewsItem item) {
        super.bindItem(position, item);

        // 在第一次获取bridge之前，首先绑定上
        if (chromeClient == null) {
            // The bridge is built once with the first item bound and reused afterwards; if no
            // activity is found, chromeClient stays null and setup is retried on the next bind.
            Activity activity = ActivityUtils.findActivity(getContext());
            if (activity != null) {
                BannerBridge bridge = new BannerBridge("banner_bridge", webView, item);
                bridge.attach(activity);
                bridge.addBannerListener(this);
                chromeClient = new BridgeChromeClient(bridge);
                webView.setWebChromeClient(chromeClient);
            }
        }

        // Reloads unless a page has been shown and the current URL equals the channel URL with
        // common parameters, ignoring case.
        String url = UrlBuilder.addCommonParams(item.channelName, item.userGroup);
        if (!pageLoaded || !url.equalsIgnoreCase(webView.getUrl())) {
            webView.loadUrl(url);
            // Hidden while loading; only a later onBannerShown makes it visible again.
            webView.setVisibility(View.GONE);
        }
    }
}

/*
 * Hosts the check-in promotion web page in a bridge-enabled WebView fragment, with a themed
 * toolbar, a progress bar and an optional bottom banner ad. initViews builds the page URL from the
 * arguments, or from config plus language, promotion flags, version code and a one-shot push URL.
 * It then loads that URL, or a placeholder HTML page when offline, registers on the EventBus and
 * starts the banner strategy. Progress and page-finished callbacks drive the toolbar style, the
 * title, the coin toast and history clearing. Bus events, visibility and lifecycle callbacks keep
 * banner refresh and impression tracking in step, and onDestroyView releases the handler, bus
 * registration, presenter and ads.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.web.BridgeChromeClient;
import com.belvalin.BelvaLinSdk;
import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.ad.banner.BannerAdListener;
import com.belvalin.ad.banner.strategy.BannerStrategy;
import com.belvalin.ad.banner.strategy.DefaultBannerStrategy;
import com.belvalin.ad.banner.view.BannerAdView;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.config.PromConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.jsbridge.PromotionBridge;
import com.belvalin.mvp.ui.BridgeWebFragment;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.mvp.ui.newsdetail.html.HtmlBuilder;
import com.belvalin.mvp.ui.promotion.util.PromTracker;
import com.belvalin.mvp.ui.promotion.util.PromotionCache;
import com.belvalin.mvp.ui.promotion.widget.CoinToaster;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.apkcache.ApkPreloader;
import com.belvalin.widgets.NewsWebView;
import com.simple.mvp.BaseView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PromotionFragment extends BridgeWebFragment implements IndexListener, BaseView {
    protected ProgressBar       progressBar;
    protected TextView          toolbarTitle;
    private   ImageView         backButton;
    private   View              actionBar;
    /**
     * Attached to the activity in initViews and detached in onDestroyView; it also receives the
     * delayed rating check scheduled by the JSONObject bus event.
     */
    private ShareRatingPresenter shareRatingPresenter = new ShareRatingPresenter();
    private SocialPresenter socialPresenter;
    /**
     * Set only through newInstance, not through setArguments; a non-empty "url" entry replaces the
     * built promotion URL.
     */
    private Bundle          args                      = null;
    /**
     * Set whenever a URL is loaded by code so that, once progress reaches 99, the WebView history
     * is wiped and back cannot return to the replaced page.
     */
    private boolean clearHistoryPending = false;
    /**
     * Main-looper handler for the delayed coin toast and rating check; onDestroyView removes all
     * of its pending callbacks.
     */
    private Handler handler             = new Handler(Looper.getMainLooper());
    /**
     * One-shot value: appendPushUrl adds it to the next built URL and then empties it, so later
     * rebuilds leave it out.
     */
    private String  pushUrl;

    /**
     * Banner ad view
     */
    private BannerAdView adBanner;

    /**
     * Requests banners and reports them to adListener; stays null unless the promo banner is
     * enabled and contentLayout exists when initAd runs.
     */
    private BannerStrategy adSlot;

    /**
     * Together with bannerImpressed, this limits impressions to one per loaded banner; both flags
     * are reset on each successful load.
     */
    private boolean bannerLoaded     = false;
    private boolean bannerImpressed  = false;
    /**
     * Taken from the first two entries of the configured banner sizes and used both for the banner
     * layout and for the WebView's bottom margin.
     */
    private int     bannerWidth;
    private int     bannerHeight;

    public static PromotionFragment newInstance(Bundle args, SocialPresenter socialPresenter) {
        PromotionFragment fragment = new PromotionFragment();
        fragment.args = args;
        fragment.socialPresenter = socialPresenter;
        return fragment;
    }

    /**
     * Always ends in the appended parameters, each starting with "&". Example: a configured base
     * with no query, such as ".../index.html", becomes
     * ".../index.html?&lang=..&first=..&live=..&vcode=..", while a base that already has "?v=50"
     * just gets "&lang=..." added.
     */
    private static String buildPromotionUrl(Context context) {
        String url = PromConfig.getCheckinUrl();
        if (TextUtils.isEmpty(url)) {
            url = "http://static.promo.example/p/index.html?v=50";
        }

        if (!url.contains("?")) {
            url += "?";
        }

        url = url + "&lang=" + LanguageManager.getInstance().getLanguage(context) + "&first=" + String.valueOf
                (PromConfig.isPromEnabled()) + "&live=" + PromConfig.isPromSwitchOn() + "&vcode=" + ScreenUtils.getVersionCode(context);

        return url;
    }

    /**
     * two types:
     * 1.navigate in pages under index path, the bar is colorful
     * 2.other pages, the bar is default white
     */
    private void updateToolbarStyle(boolean ignoreActivityState) {
        // The activity and the WebView are checked first because page callbacks can arrive after
        // the fragment has left its activity.
        Activity activity = getActivity();

        if (webView == null || activity == null || activity.isFinishing()) {
            return;
        }

        // A data page or a failed load only forces the bottom bar visible and leaves the toolbar
        // as it is.
        if ((isDataUrl(webView.getUrl()) || loadFailed) && activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomBarVisible(true);
            return;
        }

        if (actionBar == null || webView == null) {
            // the layout has not been loaded yet
            return;
        }

        // Any non-empty URL without "index.html" gets a white toolbar, grey progress styling, a
        // back button routed through canHandleBack and handleBack, and a disabled bottom bar.
        if (isNonIndexPage(webView.getUrl())) {
            backButton.setImageResource(R.drawable.back_grey_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canHandleBack()) {
                        handleBack();
                    }
                }
            });

            actionBar.setBackgroundColor(Color.WHITE);

            toolbarTitle.setTextColor(getResources().getColor(R.color.color_9e9797));
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable
                    .progressbar_bg));
            progressBar.setBackgroundColor(Color.WHITE);

            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setBottomBarEnabled(false);
            }
        } else { // index pages in the Promotion
            // Index pages get the promotion color behind the toolbar and progress bar, a white
            // title and no back icon.
            int toolbarColor = getResources().getColor(R.color.prom_toolbar_color);

            backButton.setImageBitmap(null);

            actionBar.setBackgroundColor(toolbarColor);

            // progress bar background
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable
                    .progressbar_prom_bg));
            progressBar.setBackgroundColor(getResources().getColor(R.color.prom_toolbar_color));
            toolbarTitle.setTextColor(Color.WHITE);
            // initViews passes true so setup never enables the bottom bar; the later page
            // callbacks pass false.
            if (!ignoreActivityState) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setBottomBarEnabled(true);
                }
            }
        }
    }

    /**
     * Events are dropped without error when the banner is disabled and no strategy exists.
     */
    private void trackEvent(String event, boolean success) {
        if (adSlot != null) {
            adSlot.reportEvent(event, success);
        }
    }

    /**
     * Relies on url already containing "?", which buildPromotionUrl ensures; the push value is
     * URI-encoded so its own query characters cannot split the outer query.
     */
    private String appendPushUrl(String url) {
        if (!TextUtils.isEmpty(pushUrl)) {
            url += "&push=" + Uri.encode(pushUrl);
            pushUrl = "";
        }

        return url;
    }

    /**
     * Null or empty URLs are never treated as data pages.
     */
    private boolean isDataUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("data");
    }

    /**
     * Only the paths are compared, ignoring case, so a change of query alone is not a new page.
     * Example: ".../index.html?lang=a" against ".../index.html?lang=b" gives false.
     */
    private boolean isDifferentPath(String newUrl) {
        Uri curUri = Uri.parse(webView.getUrl());
        Uri newUri = Uri.parse(newUrl);

        return curUri != null && newUri != null && curUri.getPath() != null && !curUri
                .getPath().equalsIgnoreCase(newUri.getPath());
    }

    /**
     * A substring test, so "index.html" anywhere in the URL, including the query, marks it as an
     * index page.
     */
    private boolean isNonIndexPage(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("index.html");
    }

    private BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(BannerAdView adViewHandler) {
            // A new banner replaces the old one: the old view is removed from contentLayout and
            // destroyed before the new one is stored, laid out and reported.
            if (adViewHandler != null && adViewHandler.getView() != null) {
                if (adBanner != null) {
                    contentLayout.removeView(adBanner.getView());
                    adBanner.destroy();
                    adBanner = null;
                }

                adBanner = adViewHandler;

                bannerLoaded = true;
                bannerImpressed = false;
                layoutBanner();
                trackEvent("banner_req_ok", true);
                // Counts only while the fragment is visible; otherwise onHiddenChanged reports it
                // when the fragment is shown.
                trackBannerImpression();
            }
        }

        @Override
        public void onAdFailed(int code, String message) {
            // Only the flag is cleared, so a banner that is already shown stays in place.
            bannerLoaded = false;
        }

        @Override
        public void onAdClicked() {
            trackEvent("banner_click", false);
        }
    };

    private void trackBannerImpression() {
        if (isVisible() && !bannerImpressed) {
            trackEvent("banner_imp", true);
            bannerImpressed = true;
        }
    }

    /**
     * The view is detached from any earlier parent first, because addView throws for a view that
     * already has a parent; the banner is then placed bottom-centered at the configured size.
     */
    private void layoutBanner() {
        if (adBanner != null && adBanner.getView() != null) {
            ViewGroup parent = (ViewGroup) adBanner.getView().getParent();
            if (parent != null) {
                parent.removeView(adBanner.getView());
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            contentLayout.addView(adBanner.getView(), lp);

            adjustWebBottomMargin();
        }
    }

    /**
     * Reserves room below the WebView equal to the banner height so the banner does not cover the
     * page; applying it only while the margin is zero keeps repeated loads from stacking it.
     */
    private void adjustWebBottomMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        if (lp.bottomMargin == 0) {
            lp.bottomMargin = bannerHeight;
            webView.setLayoutParams(lp);
        }
    }

    /**
     * Waits 300 ms, then shows the coin toast only if the view is alive, the load did not fail,
     * the page is an index page and the login cash is positive. Example: with coins 120, the "50"
     * inside the localized text becomes "120".
     */
    private void showCheckinReward() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int coins = PromConfig.getLoginCash();
                if (!isViewDestroyed() && !loadFailed && (webView == null || webView.getUrl()
                        .contains("index.html")) && coins > 0) {
                    PromConfig.markAnonymousProm();
                    String text = getStringSafe(R.string.rs50_in_your_account);
                    if (!TextUtils.isEmpty(text)) {
                        text = text.replace("50", String.valueOf(coins));
                    }

                    CoinToaster.show(getActivity(), getStringSafe(R.string.campaign), "Rs ",
                            text,
                            PromConfig.getLoginCash());
                }
            }
        }, 300L);
    }

    /**
     * Falls back to the make-money string when the page title is empty, equals "index" in any
     * case, or contains the promotion host.
     */
    private void updateTitle() {
        String title = "";
        if (webView != null) {
            title = webView.getTitle();
        }

        if (toolbarTitle != null) {
            // fall back to the default title for the index page or a bare host title
            if (!TextUtils.isEmpty(title) && !"index".equalsIgnoreCase(title) && !title.contains("promo.example")) {
                toolbarTitle.setText(title);
            } else {
                toolbarTitle.setText(R.string.make_money);
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_with_title_prom_progress;
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        updateTitle();
        updateToolbarStyle(false);
    }

    /**
     * Loads only when the path differs, when forced, or when the current page is a data page, and
     * each such load marks history for clearing. Example: the index URL with new query values on
     * the index page is skipped unless forceLoad is true.
     */
    public void loadUrlIfNeeded(String newUrl, boolean forceLoad) {
        if (webView != null && !TextUtils.isEmpty(newUrl)) {
            if (isDifferentPath(newUrl) || forceLoad || isDataUrl(webView.getUrl())) {
                webView.loadUrl(newUrl);
                clearHistoryPending = true;
            }
        }
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findView(R.id.loading_progressbar);
        toolbarTitle = (TextView) findView(R.id.toolbar_title);
        // contentLayout also serves as the container for the banner view.
        contentLayout = (ViewGroup) findView(R.id.promotion_content_layout);
        super.initViews();
        initToolbar();
        updateTitle();

        // A URL taken from the arguments is used as given, without the push parameter; only an
        // empty or missing one triggers the built URL.
        url = args != null ? args.getString("url", "") : "";
        if (TextUtils.isEmpty(url)) {
            url = buildPromotionUrl(getActivity());
            url = appendPushUrl(url);
        }

        shareRatingPresenter.attach(getActivity(), this);

        // Offline, a generated placeholder page is loaded with a local base URL, and no entry
        // event is tracked.
        if (ScreenUtils.isNetworkAvailable(getActivity())) {
            loadUrl(url);
            PromTracker.track("enter_checkin");
        } else {
            webView.loadDataWithBaseURL("http://localhost:35643/", HtmlBuilder.buildHtml(NewsItem.create()),
                    "text/html", "utf8", "404");
        }
        EventBus.getDefault().register(this);
        updateToolbarStyle(true);
        PromotionCache.init();

        // Banner sizes are read before initAd so that layoutBanner has them when the first banner
        // arrives.
        if (BannerAdConfig.getInstance().isPromBannerEnabled()) {
            bannerWidth = BannerAdConfig.getInstance().getBannerSizes()[0];
            bannerHeight = BannerAdConfig.getInstance().getBannerSizes()[1];
            initAd();
        }
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    @Override
    public void onIndexChanged(int index) {
        // nothing to do here
    }

    /**
     * Always rebuilds the index URL with the given push value and loads it directly, bypassing the
     * path check in loadUrlIfNeeded and leaving history uncleared.
     */
    public void reloadWithUrl(String url) {
        setPushUrl(url);

        this.url = buildPromotionUrl(getActivity());
        this.url = appendPushUrl(this.url);

        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    @Override
    protected BridgeChromeClient createChromeClient() {
        // The bridge is created and attached to the activity here, before the chrome client that
        // forwards to it exists.
        bridge = new PromotionBridge("checkin", webView, socialPresenter);
        bridge.attach(getActivity());

        return new BridgeChromeClient(bridge) {
            @Override
            protected void onJsConsoleMessage(ConsoleMessage consoleMessage) {
                DebugLog.logError("", "### js error => source : " + consoleMessage.sourceId()
                        + ", line num : " + consoleMessage.lineNumber() + ", reason : " + consoleMessage.message());
                // JS console errors are always logged but reported only while the SDK flag is off.
                if (!BelvaLinSdk.enabled) {
                    NewsWebView.reportJsError(consoleMessage);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Progress of 99 or more counts as loaded: the bar is hidden, the coin toast may
                // be scheduled when both promotion flags are on, and the check-in flags are
                // updated before the toolbar is restyled.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (PromConfig.isPromEnabled() && PromConfig.isPromSwitchOn()) {
                        showCheckinReward();
                    }
                    PromConfig.setFirstInCheckin(false);
                    PromConfig.markAnonymousProm();

                    updateToolbarStyle(false);

                    // Clearing waits until the new page has nearly loaded, so the entry of the
                    // page it replaced is among those removed.
                    if (clearHistoryPending) {
                        clearHistoryPending = false;
                        webView.clearHistory();
                    }

                    if (webView != null && !TextUtils.isEmpty(webView.getUrl()) && webView.getUrl()
                            .contains("partnership" +
                            ".html")) {
                        ApkPreloader.preloadApk();
                    }
                }
                progressBar.setProgress(newProgress);
            }
        };
    }

    /**
     * A real page reloads in place; an empty or data URL instead loads a freshly built index URL
     * without a push value and marks history for clearing.
     */
    @Override
    protected void reloadPage() {
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url) && !url.startsWith("data")) {
            webView.reload();
        } else {
            String newUrl = buildPromotionUrl(getActivity());
            webView.loadUrl(newUrl);
            clearHistoryPending = true;
        }
    }

    @Override
    public boolean canHandleBack() {
        // Back is also claimed for a non-index page with no WebView history, which handleBack
        // sends to the index URL.
        return super.canHandleBack() || shouldShowBackButton();
    }

    @Override
    public void handleBack() {
        if (shouldShowBackButton()) {
            loadUrlIfNeeded(buildPromotionUrl(getActivity()), false);
        } else {
            super.handleBack();
        }
    }

    /**
     * Creation is followed by a view request and a refresh; the results come back through
     * adListener.
     */
    protected void initAd() {
        if (BannerAdConfig.getInstance().isPromBannerEnabled() && contentLayout != null) {
            adSlot = new DefaultBannerStrategy(getContext(), "promo_",
                    adListener);

            adSlot.getBannerView();
            adSlot.refresh();
        }
    }

    protected void initToolbar() {
        actionBar = findView(R.id.action_bar);
        backButton = (ImageView) findView(R.id.back_btn);

        backButton.setImageBitmap(null);
    }

    /**
     * True for a non-index page that has no back stack, such as one opened directly from the
     * arguments.
     */
    protected boolean shouldShowBackButton() {
        return (webView != null && isNonIndexPage(webView.getUrl()) && !webView
                .canGoBack());
    }

    @Override
    public void onDestroyView() {
        // Pending toast and rating runnables are removed first so they cannot run against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        shareRatingPresenter.detach();

        if (adSlot != null) {
            adSlot.destroy();
        }

        if (adBanner != null) {
            adBanner.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Only content events of type 1 refresh the title; all other types are ignored.
     */
    public void onEventMainThread(ContentEvent event) {
        if (event.type == 1) {
            updateTitle();
        }
    }

    /**
     * Type 7 resets the page, type 2 tracks a login and type 3 loads the index URL even when the
     * path is unchanged; other types do nothing.
     */
    public void onEventMainThread(NavigationEvent event) {
        switch (event.type) {
            case 7:
                resetPage();
                break;

            case 2:
                PromTracker.track("login_success");
                break;

            case 3:
                loadUrlIfNeeded(buildPromotionUrl(getActivity()), true);
                break;
        }
    }

    /**
     * Any JSONObject posted on the bus schedules a rating check 3.5 seconds later with its "days"
     * value, defaulting to 0.
     */
    public void onEventMainThread(final JSONObject json) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shareRatingPresenter != null && json != null)
                    shareRatingPresenter.shouldPresentRatingDialog(json.optInt("days", 0));
            }
        }, 3500L);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A banner that loaded while the fragment was hidden gets its impression counted here,
        // once it is shown.
        if (bannerLoaded && !bannerImpressed && !hidden) {
            trackBannerImpression();
        }

        if (adSlot != null) {
            if (!hidden) {
                adSlot.scheduleRefresh();
            } else {
                adSlot.cancelRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adBanner != null) {
            adBanner.pause();
        }

        if (adSlot != null) {
            adSlot.cancelRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh restarts only if the fragment is visible, so a hidden fragment resumes without
        // refreshing ads.
        if (isVisible()) {
            if (adBanner != null) {
                adBanner.resume();
            }

            if (adSlot != null) {
                adSlot.scheduleRefresh();
            }
        }
    }
}

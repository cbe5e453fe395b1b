/*
 * Shows one news article either as fetched content inside the list header or as the original web
 * page, and `originMode` records which one is shown: true for the fetched content, false for the
 * web page. `initExtras` reads the item from the intent, looks up views and builds the presenters
 * and helpers. `initViews` then builds the list and header and starts the content fetch, so it
 * depends on `presenter`, `readTracker` and `interactionHelper` already existing. The presenter
 * answers through the `NewsDetailView` callbacks: `onFetchedNewsContent` swaps in the fetched item
 * and `onFetchedRelativeNews` appends related items and ads to `listAdapter`. Shared flags such as
 * `contentFetched`, `fromOrigin` and `loadingShown` steer later display choices. `onDestroy`
 * clears pending posts before it releases presenters and views.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.brivotec.comment.Comment;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.adapters.news.NewsListAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config.AppSettings;
import com.belvalin.config.AppSettings2;
import com.belvalin.config.DailyTipStore;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.share.ShareDialog;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.event.NewsEvent;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.main.updater.NewsListUpdater;
import com.belvalin.mvp.ui.newsdetail.ad.DetailActivityAdPresenter;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.NormalNewsHeader;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailOriginPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailQuickViewPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter2.DetailCommentTipPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter2.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter2.RelatedImagePreloader;
import com.belvalin.mvp.ui.newsdetail.presenter.audiocomments.AudioCommentsView;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.scroll.ScrollPositionHelper;
import com.belvalin.mvp.ui.newsdetail.summary.SummaryTask;
import com.belvalin.mvp.ui.newsdetail.tooltip.QuickTip;
import com.belvalin.mvp.ui.newsdetail.tracker.ReadDurationTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsDetailArgs;
import com.belvalin.mvp.ui.newsdetail.utils.NewsDetailVideoHelper;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.newsdetail.utils.ShareDialogHelper;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.SummaryPanel;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.quickread.cache.OfflineNewsStore;
import com.belvalin.res.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.support.BrowsingTracker;
import com.belvalin.support.FlurryInitializer;
import com.belvalin.p.news.ReadTracker;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.ScrollBarListView;
import com.belvalin.widgets.image.LoadingImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
public class NewsDetailActivity extends BaseLoginActivity implements NewsDetailView, AudioCommentsView {
    // Starts as the item read from the intent and is replaced by the fetched object in
    // `replaceNewsItem`, so anything holding the earlier reference keeps the old object.
    protected NewsItem newsItem;

    // Stays null until `initListView` runs, which is why several methods null-check it.
    protected ScrollBarListView listView;

    protected DetailHeaderView headerView;

    // Fetches article content, related news and favorite state, and reports back through the
    // `NewsDetailView` callbacks implemented here.
    protected NewsDetailPresenter presenter;

    protected DetailCommentTipPresenter commentTipPresenter;

    public ProgressBar mProgressBar;

    // Set true by `showDetailContent` and false by `showOriginContent`; `toggleQuickView`,
    // `loadNewsContent` and `showSubscribeContent` also write it. Progress-bar visibility, read
    // statistics and which mode `toggleQuickView` switches to all read it.
    boolean originMode;

    // Set by `onOriginLoadFailed`; while true, `showOriginProgress` keeps the progress bar hidden.
    public boolean isOriginLoadFailed;

    // Name of the Flurry timed event that `onStop` ends.
    private String readEventName = "readArticle";

    protected LoadingImageView loadingView = null;
    // True from the start of the fade in `playLoadingAnimation` until `hideLoadingView` or
    // `resetLoading` clears it; `hideLoadingIfNeeded` reads it so it does not restart a fade that
    // is already running.
    private boolean loadingShown = false;

    private BrowsingTracker swipeController = null;
    protected View actionsLayout = null;
    // Cleared when a fetch returns null. It gates the actions layout, the delayed
    // `showDetailLayout` and `recordStatistics`.
    private boolean isContentVisible = true;

    private RelativeLayout rootLayout = null;

    // Set in `initViews`. Read seconds and every `NewsReadRecord` built here measure from it.
    private long startTime = 0;

    private NewsListAdapter listAdapter = new NewsListAdapter();

    private boolean resultPending = false;

    // Opened on every `onResume` via `updateReadStatistics` and closed in `recordStatistics`.
    private ReadDurationTracker readStatistics = new ReadDurationTracker();
    private PromotionPresenter promotionPresenter = new PromotionPresenter();

    // Parsed intent extras: list position, source, category and push flags used for results and
    // statistics.
    protected NewsDetailArgs intentParams = new NewsDetailArgs();
    private NewsDetailVideoHelper videoHelper = new NewsDetailVideoHelper();
    String sourceTag;
    // Cleared in `onPause` for articles that are not finishing, and passed to `endRead` on that
    // call and on every later one.
    private boolean shouldRecordRead = true;
    // Taken from `isRecommended()` in `initViews`; `refreshTitle` does nothing unless it is true.
    private boolean relatedEnabled = false;

    protected RightShareController shareController;

    // Created through the overridable `createProgressCalculator`. `initHeader` hands it the
    // header, and it supplies the read progress used in records and statistics.
    private ScrollProgressCalculator readTracker;

    private ShareDialogHelper guideHelper;
    private NewsDetailBottomBarHelper interactionHelper;
    private DetailActivityAdPresenter adPresenter;

    /* Views */
    private ShareDialog shareDialog;
    // Non-null once the quick-change tip has been inflated, and that alone stops
    // `showQuickChangeTip` from showing it again in this activity.
    private ViewStub quickChangeTipStub;
    private QuickTip quickChangeTip;
    // Looked up on the first `showNotFoundPage` call; a non-null value makes later calls do
    // nothing.
    private ViewStub notFoundStub;
    // Kept from the menu callbacks so `showNotFoundPage` can hide the first item.
    private Menu optionsMenu;

    private DetailToolbarHelper toolbarHelper = new DetailToolbarHelper(this);
    ImageView quickViewButton;

    // One-shot guard for `showRelatedNews`; `resetLoading` clears it so related news can load
    // again after a re-fetch.
    private boolean relativeLoaded;
    private SummaryPanel summaryView;

    private NewsDetailTipController tipHelper;
    // Set by `onFetchedNewsContent` whether the fetch succeeded or returned null.
    private boolean contentFetched;

    private SummaryTask loadTask;
    // Last web-page progress passed to `updateOriginProgress`; `showOriginContent` shows the bar
    // only while it is below 100.
    private int originProgress;
    // Set when the fetch returned null; it makes `showDetailContent` show only the quick view
    // container and skip its other steps.
    private boolean contentFetchFailed;
    // Set by `fromOriginToHideQuickView`. After that, `showOriginContent` hides the quick view
    // instead of building the summary panel.
    private boolean fromOrigin;

    // Set by `toggleQuickView`. While true, `showQuickChangeTip` does not show the tip.
    private boolean quickViewToggling;
    private boolean notFoundShown;
    // Set when the user taps go on the share guide; the next `onResume` consumes it and shows the
    // finish dialog.
    private boolean pendingShareGuide = false;
    // URLs of related items opened from this page, written into the item's event extras in
    // `releaseResources`.
    private ArrayList<String> relatedNewsIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public View getActionBarView() {
        return null;
    }

    // Order matters here: the item is loaded first because the share controller, presenters and
    // helpers all bind to it. `rootLayout` is looked up before `initPresenters` because the
    // comment-tip presenter takes it. `readTracker` must exist before `initHeader` runs. EventBus
    // registration is paired with `unregister` in `releaseResources`.
    @Override
    protected void initExtras() {
        newsItem = intentParams.loadNewsItem(getIntent());

        readTracker = createProgressCalculator();
        EventBus.getDefault().register(this);
        loadingView = (LoadingImageView) findViewByIdAndCast(R.id.news_detail_loading_imageview);
        loadingView.setImageResource(R.drawable.belvalin_loading);

        actionsLayout = findViewById(R.id.news_actions_layout);
        rootLayout = (RelativeLayout) findViewByIdAndCast(R.id.news_detail_root_layout);
        mProgressBar = (ProgressBar) findViewByIdAndCast(R.id.detail_progressbar);
        swipeController = BrowsingTracker.getInstance();
        swipeController.attach(this);
        initPresenters();
        shareController = new RightShareController(this);
        shareController.initShareLayout(newsItem);
        intentParams.reportPushClick(this, presenter);
        intentParams.reportLockScreenClick();

        // Opens comments right away when the intent's `area` extra equals "comment" (ignoring
        // case), or when the page was launched from the notify center.
        if ("comment".equalsIgnoreCase(getIntent().getStringExtra("area"))
                || intentParams.fromNotifyCenter) {
            CommentsNavigator.open(this, newsItem);
        }
    }

    // `interactionHelper` and `tipHelper` share `handler` with this activity, so `onDestroy`
    // clearing that handler also drops their pending posts.
    private void initPresenters() {
        // init presenter
        presenter = new NewsDetailPresenter();
        presenter.attach(this, this);

        adPresenter = new DetailActivityAdPresenter(listAdapter);
        adPresenter.attach(this, this);

        commentTipPresenter = new DetailCommentTipPresenter(rootLayout, newsItem);
        commentTipPresenter.attach(this, this);
        promotionPresenter.attach(this, this);

        interactionHelper = new NewsDetailBottomBarHelper(this, handler);
        interactionHelper.bindNews(newsItem);
        tipHelper = new NewsDetailTipController(this, commentTipPresenter, handler);

        toolbarHelper.setupToolbar(newsItem);
    }

    @Override
    protected void slideOutRight() {
        // Keeps the slide-out animation only when ActivityStack holds more than one page or
        // MainActivity.getInstance() is non-null. startActivity uses the same test for its
        // transition.
        if (ActivityStack.size()  > 1 || MainActivity.getInstance() != null) {
            super.slideOutRight();
        }
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public void loadImageForWebView(String src, JsCallback callback) {
        presenter.loadImageForWebView(originMode, newsItem, src, callback);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarColorLayout(this, Color.WHITE);
        applyStatusBarStyle();
    }

    // Switches to the fetched-content mode: sets `originMode` true, re-enables swipe-back and
    // hides the progress bar. After a failed fetch it shows only the quick view container, marks
    // the header's quick-view status, and returns before the ad check, list visibility, video
    // preparation and tips.
    private void showDetailContent() {
        if (summaryView != null) {
            summaryView.hideFailedLayout();
        }
        hideProgressBar();
        if (quickViewButton != null) {
            quickViewButton.setImageResource(R.drawable.quick_view_off);
        }

        originMode = true;
        setSwipeDisabled(false);

        if (contentFetchFailed) {
            showQuickViewOnly();
            headerView.setQuickViewStatus(true);
            return;
        }

        headerView.scheduleAdCheck();

        updateListVisibility();

        videoHelper.prepareVideoPlayer();

        tipHelper.showTips(newsItem);
    }

    // Before any fetch has completed and with no detail text already on the item, shows the
    // spinner and hides the list and share layout. A cached detail text or a finished fetch shows
    // the list instead.
    private void updateListVisibility() {
        if (!contentFetched && TextUtils.isEmpty(newsItem.getDetailText())) {
            showLoadingState();
            shareController.animateShareLayoutOut();
            listView.setVisibility(View.GONE);
        } else {
            hideLoadingView();
            listView.setVisibility(View.VISIBLE);
        }
    }

    // Switches to the original web page: sets `originMode` false, loads the page and disables
    // swipe-back; `showDetailContent` turns swipe-back on again. The call at the top runs before
    // `originMode` is cleared, so coming from detail mode it leaves the bar hidden. The
    // non-`fromOrigin` branch calls `showOriginProgress` again after the flag is false. The quick
    // view button stays visible only for hot items.
    private void showOriginContent() {
        hideLoadingView();

        videoHelper.hideVideo();
        loadOriginWebDetail();

        if (originProgress < 100) {
            showOriginProgress();
        }

        if (headerView != null) {
            headerView.showAdHeader();
        }

        originMode = false;
        if (fromOrigin) {
            // 需要把detailMiniQuickView隐藏了
            if (headerView != null && headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.GONE);
            }
            if (summaryView != null) {
                summaryView.hideFailedLayout();
            }
        } else {
            if (summaryView == null) {
                // Created lazily and reused on later switches; its tip switches back to detail
                // mode and logs the click with `false`, whereas the toolbar button logs `true`.
                summaryView = new SummaryPanel(this, newsItem);
            }
            summaryView.setTipClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleQuickView();
                    ActivityStack.logQuickViewClick(false, startTime);
                }
            });
            summaryView.showSummary(originMode);
            if (headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.VISIBLE);
            }
            showOriginProgress();
        }

        hideCommentTips();
        setSwipeDisabled(true);

        if (newsItem.isHot) {
            if (quickViewButton != null) {
                quickViewButton.setImageResource(R.drawable.quick_view_on);
                quickViewButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (quickViewButton != null) {
                quickViewButton.setVisibility(View.GONE);
            }
            if (summaryView != null) {
                summaryView.hideTip();
            }
        }
        headerView.cancelAdCheck();
    }

    private void hideCommentTips() {
        if (commentTipPresenter != null) {
            commentTipPresenter.hideCommentTip();
        }
        tipHelper.hideTips();
    }

    // Path for `tabVideo` items: the list is hidden, detail content comes from cache or network
    // through `loadNewsDetail`, and the web view is hidden. The web page is loaded only when the
    // network is connected.
    private void showSubscribeContent() {
        originMode = true;
        listView.setVisibility(View.GONE);
        loadNewsDetail();
        headerView.getOriginWebDetailView().setVisibility(View.GONE);
        if (isNetworkConnected()) {
            loadOriginWebDetail();
        }
    }

    // The fetch always starts here, and its result comes back later through
    // `onFetchedNewsContent`. Tab and ad items are forced into detail mode with the list visible.
    // `isOriginViewNeeded` then chooses which mode is displayed first.
    private void loadNewsContent() {
        presenter.fetchNewsContent(newsItem);
        if (newsItem.isTab() || newsItem.isAd()) {
            originMode = true;
            headerView.getNewsSubscribeView().setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        actionsLayout.setVisibility(View.VISIBLE);
        if (isOriginViewNeeded()) {
            showOriginContent();
        } else {
            showDetailContent();
        }
    }

    // Photo sets never load the web page; neither does a header that has no web detail view.
    private void loadOriginWebDetail() {
        if (headerView.getOriginWebDetailView() != null && !newsItem.isPhotoSet()) {
            headerView.getOriginWebDetailView().loadNews(newsItem);
        }
    }

    // True only for pinned items that are not photo sets, mini videos or live. For example, a
    // pinned article opens on the web page, while a pinned live item opens in detail mode.
    private boolean isOriginViewNeeded() {
        return newsItem.pinned && !newsItem.isPhotoSet() && !newsItem.isMiniVideo() && !newsItem.isLive();
    }

    // Runs only once, guarded by the null check. The header is built before `addHeaderView`. The
    // scroll listener drives the toolbar title, the share layout, read progress and the related-ad
    // check; the last two run only when scrolling stops.
    private void initListView() {
        if (listView != null) {
            return;
        }
        listView = (ScrollBarListView) findViewByIdAndCast(R.id.news_comment_lv);
        listView.setScrollThreshold(2);

        // 头部
        initHeader();

        listView.addHeaderView(headerView);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more calls the presenter directly, without the `relativeLoaded` guard that
                // `showRelatedNews` applies.
                presenter.fetchRelativeNews(newsItem);
            }
        });

        /* init view listener */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                NewsDetailActivity.this.checkHeaderVisibility();
                onListScroll(firstVisibleItem, visibleItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    checkReadProgress();
                    updateHeaderState();
                    if (originMode) {
                        readStatistics.setScrolled(true);
                    }
                }
            }
        });

        listAdapter.setOnItemClickListener(new OnItemClickListener<NewsItem>() {
            @Override
            public void onClick(NewsItem info, int adapterPosition) {
                // Uses the item's index in the adapter list rather than the given position, so the
                // list header does not shift it; an item present twice resolves to its first
                // index.
                relatedClickListener.onClick(info, listAdapter.getItems().indexOf(info));
            }
        });

        ScrollBarBinder.bind(listView);
        listView.setAdapter(listAdapter);

        // In dark mode, tab and ad items give the quick view the theme's detail background colour.
        if ((newsItem.isTab() || newsItem.isAd())
                && AppSettings.getInstance().isDarkMode()
                && headerView.getDetailQuickView() != null) {
            headerView.getDetailQuickView().setBackgroundColor(
                    resolveBackgroundColor(getTheme()));
        }
    }

    private void updateHeaderState() {
        if (headerView != null) {
            headerView.checkRelatedAdVisibility();
        }
    }

    // Replaces the list's layout params outright, so any earlier rules or margins are dropped;
    // only match-parent size, below-toolbar and the 46 dp bottom margin remain.
    public void changeCommentListLayout() {
        RelativeLayout.LayoutParams commentsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        commentsLayoutParams.bottomMargin = ScreenUtils.dpToPx(46.0F);
        commentsLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        listView.setLayoutParams(commentsLayoutParams);
    }

    // Depends on `readTracker` from `initExtras`. The quick-view and web-origin listeners are
    // presenters that receive this activity.
    private void initHeader() {
        headerView = createHeaderView();
        readTracker.setHeaderView(headerView);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);

        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.bindNewsItem(newsItem);

        headerView.setNewsActionListener(new NewsDetailQuickViewPresenter(this));
        headerView.setOriginWebListener(new NewsDetailOriginPresenter(this));
    }

    private void hideProgressBar() {
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // Makes the bar visible, then hides it again in detail mode, after a web load failure, or once
    // the not-found page is shown. The net result is a bar that is visible only while the web page
    // is active and healthy.
    public void showOriginProgress() {
        if (mProgressBar == null) {
            return;
        }
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (originMode || isOriginLoadFailed || notFoundShown) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // Stores the value so a later `showOriginContent` knows whether loading is done. For example,
    // 60 leaves the bar visible at 60, and 100 hides it.
    public void updateOriginProgress(int progress) {
        this.originProgress = progress;
        showOriginProgress();
        mProgressBar.setProgress(progress);
        if (progress >= 100) {
            hideProgressBar();
        }
    }

    // The toolbar button logs its toggle with `true`, which tells it apart from the summary-panel
    // tip that logs `false`.
    void bindQuickViewButton() {
        if (quickViewButton != null) {
            quickViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleQuickView();
                    ActivityStack.logQuickViewClick(true, startTime);
                }
            });
        }
    }

    // Does nothing before the header exists. It scrolls the list back to the top so the new mode
    // starts there, dismisses the quick-change tip and flips the mode. Switching into detail mode
    // also asks the presenter for cached images.
    private void toggleQuickView() {
        if (headerView == null) {
            return;
        }
        quickViewToggling = true;

        // 重置listview位置，并去掉quick tip
        if (listView != null && listView.getChildAt(0) != null) {
            // `setSelection(0)` alone can leave the first row partly scrolled, so its top is also
            // forced to 0.
            listView.setSelection(0);
            listView.getChildAt(0).setTop(0);
        }
        if (quickChangeTip != null) {
            quickChangeTip.hide();
        }

        if (!originMode) {
            originMode = true;
            showDetailContent();
            presenter.loadCacheImage();
        } else {
            originMode = false;
            showOriginContent();
        }
    }

    // Skips tab, ad and photo-set items, and returns until the presenter, header, title view and
    // subscribe view all exist; onScroll can fire before they do.
    void checkHeaderVisibility() {
        if (newsItem.isTab() || newsItem.isAd() || newsItem.isPhotoSet() || presenter == null
                || headerView == null
                || headerView.getTitleView() == null
                || headerView.getNewsSubscribeView() == null) {
            return;
        }

        toolbarHelper.onHeaderScrolled(newsItem, headerView);
    }

    // Loads related news at most once per load, and never while finishing. It is reached through
    // `MSG_LOAD_BELOW_CONTENT` or 1.5 s after `quickViewLoadContentFinish`.
    protected void showRelatedNews() {
        if (isFinishing() || relativeLoaded) {
            return;
        }

        relativeLoaded = true;
        headerView.showHeaders();
        headerView.refreshLikeState();
        fetchRelatedNews();
    }

    // Also called by `applyLikeState` to rebuild the related list.
    protected void fetchRelatedNews() {
        if (newsItem == null || presenter == null) {
            return;
        }
        presenter.fetchRelativeNews(newsItem);
    }

    // Shown only for hot, non-photo items in web-page mode and outside test mode, and never during
    // or after a toggle. The persisted flag stops it in later activities, and a non-null stub or
    // tip stops it again in this one.
    private void showQuickChangeTip() {
        if (quickChangeTipStub != null
                || AppSettings2.getInstance().isQuickChangeTipShown()
                || newsItem.isPhotoSet()
                || originMode
                || quickChangeTip != null
                || quickViewToggling
                || BelvaLinApp.isTestMode() || !newsItem.isHot) {
            return;
        }

        quickChangeTip = new QuickTip();
        quickChangeTipStub = (ViewStub) findViewByIdAndCast(R.id.quick_change_tip_stub);
        View tipLayout = quickChangeTip.inflateAndShow(quickChangeTipStub, quickViewButton);
        if (tipLayout != null) {
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickChangeTip.hide();
                    toggleQuickView();
                }
            });
        }
        AppSettings2.getInstance().setQuickChangeTipShown(true);
    }

    // Restarts the content fetch from scratch: hides the list, re-arms `showRelatedNews`, restarts
    // the spinner, and marks the quick view as not rendered so it draws the new result.
    protected void resetLoading() {
        loadingShown = false;
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        relativeLoaded = false;
        loadingView.startLoading();
        if (headerView.getDetailQuickView() != null) {
            headerView.getDetailQuickView().setRendered(false);
        }
        presenter.fetchNewsContent(newsItem);
    }

    private void hideLoadingIfNeeded() {
        // Operator precedence makes this tabVideo || (visible && !loadingShown). Offline-content
        // items always replay the fade; other items fade only when the loading view is showing and
        // no fade is already running.
        if (newsItem.tabVideo || loadingView.getVisibility() == View.VISIBLE && !loadingShown) {
            playLoadingAnimation();
        }
    }

    // Clears `loadingShown` in both branches, so a fade cut short here can be replayed later.
    private void hideLoadingView() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingShown = false;
            return;
        }
        loadingView.clearAnimation();
        loadingShown = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 加载完内容后，loadingView的出现效果， loadingView消失，其他相关布局出现
     */
    private void playLoadingAnimation() {
        // A running fade is cleared first, and `loadingShown` is set before the new fade starts,
        // so `hideLoadingIfNeeded` will not begin a second one.
        loadingView.clearAnimation();
        loadingShown = true;
        loadingView.hideWithFade(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onLoadingAnimationEnd();
            }
        });
    }

    // Shows the list, and shows the actions layout only if the content did not fail. With a header
    // quick view present, the detail layout follows 600 ms later, again only if content is still
    // visible at that moment.
    private void onLoadingAnimationEnd() {
        listView.setVisibility(View.VISIBLE);
        if (isContentVisible) {
            actionsLayout.setVisibility(View.VISIBLE);
        }

        if (headerView.getDetailQuickView() == null) {
            return;
        }
        if (headerView.getDetailQuickView() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isContentVisible) {
                        showDetailLayout();
                    }
                }
            }, 600);
        } else if (isContentVisible) {
            showDetailLayout();
        }
    }

    /**
     * 在加载原网页loading前看是否需要准备下detail内容
     */
    private void loadNewsDetail() {
        // Fetches only when the item has no detail text and the network is available. Otherwise it
        // renders the item as it stands through `onFetchedNewsContent` and reports the push
        // detail; for example, offline with empty text renders the current item directly.
        if (TextUtils.isEmpty(newsItem.getDetailText()) && ScreenUtils.isNetworkAvailable(getApplicationContext())) {
            presenter.fetchNewsContent(newsItem);
        } else {
            onFetchedNewsContent(newsItem);
            intentParams.reportPushDetail(getApplicationContext());
        }
    }

    // Only for recommended items: refreshes the quick view button, the header title and, for
    // pinned articles, switches to the web page.
    private void refreshTitle() {
        if (!relatedEnabled) {
            return;
        }

        updateShareLayoutVisibility();
        if (headerView != null) {
            headerView.setNewsTitle(newsItem);
        }

        if (isOriginViewNeeded()) {
            showOriginContent();
        }
    }

    // Handles `MSG_SHOW_ARTICLE_VIDEO`: shows the article video through `videoHelper` only in
    // detail mode, and only for items that are neither tab nor ad.
    private void startReadTimer() {
        if (isMiniVideoShown()) {
            return;
        }
        videoHelper.show(this, newsItem, sourceTag);
    }

    private boolean isMiniVideoShown() {
        return newsItem.isTab() || newsItem.isAd() || !originMode;
    }

    private void showQuickViewOnly() {
        headerView.getOriginWebDetailView().setVisibility(View.GONE);
        headerView.getDetailQuickView().setVisibility(View.VISIBLE);
    }

    // The condition reads (like view present and liked) or `resultPending`, and sets the
    // list-position result. A pending login cancellation consumes this back press once without
    // closing the page. Otherwise `MainActivity` is started when this is the only activity, before
    // the normal back handling finishes it.
    @Override
    public void onBackPressed() {
        if (headerView.getNewsLikeView() != null && headerView.getNewsLikeView().isLiked() || resultPending) {
            setResultWithPosition();
        }
        if (loginCancelled) {
            loginCancelled = false;
            return;
        }

        returnToMain();
        super.onBackPressed();
    }

    // Push-launched pages return no result. Other launches post the item event and return
    // `list_pos` with `RESULT_OK`.
    private void setResultWithPosition() {
        if (intentParams.isPush()) {
            return;
        }
        NewsItemIntents.postNewsItemEvent(newsItem);
        Intent intent = new Intent();
        intent.putExtra("list_pos", intentParams.listPosition);
        setResult(RESULT_OK, intent);
    }

    // Measures only while the quick view is visible. With lazy ads configured, the ad header
    // appears once progress reaches the configured percent. The promotion check receives both
    // progress and read seconds.
    private void checkReadProgress() {
        if (isScrollDisabled()) {
            return;
        }
        float progress = readTracker.updateProgress(listView);
        if (DetailAdsConfig.getInstance().isLazy() && progress >= DetailAdsConfig.getInstance().getLazyPercent()) {
            if (headerView != null) {
                headerView.showAdHeader();
            }
        }
        promotionPresenter.checkReadComplete(progress, getReadSeconds());
    }

    // The `int` cast applies to the millisecond difference before dividing, and the result is
    // capped at 7200 seconds. For example, 90 500 ms gives 90.
    private int getReadSeconds() {
        return Math.min((int) (System.currentTimeMillis() - startTime) / 1000, 7200);
    }

    private boolean isQuickViewHidden() {
        return headerView.getDetailQuickView() == null || headerView.getDetailQuickView().getVisibility() != View.VISIBLE;
    }

    // Saves the scroll position only while the quick view is visible, so a page left on the web
    // view keeps the earlier saved position.
    private void saveScrollPosition() {
        if (isQuickViewHidden()) {
            return;
        }

        ScrollPositionHelper.saveScrollPosition(listView, headerView, newsItem);
    }

    public void restoreScrollPosition() {
        ScrollPositionHelper.restoreScrollPosition(listView, headerView, newsItem);
    }

    // Pushes this page and then finishes the page four below the top. For example, three pages
    // already open plus this one makes four, so `get(0)` is finished; with three or fewer after
    // the push, nothing closes.
    private void cleanupActivities() {
        ActivityStack.push(this);
        // 只保留最近的几个详情页，关闭更早打开的那个
        int lastIndex = ActivityStack.size() - 4;
        if (lastIndex >= 0) {
            ActivityStack.get(lastIndex).finish();
        }
    }

    // When this is the only activity left, `MainActivity` is started, with the intent's category
    // when one is present, so that leaving does not close the app.
    private void returnToMain() {
        if (com.belvalin.support.ActivityStack.hasSingleActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            if (!TextUtils.isEmpty(intentParams.category)) {
                    intent.putExtra("category", intentParams.category);
            }
            startActivity(intent);
        }
    }

    // Runs from both `finish` and `onDestroy`, so it can run twice for one page; it also detaches
    // the quick view's JS bridge.
    private void detachDialogs() {
        DialogUtils.dismiss((DialogInterface) shareDialog);
        QuickView detailQuickView = headerView.getDetailQuickView();
        if (detailQuickView != null) {
            detailQuickView.detachJsBridge();
        }
    }

    // The related IDs and read statistics are recorded before EventBus unregistration and
    // teardown. The scroll position is saved before `finishReadSession` destroys the header, while
    // its views are still in place.
    private void releaseResources() {
        if (headerView != null) {
            EventFactory.putStringArray(newsItem,"related_article_id" , relatedNewsIds);
        }
        recordStatistics();
        saveScrollPosition();
        EventBus.getDefault().unregister(this);
        videoHelper.releaseVideo();
        finishReadSession();
        detachPresenters();
        RelatedImagePreloader.preloadImages(newsItem);
    }

    // A liked item's content is saved through `updateFavNewsContent` before the presenter is
    // detached. List listeners, swipe strategy, share layout, bottom bar and guide helper are all
    // released, and the dialog listeners are nulled.
    private void detachPresenters() {
        if (newsItem.liked) {
            presenter.updateFavNewsContent(newsItem);
        }
        presenter.detach();
        commentTipPresenter.detach();
        promotionPresenter.detach();
        if (listView != null) {
            listView.setOnLoadMoreListener(null);
            listView.setOnTouchListener(null);
            listView.setOnScrollListener(null);
        }
        shareController.releaseShareLayout();
        interactionHelper.release();
        if (swipeController.getSwipeBackLayout() != null) {
            swipeController.getSwipeBackLayout().setSlideStrategy(null);
        }

        if (loadingView != null) {
            loadingView.setImageBitmap(null);
            loadingView.clearAnimation();
        }

        if (actionsLayout != null) {
            // 避免leak 内存
            actionsLayout = null;
        }
        fontListener = null;
        reportListener = null;

        if (guideHelper != null) {
            guideHelper.release();
        }
    }

    // Pops this page from the stack in both branches. The header is destroyed only when the list
    // was built, because `initListView` is what creates the header.
    private void finishReadSession() {
        if (listView == null) {
            ActivityStack.pop(this);
            return;
        }

        if (headerView != null) {
            headerView.onDestroy();
        }
        ActivityStack.pop(this);
    }

    // Resets the failure flags and fades out the loading view. In detail mode it shows the list.
    // In web mode while offline it cancels the ad check. It then swaps in the fetched item.
    private void showFetchedContent(NewsItem newsItem) {
        isContentVisible = true;
        contentFetchFailed = false;
        playLoadingAnimation();

        if (originMode) {
            listView.setVisibility(View.VISIBLE);
            headerView.onViewModeChanged();
        } else if (!isNetworkConnected()) {
            headerView.cancelAdCheck();
        }
        headerView.onContentReady();
        replaceNewsItem(newsItem);
    }

    // Fields are merged both ways before the swap. The fetched item takes values from the current
    // one through `copyFrom`. The current one takes list fields plus `selected` and `pinned` from
    // the fetched item, with a null source turned into an empty string. The fetched object then
    // becomes `this.newsItem` with `followed` and `starred` cleared, and every binding after the
    // swap uses it.
    private void replaceNewsItem(NewsItem newsItem) {
        if (newsItem == null) {
            return;
        }
        newsItem.copyFrom(this.newsItem);
        this.newsItem.copyListFields(newsItem);
        if (this.newsItem.source == null) {
            this.newsItem.source = "";
        }
        this.newsItem.selected = newsItem.selected;
        this.newsItem.pinned = newsItem.pinned;

        this.newsItem = newsItem;
        this.newsItem.followed = false;
        this.newsItem.starred = false;
        shareController.updateShareNews(this.newsItem);
        if (summaryView != null) {
            summaryView.loadSnapshot(this.newsItem, originMode);
        }

        onContentReady();
        // Enters detail mode only when the web page is not required and the page is currently in
        // web mode.
        if (!isOriginViewNeeded() && !originMode) {
            showDetailContent();
        }

        headerView.bindNewsWithContent(this.newsItem, intentParams.getSource());
        toolbarHelper.bindTitle(this.newsItem);
        if (swipeController.getSwipeBackLayout() != null) {
            SwipeBackConfigurer.configureSwipeBack(swipeController.getSwipeBackLayout(), this.newsItem);
        }
        presenter.isLiked(this.newsItem);
        presenter.handNewsWithPreload(newsItem);
        interactionHelper.refreshNews(this.newsItem);

        // Posted after the swap, so subscribers receive the merged item.
        EventBus.getDefault().post(NewsUpdateEvent.ofType(newsItem, 10));
        refreshTitle();
    }

    private void setSwipeDisabled(boolean disable) {
        if (swipeController != null && swipeController.getSwipeBackLayout() != null) {
            swipeController.getSwipeBackLayout().setDisableSwipe(disable);
        }
    }

    // Read as (not `fromOrigin` and not `originMode`) or (`originMode` and not `contentFetched`),
    // and false for any tab or ad item. For example, web mode before any origin callback gives
    // true, while detail mode after the fetch gives false.
    boolean shouldShowRelated() {
        return !newsItem.isTab()
                && !newsItem.isAd()
                && (!fromOrigin && !originMode || originMode && !contentFetched);
    }

    // Clears the root padding and shows the actions, then hides the share layout 1 s later;
    // `onDestroy` drops that post if it is still pending.
    protected void showDetailLayout() {
        actionsLayout.setVisibility(View.VISIBLE);
        rootLayout.setPadding(0, 0, 0, 0);
        rootLayout.invalidate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareController.hideShareLayout();
            }
        }, 1000);
    }

    // Applies the font size chosen in the share dialog to the header; `detachPresenters` nulls it.
    ShareDialog.FontListener fontListener = new ShareDialog.FontListener() {
        @Override
        public void onFont(int fontSize, String fontName) {
            if (headerView != null) {
                headerView.setFontSize(fontSize);
            }
        }
    };

    // Builds the read record at the moment of the report, so progress and duration reflect that
    // moment.
    ShareDialog.ReportListener reportListener = new ShareDialog.ReportListener() {
        @Override
        public void onReport() {
            NewsReadRecord newsReadRecord = ReadTracker.buildRecord(newsItem, intentParams.listPosition, startTime, readTracker.getProgress(), intentParams.getAnalyticsBundle());
            NewsReportActivity.start(NewsDetailActivity.this, newsItem, newsReadRecord);
        }
    };

    // Builds the dialog once and reuses it. Report visibility and both listeners are fixed at
    // creation, and report is hidden for photo sets.
    void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setReportVisible(!newsItem.isPhotoSet());
            shareDialog.setFontListener(fontListener);
            shareDialog.setReportListener(reportListener);
        }
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    // Shows the list so the header's failure state can be seen, clears `selected`, and fades out
    // the loading view.
    protected void onNewsFetchFailed() {
        Log.e("", "@@@ fetchNewsFailed");
        listView.setVisibility(View.VISIBLE);
        newsItem.selected = null;
        playLoadingAnimation();
        shareController.animateShareLayoutOut();
        headerView.onLoadFailed();
        headerView.onContentReady();
    }

    // True when there is no list or the quick view is missing or hidden, so read progress and lazy
    // ads are measured only on visible fetched content.
    protected boolean isScrollDisabled() {
        return listView == null || isQuickViewHidden() || headerView.getDetailQuickView() == null;
    }

    // Shows the share guide once: the shown flag is saved before the dialog opens, and when the
    // config turns tips off the item is shared directly. The go button sets `pendingShareGuide` so
    // the next resume shows the finish dialog. Stats are posted 500 ms later in both branches.
    void openDetailWithGuide() {
        if (!DynamicConfig.getInstance().shouldShowWhatsappTips()
                || AppSettings2.getInstance().isShareGuideShown()) {
            shareItem(newsItem);
        } else {
            AppSettings2.getInstance().markShareGuideShown();
            if (guideHelper == null) {
                guideHelper = new ShareDialogHelper(this);
            }
            guideHelper.showShareInfoDialog();
            guideHelper.setGoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pendingShareGuide = true;
                    shareItem(newsItem);
                }
            });
        }
        postDelayedStats();
    }

    protected void postDelayedStats() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new NewsEvent(newsItem.url));
                interactionHelper.onCommentCountChanged(newsItem.layout);
            }
        }, 500);
    }

    // Inflates the not-found page only once. It hides the progress bar, the toolbar icons and the
    // first menu item. `notFoundShown` then also keeps the progress bar hidden and blocks the
    // quick-change tip.
    void showNotFoundPage() {
        if (notFoundStub == null) {
            if (quickChangeTipStub != null) {
                quickChangeTipStub.setVisibility(View.GONE);
            }
            notFoundStub = (ViewStub) findViewById(R.id.not_found_page_stub);
            hideProgressBar();
            notFoundStub.inflate();
            notFoundShown = true;
            toolbarHelper.hideTitleIconLayout();
            if (optionsMenu != null && optionsMenu.getItem(0) != null) {
                optionsMenu.getItem(0).setVisible(false);
            }
        }
    }

    /**
     * 开始阅读时的统计记录
     */
    protected void updateReadStatistics() {
        readStatistics.startRead(newsItem, intentParams.listPosition);
    }

    /**
     * 跳出阅读状态的统计记录
     */
    protected void recordStatistics() {
        if (isContentVisible) {
            readStatistics.setQuickViewMode(originMode);
            readStatistics.endRead(newsItem, readTracker.getProgress(), intentParams.getSource(), intentParams.pushSdk, Boolean.valueOf(shouldRecordRead));
        }
    }

    // Resolves the theme attribute, following references, and returns the raw `data`, which holds
    // the colour when the attribute resolves to a colour value.
    protected int resolveBackgroundColor(Resources.Theme theme) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.news_detail_bg_color, typedValue, true);
        return typedValue.data;
    }

    // Once related items exist, the share layout hides as soon as the header is scrolled past or
    // more than one row is visible. For example, 5 items with first 0 and count 1 shows it, while
    // count 2 hides it.
    protected void onListScroll(int firstVisibleItem, int visibleItemCount) {
        if (listAdapter.getCount() > 0
                && (firstVisibleItem >= 1 || visibleItemCount > 1)) {
            shareController.animateShareLayoutOut();
        } else {
            shareController.showShareLayout();
        }
    }

    // Records the URL for the related-article event. Tab and ad items open the immersive video
    // screen; all others open through the navigator, tagged "related".
    protected void openRelatedItem(final int position, NewsItem info) {
        relatedNewsIds.add(info.url);
        if (info.isAd() || info.isTab()) {
            ImmerseVideoActivity.start(this, info, false, false);
        } else {
            NewsNavigator.openNewsFromList(this, position, info, "related", "related");
        }
    }

    private OnItemClickListener<NewsItem> relatedClickListener = new OnItemClickListener<NewsItem>() {
        @Override
        public void onClick(NewsItem info, int adapterPosition) {
            openRelatedItem(adapterPosition, info);
        }
    };

    protected void shareItem(NewsItem newsItem) {
        socialPresenter.shareToWhatsApp(newsItem);
    }

    // Ignores photo sets. It disables the favorite button until `onChangeFavIcon` sets
    // clickability from the presenter's answer.
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (newsItem.isPhotoSet()) {
                return;
            }

            NewsReadRecord readRecord = ReadTracker.buildRecord(newsItem, intentParams.listPosition, startTime, readTracker.getProgress(), intentParams.getAnalyticsBundle());
            interactionHelper.setFavoriteClickable(false);
            presenter.doFavorite(newsItem, readRecord, true);
        }
    };

    // Removal matches by `equals`, and the adapter is notified only when something was actually
    // removed.
    void onNewsRemoved(NewsUpdateEvent event) {
        if (listAdapter.getItems().remove(event.newsItem)) {
            listAdapter.notifyDataSetChanged();
        }
    }

    void shareStatistics(String target) {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        // The bundle carries only the share target, unlike other records here, which use the
        // intent's analytics bundle.
        NewsReadRecord record = ReadTracker.buildRecord(newsItem, intentParams.listPosition, startTime, readTracker.getProgress(), bundle);
        presenter.shareStatistics(record);
    }

    public static final int MSG_SHOW_ARTICLE_VIDEO = 1;
    public static final int MSG_LOAD_BELOW_CONTENT = 2;

    // The no-argument `Handler` binds to the looper of the thread that creates it, which is the
    // thread constructing the activity. `onDestroy` clears its queue.
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_ARTICLE_VIDEO) {
                startReadTimer();
            } else if (msg.what == MSG_LOAD_BELOW_CONTENT) {
                showRelatedNews();
            }
        }
    };

    protected void setLikeEnabled(boolean enabled) {
        if (headerView.getNewsLikeView() != null) {
            headerView.getNewsLikeView().setLikeButtonEnable(enabled);
        }
    }

    // Inserts the ad at `position` when that index is inside the list, and appends it otherwise.
    // For example, with count 3, position 2 is inserted and position 3 is appended.
    @Override
    public void attachNativeAdItem(int position, NewsItem adItem) {
        if (listAdapter.getCount() > position) {
            listAdapter.getItems().add(position, adItem);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.add(adItem);
        }
    }

    @Override
    protected void fixOrientation() {
        // The keyguard-dismiss flag is added before the base orientation handling runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.fixOrientation();
    }

    void onNewsUpdated(NewsUpdateEvent event) {
        if (listAdapter != null) {
            listAdapter.refreshItem(event);
        }
    }

    // Looks up the quick view button lazily and shows it unless `isQuickViewDisabled` holds; a
    // layout without the button makes this a no-op.
    void updateShareLayoutVisibility() {
        if (quickViewButton == null) {
            quickViewButton = (ImageView) findViewByIdAndCast(R.id.change_quick_view_btn);
        }

        if (quickViewButton == null) {
            return;
        }

        if (isQuickViewDisabled()) {
            quickViewButton.setVisibility(View.GONE);
        } else {
            quickViewButton.setVisibility(View.VISIBLE);
        }
    }

    // Hides the toggle for mini videos, live items, items marked `seen`, and any item that is not
    // hot.
    private boolean isQuickViewDisabled() {
        return newsItem.isMiniVideo()
                || newsItem.isLive()
                || newsItem.seen
                || !newsItem.isHot;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Once the not-found page is shown, its first item is hidden on every later prepare.
        if (notFoundShown && menu.size() > 0) {
            menu.getItem(0).setVisible(false);
        }
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            showShareDialog();
        }
        return true;
    }

    // Subclasses can override this to supply a different progress calculator; `initExtras` calls
    // it before the header exists.
    protected ScrollProgressCalculator createProgressCalculator() {
        return new ScrollProgressCalculator();
    }

    // Records the failure so the progress bar stays hidden, and shows it on the summary panel when
    // one exists.
    public void onOriginLoadFailed() {
        isOriginLoadFailed = true;
        if (summaryView != null) {
            summaryView.showFailure(isOriginLoadFailed);
        }
    }

    // Photo sets are skipped. A true argument also rebuilds related news through
    // `fetchRelatedNews`.
    void applyLikeState(boolean rebuildRelated) {
        if (newsItem.isPhotoSet()) {
            return;
        }

        if (headerView != null) {
            headerView.updateLikeInfo(newsItem);
        }
        interactionHelper.setCommentCount(newsItem.version);

        if (rebuildRelated) {
            fetchRelatedNews();
        }
    }

    // Updates `liked`, which `detachPresenters` reads at destroy to decide whether to save the
    // favorite content.
    @Override
    public void onChangeFavIcon(boolean favicon, int ver, boolean clickable) {
        interactionHelper.setFavoriteClickable(clickable);
        newsItem.liked = favicon;
        interactionHelper.setFavoriteIconDelayed(ver);
    }

    /**
     * 根据newsItem的like字段值更新like按钮图标
     */
    @Override
    public void onChangeLikeIcon(NewsItem newsItem, boolean likeStatus, boolean fromClick) {
        if (headerView.getNewsLikeView() != null) {
            headerView.getNewsLikeView().onChangeLikeIcon(newsItem, likeStatus, fromClick);
        }
    }

    // Subclasses can override this to supply another header; `initHeader` calls it.
    protected DetailHeaderView createHeaderView() {
        return new NormalNewsHeader(this);
    }

    // Dialogs and the JS bridge go first, then both handler queues are cleared so the delayed
    // runnables (500, 600, 1000 and 1500 ms) never touch released views. Statistics, presenters
    // and views are released after that, and the ad presenter is detached last, before super.
    @Override
    protected void onDestroy() {
        detachDialogs();
        handler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        releaseResources();
        boolean adsEnabled = BelvaLinSdk.enabled;
        if (summaryView != null) {
            summaryView.release();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (toolbarHelper != null) {
            toolbarHelper.cancelAnimation();
        }
        adPresenter.detach();
        super.onDestroy();
    }

    protected void postReadEvent() {
        Analytics.getInstance().logEvent(NewsEventFactory.clickBeginEvent(newsItem, intentParams.listPosition, newsItem.extras.getString("area"), true));
    }

    // `cleanupActivities` pushes this page first, so the single-activity check further down counts
    // it. `tabVideo` items take the subscribe path; all others take `loadNewsContent`. `startTime`
    // is set after the fetch has started, and swipe-back is disabled when no other activity sits
    // beneath this page.
    @Override
    protected void initViews() {
        super.initViews();
        cleanupActivities();
        intentParams.reportShow();
        initListView();
        relatedEnabled = newsItem.isRecommended();

        if (newsItem.tabVideo) {
            showSubscribeContent();
        } else {
            loadNewsContent();
        }
        presenter.isNewsFavorited(UserManager2.getInstance().getCurrentUser().id, newsItem.url, true);
        startTime = System.currentTimeMillis();
        postReadEvent();
        FlurryInitializer.getInstance().initFlurry(this);
        intentParams.markReaded(getApplicationContext());
        new OfflineNewsStore().deleteLastItem();
        intentParams.reportNewsOpened(getApplicationContext());
        if (newsItem.collected && headerView.getNewsLikeView() != null) {
            headerView.getNewsLikeView().bindNews(newsItem);
        }

        if (com.belvalin.support.ActivityStack.hasSingleActivity()) {
            setSwipeDisabled(true);
        }

        boolean adsEnabled = BelvaLinSdk.enabled;
        promotionPresenter.checkPromotionCode();
    }

    @Override
    public void finish() {
        detachDialogs();
        super.finish();
    }

    // In web mode it hides the quick view and shows the web view, and logs `read_origin_news` only
    // before `fromOrigin` is first set. It always hides the progress and shows the list, and
    // offers the quick-change tip unless the not-found page is up.
    public void fromOriginToHideQuickView() {
        if (!originMode) {
            if (headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.GONE);
            }
            if (headerView.getOriginWebDetailView() != null) {
                headerView.getOriginWebDetailView().setVisibility(View.VISIBLE);
            }
            if (!fromOrigin) {
                FlurryAgent.logEvent("read_origin_news");
            }
        }

        hideProgressBar();
        fromOrigin = true;
        listView.setVisibility(View.VISIBLE);
        if (summaryView != null) {
            summaryView.hideFailedLayout();
        }
        if (notFoundShown) {
            return;
        }
        showQuickChangeTip();
    }

    // Stops audio and pauses the header. A non-finishing article records its read span now with
    // `shouldRecordRead` false, and destroy records again later.
    @Override
    protected void onPause() {
        AudioPlayer.getInstance().stopPlayback(false);

        if (headerView != null) {
            headerView.onPause();
        }
        videoHelper.resumeVideo();
        if (newsItem.isArticle() && !isFinishing()) {
            shouldRecordRead = false;
            recordStatistics();
        }
        super.onPause();
    }

    // A new read span starts before super. The first-visit marker is written only once, and a
    // pending share guide shows its finish dialog when the config still allows tips.
    @Override
    protected void onResume() {
        updateReadStatistics();
        super.onResume();
        if (headerView != null) {
            headerView.onResume();
        }

        if (TextUtils.isEmpty(AppSettings.getInstance().getFirstTimeInDetail())) {
            AppSettings.getInstance().setFirstTimeInDetail("first.in");
        }

        AppSettings2.getInstance().recordResume();
        boolean adsEnabled = BelvaLinSdk.enabled;
        DailyTipStore.getInstance().recordTime(System.currentTimeMillis());

        if (pendingShareGuide && DynamicConfig.getInstance().shouldShowWhatsappTips()) {
            pendingShareGuide = false;
            if (guideHelper == null) {
                guideHelper = new ShareDialogHelper(this);
            }
            guideHelper.showShareFinishDialog();
        }
    }

    // Ends the Flurry timed event and cancels any running summary task with interruption allowed.
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent(readEventName);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    // The EventBus 2 `onEventMainThread` convention delivers these events on the main thread.
    public void onEventMainThread(CelebrateEvent event) {
        // Only events of type 1 update the subscribe view and the list.
        if (event.type == 1) {
            headerView.getNewsSubscribeView().setSubscribed(event.subscribed);
            NewsListUpdater.updateListItems(event, listView, listAdapter);
        }
    }

    @Override
    public void onFetchedNewsContent(NewsItem newsItem) {
        // Renders the fetched item, or the current this.newsItem when the fetch returned null,
        // except for tab or ad items.
        if (headerView.getDetailQuickView() != null && (newsItem == null || !newsItem.isTab() && !newsItem.isAd())) {
            headerView.getDetailQuickView().showNews(newsItem != null ? newsItem : this.newsItem);
        }

        // Set on both outcomes, so `updateListVisibility` and `shouldShowRelated` treat a failed
        // fetch as finished.
        contentFetched = true;
        if (newsItem == null) {
            isContentVisible = false;
            contentFetchFailed = true;
            onNewsFetchFailed();
        } else {
            showFetchedContent(newsItem);

            promotionPresenter.beginRead(listView, headerView.getDetailQuickView(), this.newsItem);
        }
    }

    // Header dividers are turned off on the first non-empty batch. The stored count is the size
    // before the batch is added; for example, 0 then 10 stores 0, and the next page stores 10. Ads
    // are requested per batch, and load-more finishes even for an empty result.
    @Override
    public void onFetchedRelativeNews(final List<NewsItem> newsList) {
        if (listAdapter.getCount() == 0 && CollectionUtils.isNotEmpty(newsList)) {
            listView.setHeaderDividersEnabled(false);
        }

        if (CollectionUtils.isNotEmpty(newsList)) {
            newsItem.extras.putInt("related_news_count", listAdapter.getCount());
            listAdapter.addAll(newsList);

            adPresenter.requestNativeAd(newsItem.source, newsList);
        }

        listView.finishLoadMore();
        if (listAdapter.getCount() > 0) {
            headerView.showRelatedTip();
        }
    }

    @Override
    public void onFetchedAudioComments(int commentTotal, List<Comment> commentsTop) {
        // Hands the top comments and total count, together with the current item, to the bottom
        // bar.
        interactionHelper.updateCommentState(newsItem, commentsTop, commentTotal);
    }

    @Override
    public void onRefreshStart() {
        // The loading view is used for refresh only while the network is connected.
        if (isNetworkConnected()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Only while connected, matching `onRefreshStart`; `hideLoadingIfNeeded` then chooses
        // whether to play the fade.
        if (isNetworkConnected()) {
            hideLoadingIfNeeded();
        }
    }
    // Full screen drops the status-bar top padding and disables swipe-back; leaving full screen
    // restores both.
    @Override
    public void setStatus4FullScreen(ViewGroup root, boolean fullscreen) {
        if (fullscreen) {
            root.setPadding(0, 0, 0, 0);
        } else {
            root.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }

        setSwipeDisabled(fullscreen);
    }

    public void showOriginFailedLayout() {
        if (summaryView != null) {
            summaryView.showFailure(isOriginLoadFailed);
        }
    }

    public void showSummaryAlphaView() {
        if (summaryView != null) {
            summaryView.showAlphaView();
        }
    }

    // Related news loads 1.5 s after the quick view finishes rendering, through the one-shot
    // `showRelatedNews`.
    public void quickViewLoadContentFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRelatedNews();
            }
        }, 1500);
    }

    // Shows only the quick view container and binds the current item to it; nothing happens
    // without a quick view.
    protected void onContentReady() {
        if (headerView.getDetailQuickView() != null) {
            showQuickViewOnly();
            headerView.getDetailQuickView().bindNews(newsItem);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Plays the slide-in transition under the same test that `slideOutRight` uses.
        if (ActivityStack.size() > 1 || (MainActivity.getInstance() != null)) {
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    }

    @Override
    public void startCelebrateAnim(List<String> comments) {
        // Passes whether a video is showing along with the comments.
        commentTipPresenter.startCelebrateAnim(comments, videoHelper.isVideoShown());
    }

    // When the loading view already has an animator, it hides the view first and calls itself
    // again. A pass starts loading only once `getLoadingAnimator` returns null, and that pass also
    // hides the list.
    protected void showLoadingState() {
        if (loadingView.getLoadingAnimator() == null) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            loadingView.startLoading();
        } else {
            hideLoadingView();
            showLoadingState();
        }
    }
}

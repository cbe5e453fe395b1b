/*
 * Builds the stacked header shown above a news detail page as a vertical LinearLayout. Subclasses
 * call bindNewsItem and then add the title and media rows, their own content, and the like, ad and
 * related-ad rows. Later, bindNewsWithContent fills those rows once the article text is loaded.
 * The related-news banner comes from a strategy whose listener places the returned view in a
 * FrameLayout container. Config and the item's featured flag decide whether the banner loads right
 * away, waits for a short-article check three seconds later, or stays a small placeholder. The
 * flags relatedLoaded, adDismissed and adRequested are shared by these paths, and onResume,
 * onPause and onDestroy pass lifecycle on to the web views and the banner.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.ad.banner.BannerAdListener;
import com.belvalin.ad.banner.strategy.BannerStrategy;
import com.belvalin.ad.banner.strategy.DefaultBannerStrategy;
import com.belvalin.ad.banner.view.BannerAdView;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.mvp.ui.newsdetail.presenter2.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.DetailMediaHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.LikeAndSourceHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NewsTitleHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.RelatedNewsTipView;
import com.belvalin.R;
import com.belvalin.support.TextSizeHelper;
import com.belvalin.translate.TranslationDialog;

public abstract class DetailHeaderView extends LinearLayout {

    /**
     * Set by bindNewsItem and again by bindNewsWithContent; addTitleAndMedia and addHeaderViews
     * return early while it is null.
     */
    protected NewsItem newsItem;

    /**
     * Hidden when its text is empty or the item is a mini video.
     */
    NewsTitleHeaderView titleHeader; // head big title

    DetailMediaHeaderView mediaHeader;

    AdHeaderTopView topAdHeader;

    AdHeaderView adHeader;

    LikeAndSourceHeaderView likeHeader;

    RelatedNewsTipView relatedTipView;

    /**
     * The banner this view currently owns. onAdLoaded destroys and replaces it when a different
     * view arrives, and onDestroy destroys it.
     */
    private BannerAdView relatedAd;

    /**
     * Created only when the detail banner is enabled in config, so every use is null-checked.
     */
    private BannerStrategy relatedLoader;

    /**
     * Posts to the main looper; onDestroy clears all of its pending callbacks, including the
     * delayed short-article check.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the first two entries of the banner size array in bindNewsItem and zero before
     * that, so the ad rows must be added after binding.
     */
    private int adWidth, adHeight;

    /**
     * Holds at most one banner view, because it is emptied before a new one is added.
     */
    private FrameLayout relatedContainer;

    /**
     * Becomes true on the first onAdLoaded; checkRelatedAdVisibility does nothing before that.
     */
    private boolean relatedLoaded = false;

    /**
     * Screen height minus the bottom action bar, computed once; a banner whose top lies at or
     * below this is treated as off screen.
     */
    private int screenBottomLimit = 0;

    /**
     * Set when the loaded banner's top is seen inside the visible band, and cleared each time a
     * banner loads.
     */
    private boolean adDismissed = false;

    /**
     * Makes showAdHeader act only once, although both the eager path in bindNewsWithContent and
     * the delayed short-article check call it.
     */
    private boolean adRequested = false;

    public DetailHeaderView(Context context) {
        super(context);
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigning the banner view, marking it loaded and attaching it all happen in onAdLoaded. The
     * clicked and failed callbacks change nothing.
     */
    private BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdFailed(int errCode, String errMsg) {

        }

        @Override
        public void onAdLoaded(BannerAdView adView) {
            // The strategy may hand back the same view again; only a different view causes the old
            // one to be destroyed first.
            if (relatedAd != adView) {
                // release previous
                if (relatedAd != null) {
                    relatedAd.destroy();
                    relatedAd = null;
                }

                relatedAd = adView;
            }
            relatedLoaded = true;
            adDismissed = false;
            // update the layout of the ad
            updateAdLayout(true);

            // Checks at once whether the new banner is already on screen, so adDismissed can be
            // set without waiting for a scroll.
            checkRelatedAdVisibility();
        }
    };

    /**
     * Sizes the banner view. When loaded, it is attached to the container if it has no parent and
     * always gets the full adHeight. When not loaded, it gets a 10dp placeholder height unless it
     * is already taller, in which case it gets adHeight. Example: with adHeight 250 px and 10dp =
     * 30 px, an unloaded view whose params are WRAP_CONTENT (-2) becomes 30 px, while one already
     * at 250 keeps 250.
     */
    private void updateAdLayout(boolean isLoaded) {
        if (relatedAd == null || relatedAd.getView() == null) {
            return;
        }

        // attach to parent when loaded
        if (isLoaded && relatedAd.getView().getParent() == null) {
            // Clears any earlier view so the container never holds two banners.
            relatedContainer.removeAllViews();
            relatedContainer.addView(relatedAd.getView(), createAdLayoutParams());
        }

        // The cast expects FrameLayout params or none at all. With none, fresh centred params at
        // the banner size are used, so the height rule below always has params to work on.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relatedAd.getView().getLayoutParams();
        if (params != null) {
            params.gravity = Gravity.CENTER;
        } else {
            params = createAdLayoutParams();
        }

        int placeholderHeight = ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 10.0F);
        if (!isLoaded && params.height <= placeholderHeight) {
            params.height =  placeholderHeight;
        } else {
            params.height = adHeight;
        }

        relatedAd.getView().setLayoutParams(params);
    }

    /**
     * Posted on the main looper by showAdHeader for featured items only; it makes the banner
     * visible and asks it to load with argument 0.
     */
    private Runnable showRelatedAdTask = new Runnable() {
        @Override
        public void run() {
            if (relatedAd != null && relatedAd.getView() != null) {
                relatedAd.getView().setVisibility(VISIBLE);
                relatedAd.loadAd(0);
            }
        }
    };

    private void addAdHeader() {
        this.adHeader = new AdHeaderView(getContext());
        addView(adHeader);
    }

    private void addRelatedTip() {
        this.relatedTipView = new RelatedNewsTipView(getContext());
        // Stays hidden until showRelatedTip is called.
        relatedTipView.setVisibility(GONE);
        addView(relatedTipView);
    }

    /**
     * add the container of the related ad
     */
    private void addRelatedAd() {
        // do nothing if disabled
        if (!BannerAdConfig.getInstance().isDetailBannerEnabled()) {
            return;
        }

        relatedLoader = new DefaultBannerStrategy(getContext(), "related_", adListener);
        relatedAd = relatedLoader.getBannerView();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        int paddingHori = ScreenUtils.dpToPx(getContext(), 12.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = paddingHori;
        params.rightMargin = paddingHori;
        params.bottomMargin = ScreenUtils.dpToPx(getContext(), 10.0F);

        relatedContainer = new FrameLayout(getContext());
        addView(relatedContainer, params);
    }

    /**
     * Full banner size, centred; used when attaching the banner and when it has no params yet.
     */
    private FrameLayout.LayoutParams createAdLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
        params.gravity = Gravity.CENTER;

        return params;
    }

    /**
     * Adds the title row and then the media row as the first children. A long press on the title
     * opens a translation dialog for the bold title plus the detail text, and returns false so the
     * long click is not consumed.
     */
    protected void addTitleAndMedia() {
        if (newsItem == null) {
            return;
        }

        titleHeader = NewsTitleHeaderView.inflateWithTitle(this, newsItem.title);
        addView(titleHeader);

        // dismiss empty title
        if (TextUtils.isEmpty(titleHeader.getText()) || newsItem.isMiniVideo()) {
            titleHeader.setVisibility(GONE);
        }

        titleHeader.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String text = String.format("<b>%s</b><br><br>%s", newsItem.title, newsItem.getDetailText());
                TranslationDialog.translate(getContext(), text);
                return false;
            }
        });

        mediaHeader = new DetailMediaHeaderView(getContext(), newsItem);
        addView(mediaHeader);
    }

    /**
     * Applies the mapped size to the quick view when the subclass has one, then broadcasts the raw
     * index locally so other views can follow.
     */
    public void setFontSize(int sizeCode) {
        if (getDetailQuickView() != null) {
            getDetailQuickView().setFont(TextSizeHelper.getInstance().getSizeCode(sizeCode));
        }
        // broadcast the font size change
        Intent intent = new Intent("com.belvalin.fontsize.change");
        intent.putExtra("font_index", sizeCode);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * binding news data
     * @param newsItem news data
     */
    public void bindNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        if (screenBottomLimit == 0) {
            screenBottomLimit = ScreenUtils.getScreenHeight() - getResources().getDimensionPixelOffset(R.dimen.news_detail_bottom_action_height);
        }

        adWidth = BannerAdConfig.getInstance().getBannerSizes()[0];
        adHeight = BannerAdConfig.getInstance().getBannerSizes()[1];
    }

    protected void addContentView() {
    }

    /**
     * add the like, ad and related headers
     */
    protected void addHeaderViews() {
        if (newsItem == null) {
            return;
        }

        likeHeader = new LikeAndSourceHeaderView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.dpToPx(getContext(), 15.0F);
        params.bottomMargin = ScreenUtils.dpToPx(getContext(), 20.0F);

        addView(likeHeader, params);

        boolean bannerFirst = DetailAdsConfig.getInstance().isBannerFirst();

        // add banner on top or not?
        if (bannerFirst) {
            addRelatedAd();
        } else {
            addAdHeader();
        }

        if (bannerFirst) {
            addAdHeader();
            int pad = ScreenUtils.dpToPx(getContext(), 12.0F);
            adHeader.setMargin(pad, pad / 2, pad, pad / 2);
        } else {
            addRelatedAd();
        }

        addRelatedTip();
    }

    /**
     * bind news data with its content
     * @param newsItem
     */
    public void bindNewsWithContent(NewsItem newsItem, String content) {
        this.newsItem = newsItem;

        mediaHeader.bindNews(this.newsItem);

        likeHeader.bindWithReferrer(this.newsItem, content);
        if (topAdHeader != null) {
            topAdHeader.bindNews(newsItem);
        }

        if (DetailAdsConfig.getInstance().isLazy()) {
            updateAdLayout(false);
        } else {
            showAdHeader();
        }
    }

    protected void checkPromotionUser() {
        PromotionPresenter.isPromotionUser(getContext());
    }

    /**
     * update the like header with the news data
     * @param newsItem
     */
    public void updateLikeInfo(NewsItem newsItem) {
        if (likeHeader != null) {
            likeHeader.bindNews(newsItem);
        }
    }

    /**
     * Sets adDismissed when the banner's top edge lies strictly between 0 and screenBottomLimit.
     * Example: with a limit of 1700 px, a y of 1200 marks it, while a y of 0 or 1800 does not.
     */
    public void checkRelatedAdVisibility() {
        // Runs only for a loaded ad that has not been marked yet. Once marked, it stays marked
        // until another view arrives in onAdLoaded.
        if (!relatedLoaded || adDismissed || relatedAd == null || relatedAd.getView() == null) {
            return;
        }

        int[] out = new int[2];
        relatedAd.getView().getLocationOnScreen(out);
        // mark it when the ad is on screen
        if (out[1] < screenBottomLimit && out[1] > 0) {
            markAdDismissed();
        }
    }

    public void markAdDismissed() {
        this.adDismissed = true;
    }

    public void onContentReady() {
    }

    public void onLoadFailed() {

    }

    public int getAdHeight() {
        // Zero before the ad header exists or before it has been laid out.
        return adHeader != null ? adHeader.getHeight() : 0;
    }

    /**
     * Sum of the quick view's web content height and each header row's measured height. It needs a
     * subclass whose getDetailQuickView returns a view.
     */
    public int getArticleAreaHeight() {
        return getDetailQuickView().getWebViewHeight() + getAdHeight() + getTitleAndMediaHeight() + getLikeLayoutHeight() + getTopAdLayoutHeight();
    }

    public QuickView getDetailQuickView() {
        // The base class hosts no quick view; callers in this class null-check the result.
        return null;
    }

    public int getLikeLayoutHeight() {
        return likeHeader != null ? likeHeader.getHeight() : 0;
    }

    public LikeAndSourceHeaderView getNewsLikeView() {
        return likeHeader;
    }

    public DetailMediaHeaderView getNewsSubscribeView() {
        return mediaHeader;
    }

    public OriginNewsView getOriginWebDetailView() {
        return null;
    }

    public int getTitleAndMediaHeight() {
        // Title and media each count only while shown, so a hidden row adds 0.
        int titleHeight = titleHeader != null && titleHeader.isShown() ? titleHeader.getHeight() : 0;
        return mediaHeader != null && mediaHeader.isShown() ? (titleHeight + mediaHeader.getHeight()) : titleHeight;
    }

    public NewsTitleHeaderView getTitleView() {
        return this.titleHeader;
    }

    public int getTopAdLayoutHeight() {
        return topAdHeader != null ? topAdHeader.getHeight() : 0;
    }

    public void refreshLikeState() {
        // Needs addHeaderViews to have run.
        this.likeHeader.scheduleShow();
    }

    public void showRelatedTip() {
        this.relatedTipView.setVisibility(VISIBLE);
    }

    /**
     * Shows the ads only when the quick view's content is no taller than the screen. For example,
     * a 1500 px article on a 1920 px screen calls showAdHeader, while a 3000 px one does nothing.
     */
    Runnable checkShortArticleTask = new Runnable() {
        @Override
        public void run() {
            if (getDetailQuickView() == null) {
                return;
            }

            // get the article's height
            int webviewHeight = getDetailQuickView().getWebViewHeight();
            if (webviewHeight <= ScreenUtils.getScreenHeight()) {
                // show the ads
                showAdHeader();
            }
        }
    };

    public void scheduleAdCheck() {
        // Posting twice queues the check twice, but the adRequested flag turns the second
        // showAdHeader call into a no-op.
        this.mainHandler.postDelayed(checkShortArticleTask, 3000);
    }

    public void cancelAdCheck() {
        this.mainHandler.removeCallbacks(checkShortArticleTask);
    }

    public final void showHeaders() {
        // Needs addHeaderViews to have run.
        likeHeader.setVisibility(VISIBLE);
        adHeader.setVisibility(VISIBLE);
    }

    public void onViewModeChanged() {

    }

    /**
     * Acts on the first call only. It binds the ad header, then posts the show-and-load banner
     * task for featured items; other items only get the placeholder layout. It needs newsItem and
     * adHeader to exist.
     */
    public void showAdHeader() {
        if (adRequested) {
            return;
        }

        adRequested = true;

        adHeader.bindNews(newsItem);
        if (newsItem.isFeatured) {
            mainHandler.post(showRelatedAdTask);
        } else {
            updateAdLayout(false);
        }
    }

    public void setQuickViewStatus(boolean flag) {

    }

    public void setNewsActionListener(QuickView.QuickViewListener listener) {

    }

    /**
     * set listener to the origin web view
     * @param originNewsListener
     */
    public void setOriginWebListener(OriginNewsView.OriginNewsListener originNewsListener) {

    }

    /**
     * set the title to the title and media views
     * @param newsItem
     */
    public void setNewsTitle(NewsItem newsItem) {
        // for titleView(big title on top)
        if (titleHeader != null) {
            // Writes "" back into the item itself when the title is null or empty, before passing
            // it on.
            if (TextUtils.isEmpty(newsItem.title)) {
                newsItem.title = "";
            }
            titleHeader.setNewsTitle(newsItem.title);
        }

        // rebind the media view
        if (mediaHeader != null) {
            mediaHeader.bindNews(newsItem);
        }
    }

    public void onResume() {
        // Resumes each hosted web view and the banner, and restarts the loader's refresh schedule;
        // onPause reverses each step.
        if (getDetailQuickView() != null) {
            getDetailQuickView().onResume();
        }
        if (getOriginWebDetailView() != null) {
            getOriginWebDetailView().onResume();
        }
        if (relatedAd != null) {
            relatedAd.resume();
        }
        if (relatedLoader != null) {
            relatedLoader.scheduleRefresh();
        }
    }

    public void onPause() {
        if (getDetailQuickView() != null) {
            getDetailQuickView().onPause();
        }
        if (getOriginWebDetailView() != null) {
            getOriginWebDetailView().onPause();
        }
        if (relatedAd != null) {
            relatedAd.pause();
        }
        if (relatedLoader != null) {
            relatedLoader.cancelRefresh();
        }
    }

    public void onDestroy() {
        // Drops every pending task on the main handler first, so no delayed check or banner task
        // runs on released views; the headers, the loader and the banner are released after that.
        mainHandler.removeCallbacksAndMessages(null);

        // remove the pending ad task
        removeCallbacks(showRelatedAdTask);

        // release title header
        if (titleHeader != null) {
            removeView(titleHeader);
        }

        // release ad header
        if (adHeader != null) {
            adHeader.clear();
            removeView(adHeader);
        }

        // release like header
        if (likeHeader != null) {
            likeHeader.release();
        }

        if (relatedTipView != null) {
            removeView(relatedTipView);

            if (relatedTipView != null) {
                relatedTipView.setTag("clear");
                relatedTipView = null;
            }
        }

        // release top ad header
        if (topAdHeader != null) {
            topAdHeader.clear();
        }

        // release related ad
        if (relatedContainer != null) {
            relatedContainer.removeAllViews();
        }

        // release the loader
        if (relatedLoader != null) {
            relatedLoader.destroy();
        }

        if (relatedAd != null) {
            relatedAd.destroy();
        }

        removeAllViews();
    }
}

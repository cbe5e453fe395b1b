/*
 * Detail header for regular articles. It hosts two pooled web views, a quick reader view and the
 * source page view, next to the base rows, and switches between them with quickViewActive.
 * bindNewsItem adds title and media, checks promotion status, adds both web views with a JS bridge
 * tied to the hosting NewsDetailActivity, then adds the like and ad rows. scheduleAdCheck shows
 * the quick view and starts the base short-article check, while cancelAdCheck stops it and shows
 * the source view. The instance registers with EventBus on construction and unregisters in
 * onDestroy.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.brivotec.utils.ActivityUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailJsBridge;
import com.belvalin.mvp.ui.newsdetail.utils.NewsWebViewPool;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.settings.event.LoadTypeEvent;
import com.belvalin.widgets.NewsWebView;

import de.greenrobot.event.EventBus;

public class NormalNewsHeader extends DetailHeaderView {

    private QuickView quickView;

    private OriginNewsView originView;

    private NewsDetailJsBridge jsBridge;

    /**
     * True by default and false while the source page is shown; read when choosing media
     * visibility and which web view to show.
     */
    private boolean quickViewActive = true;

    public NormalNewsHeader(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    public NormalNewsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    /**
     * Takes the activity from the context directly or through ActivityUtils; if there is none, it
     * logs and leaves both views without a bridge. The bridge is created once and reused, with its
     * news item refreshed on each call.
     */
    private void injectJsBridge() {
        NewsDetailActivity activity = (NewsDetailActivity) (getContext() instanceof NewsDetailActivity ? getContext() : ActivityUtils.getActivity(getContext()));

        // we should make sure that activity exist
        if (activity == null) {
            Log.e("", "### injectJsBridgeCallback's activity is null !!");
            return;
        }

        if (jsBridge == null) {
            jsBridge = new NewsDetailJsBridge(activity);
        }

        jsBridge.setNewsItem(newsItem);

        if (quickView != null) {
            quickView.attach(activity, jsBridge);
        }

        if (originView != null) {
            originView.attach(activity, jsBridge);
        }
    }


    private boolean isSpecialType() {
        return newsItem.type == 11;
    }

    private boolean shouldShowMedia() {
        return !newsItem.isVideo() && !isSpecialType() && quickViewActive;
    }

    /**
     * The media row ends up visible exactly when the item is not a video, not type 11 and quick
     * mode is on. In the hidden case, the subscribe control is updated first when selected is null
     * and the type is not 11. Example: a video in quick mode hides the row.
     */
    private void updateMediaVisibility() {
        boolean showMedia = shouldShowMedia();

        if (!showMedia) {
            if (newsItem.selected == null && !isSpecialType()) {
                mediaHeader.updateSubscribeVisibility();
            }
            mediaHeader.setVisibility(quickViewActive && !newsItem.isVideo() && !isSpecialType() ? View.VISIBLE : View.GONE);
        } else {
            mediaHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs every base row and originView to exist, because only quickView is null-checked.
     */
    private void hideAllViews() {
        titleHeader.setVisibility(GONE);
        mediaHeader.setVisibility(GONE);
        likeHeader.setVisibility(GONE);
        adHeader.setVisibility(GONE);
        relatedTipView.setVisibility(GONE);
        originView.setVisibility(GONE);
        if (quickView != null) {
            quickView.setVisibility(GONE);
        }
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);

        addTitleAndMedia();
        checkPromotionUser();
        addContentView();
        addHeaderViews();
    }

    @Override
    public void bindNewsWithContent(NewsItem newsItem, String content) {
        // The base call rebinds the media and like rows and handles the ad; then both web views
        // get the updated item.
        super.bindNewsWithContent(newsItem, content);

        quickView.setNewsItem(this.newsItem);
        originView.setNewsItem(this.newsItem);

        updateMediaVisibility();
    }

    /**
     * Both views come from NewsWebViewPool, the source view added before the quick view. The
     * bridge injection must follow so both views exist when they are attached.
     */
    @Override
    protected void addContentView() {
        originView = NewsWebViewPool.getNewsView();
        originView.setNewsItem(newsItem);
        originView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addView(originView);

        quickView = NewsWebViewPool.getQuickView();
        quickView.setNewsItem(newsItem);
        quickView.setVerticalScrollBarEnabled(false);
        quickView.setHorizontalScrollBarEnabled(false);
        quickView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addView(quickView);

        // attach the js bridge to the web views
        injectJsBridge();
    }

    @Override
    public QuickView getDetailQuickView() {
        return quickView;
    }

    @Override
    public OriginNewsView getOriginWebDetailView() {
        return originView;
    }

    @Override
    public void onLoadFailed() {
        super.onLoadFailed();
        // Hides every row, then brings back only the quick view to render the failure page.
        hideAllViews();

        if (quickView != null) {
            quickView.setVisibility(View.VISIBLE);
            quickView.renderNewsFailed();
        }
    }

    @Override
    public void onContentReady() {
        // show the title unless it is a mini video
        if (!newsItem.isMiniVideo()) {
            titleHeader.setVisibility(View.VISIBLE);
        }
        updateMediaVisibility();
    }

    @Override
    public void scheduleAdCheck() {
        // Switches to quick mode. The title is shown unless empty or a mini video, the source view
        // is hidden and paused, and the quick view is shown and resumed. The flag is set before
        // updateMediaVisibility because that method reads it.
        super.scheduleAdCheck();

        // show title header by default, unless empty title
        if (TextUtils.isEmpty(titleHeader.getText()) || newsItem.isMiniVideo()) {
            titleHeader.setVisibility(GONE);
        } else {
            titleHeader.setVisibility(View.VISIBLE);
        }

        originView.setVisibility(GONE);
        originView.onPause();

        if (quickView != null) {
            quickView.setVisibility(View.VISIBLE);
            quickView.onResume();
        }

        quickViewActive = true;

        updateMediaVisibility();
    }

    @Override
    public void cancelAdCheck() {
        // Switches to source mode; with the flag false, later updateMediaVisibility calls keep the
        // media row hidden.
        super.cancelAdCheck();

        // hide title and media headers, show the origin view
        titleHeader.setVisibility(GONE);
        mediaHeader.setVisibility(GONE);
        originView.setVisibility(VISIBLE);
        originView.onResume();

        quickViewActive = false;
    }


    @Override
    public void onViewModeChanged() {
        // show the quick view or the origin view by the current mode
        if (quickViewActive) {
            if (quickView != null) {
                quickView.setVisibility(View.VISIBLE);
            }
            originView.setVisibility(View.GONE);
        } else {
            originView.setVisibility(View.VISIBLE);
            if (quickView != null) {
                quickView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * update the load type in the quick view
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LoadTypeEvent event) {
        NewsWebView newsWebView = getDetailQuickView();

        if (newsWebView == null) {
            return;
        }

        switch (event.type) {
            case 1:
                newsWebView.callJavaScript("NDB.updateImgLoadType()");
                break;

            case 2:
                newsWebView.callJavaScript("NDB.updateGifLoadType()");
                break;
        }
    }

    @Override
    public void onDestroy() {
        // After the base release and unregistering, the quick view is recycled and the source view
        // destroyed. Both are nulled, so the getters return null and the null-checked methods do
        // nothing.
        super.onDestroy();
        // release events
        EventBus.getDefault().unregister(this);

        if (jsBridge != null) {
            jsBridge.release();
        }

        if (quickView != null) {
            removeView(quickView);
            quickView.recycle();
        }
        quickView = null;

        // release originview
        if (originView != null) {
            removeView(originView);
            originView.destroy();
        }
        originView = null;
    }

    @Override
    public void setNewsActionListener(QuickView.QuickViewListener listener) {
        if (quickView != null ) {
            quickView.setNewsActionListener(listener);
        }
    }

    @Override
    public void setOriginWebListener(OriginNewsView.OriginNewsListener originNewsListener) {
        if (originView != null) {
            originView.setOriginWebListener(originNewsListener);
        }
    }

    @Override
    public void setQuickViewStatus(boolean flag) {
        // Only stores the flag; visibility changes on the next call that reads it.
        quickViewActive = flag;
    }
}

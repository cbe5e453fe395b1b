/*
 * Connects one news item and its list position to the action bar inside a list row, and handles
 * that bar's like, comment, favorite, share and report callbacks. The constructor attaches a
 * NewsActionPresenter with this object as its bar. The presenter reports like and favorite results
 * through onChangeFavIcon and onChangeLikeIcon, and both of these rebind the bar. bindNews must
 * run before any callback, because the handlers work on the stored newsItem and position rather
 * than on their own arguments. Subclasses change the layout of the buttons by overriding
 * buildActionBarModel.
 */
package com.belvalin.adapters.actionbar;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.milavia.video.mvp.detail.listener.NewsItemListener;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;
import com.belvalin.adapters.actionbar.view.actions.NewsItemActions;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleEventLogger;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.api.ApiFactory;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.click.ClickThrottle;

import de.greenrobot.event.EventBus;

public class NewsActionBar implements NewsItemListener, LikeIconView, DetailActionBarHost {
    protected ActionBarHost actionBarView;
    protected NewsActionPresenter actionPresenter;
    protected View.OnClickListener clickListener;
    protected int position;
    protected NewsItem newsItem;
    protected boolean favorite;
    protected Context context;
    protected View rootView;
    private boolean busy = false;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * bar. bindNews and refreshDelayed share it, so rebinding cancels any delayed refresh that is
     * still pending.
     */
    private final Handler handler = new Handler();

    public NewsActionBar(View view) {
        this.actionPresenter = new NewsActionPresenter();
        this.rootView = view;
        this.context = view.getContext();

        // The presenter gets its bar reference before attach runs with the context and this
        // object.
        this.actionPresenter.setActionBar(this);
        this.actionPresenter.attach(this.context, this);
        // The lookup can return null when the row has no news_action_bar view, which is why
        // bindNews and hide check for null.
        this.actionBarView = (ActionBarHost) this.rootView.findViewById(R.id.news_action_bar);
    }

    /**
     * Gives "favorite" when the bar is shown in a favorites list and otherwise gives the item's
     * own news source. The result is used as the source or action label for navigation, likes and
     * logging.
     */
    public static String actionFor(boolean isFavorite, NewsItem newsItem) {
        return isFavorite ? "favorite" : newsItem.getNewsSource();
    }

    public NewsActionBar setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    protected BaseNewsActions buildActionBarModel() {
        return new NewsItemActions(this.actionBarView, this.newsItem, this.position, this, this.clickListener);
    }

    protected void shareToWhatsApp(Context context) {
        SocialPresenter share = new SocialPresenter(MainActivity.getInstance());
        share.attach(context, null);
        share.shareToWhatsApp(newsItem);

        Analytics.logEvent("list", "whatsapp", this.newsItem.contentType);
        NewsDetailPresenter.sendShareStatistics(this.newsItem, this.position, "whatsapp", "list_item");
        refreshDelayed();
    }

    public void recordClick(NewsItem newsItem) {
        // Overwrites the item's news source with the action label, so in a favorites list the item
        // is sent to the background load with source "favorite".
        newsItem.setNewsSource(actionFor(this.favorite, newsItem));
        newsItem.extras.putString("action", "click");
        ApiFactory.newFeedApi().loadArticleBackground(newsItem, null);
    }

    public void bindNews(NewsItem newsItem, int position) {
        this.position = position;
        this.newsItem = newsItem;
        // Cancels a pending refreshDelayed runnable so that it cannot rebind or persist an item
        // after this row has been bound to something else.
        this.handler.removeCallbacksAndMessages(null);
        if (this.actionBarView != null) {
            this.actionBarView.setupActionBars(buildActionBarModel());
        }
    }

    public void openDetail(NewsItem newsItem, String event_action) {
        // Opens nothing when isFastClick reports a repeated tap.
        if (!ClickThrottle.isFastClick()) {
            NewsNavigator.openNewsFromList(this.rootView.getContext(), this.position, newsItem, actionFor(this.favorite, newsItem), event_action);
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void refresh() {
        bindNews(this.newsItem, this.position);
    }

    public void recordFavorite(NewsItem newsItem) {
        // recordClick goes first because it rewrites the item's news source before the read is
        // logged; the read flag passed along is the inverse of isUnread.
        recordClick(newsItem);
        String action = actionFor(this.favorite, newsItem);
        ArticleEventLogger.logReadArticle(newsItem.source, action, !newsItem.isUnread());
        Analytics.logEvent(newsItem, action);
    }

    public void refreshDelayed() {
        this.handler.removeCallbacksAndMessages(null);
        // layout is incremented right away. After 600 ms the runnable rebinds the bar, stores the
        // item through the DAO and broadcasts a NewsUpdateEvent so other lists can update. A
        // second call inside that window restarts the delay.
        this.newsItem.layout++;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsActionBar.this.bindNews(NewsActionBar.this.newsItem, NewsActionBar.this.position);
                NewsRepository.getDao().insert(NewsActionBar.this.newsItem);
                EventBus.getDefault().post(NewsUpdateEvent.create(NewsActionBar.this.newsItem, 16));
            }
        }, 600);
    }

    @Override
    public void onReport(NewsItem newsItem, int position) {
        // The report record holds the item url as its id, its content type and the position passed
        // in, not the stored position.
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = newsItem.url;
        record.category = newsItem.contentType;
        record.readPosition = position;
        NewsReportActivity.start(this.context, newsItem, record);
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void hide() {
        if (this.actionBarView != null) {
            this.actionBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLike(NewsItem newsItem, int position) {
        if (!ClickThrottle.isFastClick()) {
            if (BelvaLinApp.getInstance().getComponents().isOnline()) {
                // Toggles the like count on the bound item, not on the argument. With collected
                // true and style 3 it becomes 2. With collected false, or with style 0, it goes up
                // by 1. Offline taps only show a toast, and fast repeat taps do nothing.
                if (!this.newsItem.collected || this.newsItem.style <= 0) {
                    this.newsItem.style++;
                } else {
                    this.newsItem.style--;
                }
                this.actionPresenter.doLike(this.newsItem, actionFor(this.favorite, this.newsItem));
                return;
            }
            ToastUtils.show(this.context, R.string.no_network);
        }
    }

    @Override
    public void onComment(NewsItem newsItem, int position) {
        // Ignores its arguments and opens the bound item with the "comment" action.
        openDetail(this.newsItem,"comment");
    }

    @Override
    public View getActionBarView() {
        return (View) this.actionBarView;
    }

    @Override
    public void onFavorite(NewsItem newsItem, int position) {
        this.actionPresenter.doFavoriteWithNewItem(this.newsItem, false);
    }

    @Override
    public void onShare(NewsItem newsItem, int position) {
        // When the storage permission is missing, it is requested and the share runs in the
        // callback whatever the result.
        if (PermissionUtils.hasPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            shareToWhatsApp(this.actionBarView.getContext());
        } else {
            PermissionRequest.forSdcard().requestPermissions(MainActivity.getInstance(), new PermissionCallback2() {
                @Override
                public void onResult(boolean result) {
                    NewsActionBar.this.shareToWhatsApp(NewsActionBar.this.actionBarView.getContext());
                }
            });
        }
    }

    @Override
    public void onChangeFavIcon(boolean success, int entityType, boolean needChangeItem) {
        // The favorite result is stored in liked, which IconActionBar reads to choose the bookmark
        // icon. The rebind then redraws it.
        this.newsItem.liked = success;
        bindNews(this.newsItem, this.position);
    }

    @Override
    public void onChangeLikeIcon(NewsItem newsItem, boolean likeSuccess, boolean nothing) {
        // Rebinding with the item passed in makes it the stored item, while the current position
        // is kept.
        bindNews(newsItem, this.position);
    }
}

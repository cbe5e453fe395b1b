/*
 * An image-gallery screen for a news item, built on ImageBrowserActivity's pager. onCreate parses
 * the NewsItem from the intent and creates the action presenter before setNewsItem uses it. It
 * then installs a GalleryAdapter with ad and page listeners, registers on EventBus, and starts the
 * like/favorite queries, related-news loading and the native ad load. Paging shows or hides the
 * bottom bar and caption and tracks the furthest page reached. EventBus NewsEvents for the same
 * item id update the comment count or replace the item. onDestroy reports read progress, detaches
 * helpers and unregisters.
 */
package com.belvalin.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.R;
import com.belvalin.account.UserManager2;
import com.belvalin.ad.listener.NativeAdListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialogs.BitmapDialog;
import com.belvalin.event.NewsEvent;
import com.belvalin.logging.news.EventLogger;
import com.belvalin.mvp.model.db.NewsCache;
import com.belvalin.mvp.model.db.NewsDao;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailHelper;
import com.belvalin.mvp.ui.newsdetail.stats.NewsDetailVisitSource;
import com.belvalin.mvp.ui.newsdetail.tracker.ReadTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsIntentParser;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.net.api.CommentsRepository;
import com.belvalin.net.api.NewsServiceFactory;
import com.belvalin.stats.NewsStatsHelper;
import com.belvalin.utils.ActivityTracker;
import com.belvalin.utils.AppSession;
import com.belvalin.utils.ShareHelper;
import com.simple.imagebrowser.ImageBrowserActivity;
import com.belvalin.adapters.imagebrowser.ImageBrowserAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class GalleryBrowserActivity extends ImageBrowserActivity implements
        View.OnClickListener, NativeAdListener, NewsDetailView {

    /**
     * One repository shared by every instance, obtained once when the class loads.
     */
    private static CommentsRepository sRepository;

    static {
        sRepository = NewsServiceFactory.getRepository();
    }

    GalleryAdapter adapter;

    private View bottomBar;
    private TextView hintView;
    private View hintContainer;

    private NewsItem newsItem;
    ShareHelper shareHelper;
    private ImageView favIcon;
    private TextView countView;
    private BaseAdLoader adLoader;
    private int listPosition;

    /**
     * Highest page index reached, including ad pages; it drives the read percentage in onDestroy
     * and reportGalleryPercent.
     */
    private int maxViewedPosition;
    private NewsActionPresenter actionPresenter;
    private ReadTracker readTracker = new ReadTracker();

    /**
     * Ended as a Flurry timed event in onDestroy.
     */
    String eventName = "readArticle";

    private void logReadSource(Intent intent) {
        NewsDetailVisitSource.log(newsItem.channel, intent.getStringExtra("news_source"), newsItem.category);
    }

    private void refreshNewsState(NewsItem newsItem) {

        if (newsItem == null) {
            return;
        }

        updateCountView(newsItem);

        // The trailing true is forwarded to the presenter; the answer comes back through
        // onChangeFavIcon.
        actionPresenter.isNewsFavorited(UserManager2.getInstance().getUser().id, newsItem.id, true);
    }

    private void showHint(String imageUrl) {

        hintContainer.setVisibility(View.VISIBLE);
        hintView.setText(imageUrl);
    }

    private boolean isCurrentNews(NewsEvent event) {

        // Events carrying no item, or arriving before an item is set, are ignored.
        if (newsItem == null || event.newsItem == null) {
            return false;
        }

        return newsItem.id.equals(event.newsItem.id);
    }

    private void showSaveDialog(Bitmap bitmap) {
        final BitmapDialog bitmapDialog = new BitmapDialog(this);
        bitmapDialog.setOnSaveListener(new SaveImageListener(this, bitmap, bitmapDialog));
        bitmapDialog.show();
    }

    /**
     * Zero or fewer comments leaves the badge INVISIBLE, so its space in the layout is kept.
     */
    private void updateCountView(NewsItem item) {
        if (item.commentCount > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(item.commentCount));
        } else {
            countView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns caption text. It starts from the item summary and uses the page's image description
     * only when position is below the adapter count and the description is non-empty. E.g. with 5
     * images, position 5 gives the summary.
     */
    private String getImageUrl(int position) {

        String imageUrl = newsItem.summary;

        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getCount() > position) {
            ImageItem imageItem = getGalleryAdapter().getImageItem(position);
            if (imageItem != null && !TextUtils.isEmpty(imageItem.description)) {
                imageUrl = imageItem.description;
            }
        }

        return imageUrl;
    }

    /**
     * The placement id comes from a string resource; because this activity is attached as
     * listener, the loaded ad arrives in onLoadNativeAd.
     */
    private void loadNativeAd() {
        adLoader = new FBAdLoader(getString(R.string.iu));
        adLoader.attach(this, this);
        adLoader.loadAd();
    }

    private void initShareHelper() {
        shareHelper = ShareHelper.getInstance().with(this);
    }

    /**
     * Items without an id are skipped. Otherwise the like and favorite state are requested, and
     * the item is marked read and stored in NewsCache.
     */
    private void likeCurrentNews() {

        if (newsItem == null || TextUtils.isEmpty(newsItem.id)) {
            return;
        }

        actionPresenter.isLikeNews(newsItem.id);
        actionPresenter.isNewsFavorited(
                UserManager2.getInstance().getUser().id, newsItem.id, true);

        newsItem.isRead = true;
        NewsCache.getInstance().put(newsItem);
    }

    private void bindAdListener() {

        // Adapters other than GalleryAdapter get no ad listener.
        if (pagerAdapter instanceof GalleryAdapter) {

            ((GalleryAdapter) pagerAdapter).setAdListener(new GalleryAdListener(this));
        }
    }

    /**
     * Returns null for other adapters. reportGalleryPercent, onDestroy, setAdapter and
     * onLoadNativeAd use the result directly, so they require a GalleryAdapter to be installed.
     */
    final GalleryAdapter getGalleryAdapter() {

        if (pagerAdapter instanceof GalleryAdapter) {

            return (GalleryAdapter) pagerAdapter;
        }

        return null;
    }

    private void initContent() {
        showHint(getImageUrl(0));
        fetchRelatedNews();
    }

    // 上报图集浏览进度
    private void reportGalleryPercent() {
        // E.g. maxViewedPosition 3 with 10 pages gives raw_pos "4/10", position "4" and percent
        // "0.4".
        Map<String, String> map = new HashMap<>();
        int percentReadPos = maxViewedPosition + 1;
        map.put("raw_pos", percentReadPos + "/" + getGalleryAdapter().getCount());
        map.put("position", "" + percentReadPos);
        map.put("percent", "" + percentReadPos * 1f / getGalleryAdapter().getCount());
        FlurryAgent.logEvent("gallery_percent", map);
    }

    private void fetchRelatedNews() {

        if (newsItem != null) {
            // Loaded only when an item exists; the callback holds this activity.
            sRepository.loadRelatedNews(newsItem.id, new RelatedNewsCallback(this));
        }
    }

    private void bindViews() {

        favIcon = (ImageView) findViewById(R.id.e_);
        favIcon.setOnClickListener(this);

        countView = (TextView) findViewById(R.id.e9);

        findViewById(R.id.e6).setOnClickListener(this);
        findViewById(R.id.e7).setOnClickListener(this);

        findViewById(R.id.ea).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ce;
    }

    /**
     * The order matters: the item is stored and its count and favorite state are refreshed before
     * the read tracker starts with the list position.
     */
    public void setNewsItem(NewsItem newsItem, int position) {

        this.newsItem = newsItem;

        refreshNewsState(newsItem);

        this.listPosition = position;

        readTracker.start(this.newsItem, position);
    }

    /**
     * 设置适配器并绑定广告及页面回调
     */
    @Override
    public void setAdapter(ImageBrowserAdapter adapter) {
        // super stores the adapter in pagerAdapter first, so the next two calls see the new
        // adapter.
        super.setAdapter(adapter);

        bindAdListener();

        getGalleryAdapter().setPageListener(new GalleryPageListener(this));
    }

    @Override
    protected void initBackButton() {
        findViewById(R.id.lc).setOnClickListener(new BackClickListener(this));
    }

    @Override
    public void onPageSelected(int position) {

        // currentPosition is the base class field and is updated even for ad pages.
        currentPosition = position;

        final GalleryAdapter imageAdapter = getGalleryAdapter();

        if (imageAdapter != null) {

            // Chrome is hidden when an ad exists and this page is an ad page: the last one (count
            // is pre-decremented, so 12 pages hide at 11) or index 20 when a middle ad exists.
            int count = imageAdapter.getCount();

            // 满足条件的页面隐藏底部栏等控件
            if (imageAdapter.hasAd() && (position == --count || imageAdapter.hasMiddleAd() && position == 20)) {
                indicatorView.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                hintContainer.setVisibility(View.GONE);
                favIcon.setVisibility(View.INVISIBLE);
            } else {
                favIcon.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.VISIBLE);

                // After the middle ad, page indices are one above the image index, so page 21 is
                // passed to the base class as 20.
                if (imageAdapter.hasMiddleAd() && (position > 20)) {
                    super.onPageSelected(position - 1);
                } else {
                    super.onPageSelected(position);
                }

                showHint(getImageUrl(position));
            }

            // Records the furthest page reached for progress reporting.
            maxViewedPosition = Math.max(this.maxViewedPosition, position);
        }
    }

    @Override
    public void onChangeFavIcon(boolean del, int position, boolean clickable) {
        // The presenter decides whether taps are allowed again, after onClick disabled them.
        favIcon.setClickable(clickable);
        newsItem.isFavorited = del;
        // del selects which of the two icon resources is shown, and it is also stored as the
        // item's favorited flag.
        favIcon.setImageResource(del ? R.drawable.ig : 2130837715);
    }

    @Override
    public void onChangeLikeIcon(NewsItem newsItem, boolean action, boolean isLiked) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e_:
                // Disabled until the presenter calls onChangeFavIcon, so repeat taps cannot start
                // a second favorite request.
                favIcon.setClickable(false);
                actionPresenter.doFavoriteWithNewItem(newsItem, true);
                break;
            case R.id.ea:
                actionPresenter.shareToMorePlatforms(newsItem);
                actionPresenter.sendShareStatistics(newsItem);
                EventLogger.log(newsItem, "is_share", true);
                break;
            case R.id.e6:
                // This button adds comment_type 1 while the other comment button sends none. The
                // item itself travels on EventBus, posted before the activity starts.
                Intent commentIntent = new Intent(this, CommentsActivity.class);
                commentIntent.putExtra("list_pos", listPosition);
                commentIntent.putExtra("comment_type", 1);
                EventBus.getDefault()
                        .post(NewsEvent.of(newsItem));
                startActivity(commentIntent);
                FlurryAgent.logEvent("click_to_comment");
                break;
            case R.id.e7:
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtra("list_pos", listPosition);
                EventBus.getDefault().post(NewsEvent.of(newsItem));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both registrations happen before super.onCreate and are undone in onDestroy.
        NewsDetailHelper.attach(this);
        ActivityTracker.add(this);

        super.onCreate(savedInstanceState);

        bottomBar = findViewById(R.id.ll);
        hintView = (TextView) findViewById(R.id.lg);
        hintContainer = findViewById(R.id.lf);

        bindViews();
        setFullScreen(false);

        // Must exist before setNewsItem, because refreshNewsState calls it.
        actionPresenter = new NewsActionPresenter();
        actionPresenter.attach(this, this);

        pagerView.setOnLongClickListener(new ImageLongClickListener(this));

        Intent intent = getIntent();
        final NewsItem itemModel = NewsIntentParser.parse(intent);

        // A missing news_position extra defaults to 0.
        setNewsItem(itemModel, intent.getIntExtra("news_position", 0));

        adapter = new GalleryAdapter(this, itemModel);

        setAdapter(adapter);

        // Registered before the like/favorite requests start, so events about this item are
        // received from here on.
        EventBus.getDefault().register(this);

        likeCurrentNews();

        initContent();

        initShareHelper();

        loadNativeAd();

        NewsStatsHelper.recordGalleryOpen(this, AppSession.getInstance().getSessionId(this));

        logReadSource(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // E.g. reaching page index 4 of 10 gives (4+1)/10 = 0.5; a zero page count would make this
        // division produce infinity or NaN rather than throw.
        float readPercent = (maxViewedPosition + 1) * 1f / getGalleryAdapter().getCount();

        if (newsItem != null) {
            EventLogger.log(newsItem, "related_article_id",
                    adapter.getRelatedArticleId());
        }

        // The source label is passed exactly as "galary".
        readTracker.report(newsItem, readPercent, "galary", null);

        adLoader.detach();

        NewsDetailHelper.detach(this);

        ActivityTracker.remove(this);

        reportGalleryPercent();

        // Favorited items are marked read both in memory and in the NewsDao row.
        if (newsItem.isFavorited) {
            newsItem.isRead = true;
            NewsDao.getInstance().update(newsItem, "is_read", true);
        }

        FlurryAgent.endTimedEvent(eventName);

        super.onDestroy();
    }

    // 图集页面接收到此事件,将按照自己逻辑,处理样式以及业务数值等...
    public void onEventMainThread(NewsEvent event) {

        if (!isCurrentNews(event)) return;

        // Type 1 logs a report, type 6 increments the shown comment count, and type 7 replaces the
        // current item and re-queries its state.
        switch (event.type) {

            case 1:

                if (event.newsItem != null) {
                    if (event.newsItem.id.equals(newsItem.id)) {
                        EventLogger.log(newsItem, "is_report", true);
                    }
                }

                break;

            case 6:

                if (countView != null) {

                    countView.setVisibility(View.VISIBLE);

                    int count = 0;

                    // The count is read back from the badge text; empty or unparsable text counts
                    // as 0, so "12" becomes "13" and "" becomes "1".
                    try {
                        if (!TextUtils.isEmpty(countView.getText().toString())) {
                            count = Integer.parseInt(countView.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    count++;

                    countView.setText(count + "");
                    EventLogger.log(newsItem, "is_comment", true);
                }
                break;

            case 7:

                // 获得新闻对象, 之后刷新状态并更新本地缓存
                newsItem = event.newsItem;
                // Re-queries like and favorite state for the replacement item and marks it read in
                // the cache.
                likeCurrentNews();

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A custom exit animation replaces the default one; the key is still passed to
                // super afterwards.
                finish();
                overridePendingTransition(0, R.anim.w);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadNativeAd(NewsItem adItem, BaseAdLoader baseAdLoader) {

        // Ads are inserted only when the current item permits them; with no item the ad is
        // dropped.
        if (newsItem != null && newsItem.canShowAd()) {
            getGalleryAdapter().insertAd(adItem);
        }
    }

}

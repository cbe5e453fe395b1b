/*
 * Full-screen browser for one news item's image gallery. onCreate reads the item and position from
 * the intent, builds a GalleryAdapter, registers on the EventBus, marks the item read, shows the
 * first caption and requests similar articles, which become the adapter's related-news page. A
 * native ad result may add an ad item for featured news. onPageSelected hides the image controls
 * on the related page and the continue card and maps later positions back for the base class.
 * onDestroy derives the read percent from the furthest page reached and logs it with the visited
 * related URLs.
 */
package com.belvalin.mvp.ui.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.account.UserManager2;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.statistics.Analytics;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.dialog.ImageActionDialog;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.event.stats.NewsSourceTracker;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleEventLogger;
import com.belvalin.mvp.ui.newsdetail.tracker.ReadDurationTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.newsdetail.view.DetailActionBarHost;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.R;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.support.ActivityStack;
import com.belvalin.support.BrowsingTracker;
import com.simple.imagebrowser.ImageBrowserActivity;
import com.simple.imagebrowser.adapter.ImagePagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class GalleryBrowserActivity extends ImageBrowserActivity implements View.OnClickListener, NativeAdCallback,
                                                                            DetailActionBarHost {
    /**
     * Static, so one API instance serves every gallery activity.
     */
    private static FeedApi relatedNewsApi = ApiFactory.newFeedApi();
    private View                              detailActionLayout;
    private TextView                          imageDescView;
    private View                              descLayout;
    private NewsItem                          newsItem;
    private int                               newsPosition;
    /**
     * Furthest adapter position selected, including the card and related pages; feeds both
     * read-percent calculations.
     */
    private int                               maxPosition;
    private NewsActionPresenter               newsActionPresenter;
    private ImageView                         favoriteIcon;
    private TextView                          commentCountView;
    /**
     * Kept typed so onDestroy can read visited related URLs without a cast.
     */
    private GalleryAdapter                    adapter2;
    private AdViewFactory                     nativeAdHelper;
    private BrowsingTracker                   browsingTracker;
    private ReadDurationTracker               readTracker = new ReadDurationTracker();
    /**
     * Name of the Flurry timed event ended in onDestroy.
     */
    private String                            flurryEventName = "readArticle";
    /**
     * Empty until initNewsSource runs; passed to readTracker.endRead.
     */
    private String                            newsSource = "";


    @Override
    protected int getLayoutId() {
        return R.layout.galary_imagebrowser_layout;
    }


    /**
     * The source falls back to "main" when the extra is missing or empty; related galleries pass
     * "related". The read log notes whether the item had already been read.
     */
    private void initNewsSource(Intent intent) {
        if (newsItem != null && intent != null) {
            newsSource = intent.getStringExtra("news_source");
            if (TextUtils.isEmpty(newsSource)) {
                newsSource = "main";
            }
            ArticleEventLogger.logReadArticle(newsItem.source, newsSource, !newsItem.isUnread());
            NewsSourceTracker.logNewsSource(newsItem, newsSource);
        }
    }

    /**
     * A null item shows a timeout toast and finishes, but onCreate still continues. Its later
     * steps tolerate null through the null checks and the empty image list from GalleryAdapter.
     */
    public void setNews(NewsItem newsItem, int position) {
        this.newsItem = newsItem;
        if (this.newsItem == null) {
            ToastUtils.showToast(this, R.string.request_timeout);
            finish();
            return;
        }

        applyNewsItem(newsItem);
        newsPosition = position;
        readTracker.startRead(newsItem, position);
    }

    /**
     * Needs newsActionPresenter and commentCountView, so onCreate creates both before calling
     * setNews.
     */
    private void applyNewsItem(NewsItem newsItem) {
        if(newsItem != null){
            updateCommentCount(newsItem);
            newsActionPresenter.isNewsFavorited(UserManager2.getInstance().getCurrentUser().id, newsItem.url, true);
        }
    }

    private void showDescription(String desc) {
        descLayout.setVisibility(View.VISIBLE);
        imageDescView.setText(desc);
    }

    /**
     * Matching is by URL; the current item's URL must be non-null.
     */
    private boolean isCurrentNews(NewsUpdateEvent event) {
        if (null == newsItem || null == event.newsItem) {
            return false;
        }

        return newsItem.url.equals(event.newsItem.url);
    }


    private void showSaveDialog(final Bitmap bitmap) {
        final ImageActionDialog dialog = new ImageActionDialog(this);
        dialog.setOnSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap(bitmap);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The item's version field is shown as the comment count. Zero or less hides it with
     * INVISIBLE, which keeps its layout space.
     */
    private void updateCommentCount(NewsItem newsItem) {
        if (newsItem.version > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(newsItem.version));
        } else {
            commentCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setImageAdapter(ImagePagerAdapter adapter) {
        super.setImageAdapter(adapter);
        bindBitmapListener();
        getGalleryAdapter().setContinueListener(new GalleryAdapter.OnContinueBrowsingListener() {
            @Override
            public void onContinueBrowsing() {
                viewPager.setCurrentItem(21);
            }
        });
    }

    /**
     * Defaults to the item's detail text. A non-empty caption on the image at this adapter
     * position overrides it, and getItemAt applies the card offset.
     */
    private String getDescription(int position) {
        if (newsItem == null) {
            return "";
        }

        String description = newsItem.getDetailText();
        if (adapter != null && adapter.getCount() > 0 && adapter.getCount() > position) {
            ImageItem item = getGalleryAdapter().getItemAt(position);
            if (item != null && !TextUtils.isEmpty(item.caption)) {
                description = item.caption;
            }
        }

        return description;
    }

    @Override
    protected void initSaveButton() {
        findViewById(R.id.galary_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browsingTracker.getNavigator().goBack();
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        GalleryAdapter adapter = getGalleryAdapter();
        if (null == adapter) {
            return;
        }

        int lastPosition = adapter.getCount() - 1;

        // The last page and the continue card at position 20 show related news instead of an image
        if (adapter.hasItems() && (position == lastPosition || (adapter.shouldShowContinueCard() && position == 20))) {
            indicatorView.setVisibility(View.INVISIBLE);
            detailActionLayout.setVisibility(View.INVISIBLE);
            descLayout.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.INVISIBLE);
        } else {
            favoriteIcon.setVisibility(View.VISIBLE);
            detailActionLayout.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            if (adapter.shouldShowContinueCard() && position > 20) {
                super.onPageSelected(position - 1);
            }else {
                super.onPageSelected(position);
            }

            showDescription(getDescription(position));
        }

        maxPosition = Math.max(maxPosition, position);
    }

    /**
     * The ad result comes back through onLoadNativeAd.
     */
    private void loadNativeAd() {
        nativeAdHelper = AdViewFactory.create(getApplicationContext(), this);
        if (newsItem != null) {
            nativeAdHelper.loadAd(newsItem.imgSource, newsItem.source);
        }
    }

    /**
     * Refreshes the like and favorite state, then persists the read flag. It runs again when a
     * type-7 event replaces the item.
     */
    private void markNewsRead() {
        if (newsItem == null || TextUtils.isEmpty(newsItem.url)) {
            return;
        }
        newsActionPresenter.isLikeNews(newsItem);
        newsActionPresenter.isNewsFavorited(UserManager2.getInstance().getCurrentUser().id, newsItem.url, true);
        newsItem.read = true;
        NewsRepository.getDao().save(newsItem);
    }

    private void bindBitmapListener() {
        if (adapter instanceof GalleryAdapter) {
            ((GalleryAdapter) adapter).setBitmapListener(new GalleryAdapter.BitmapLongClickListener() {
                @Override
                public void onBitmapLongClick(final Bitmap bitmap) {
                    showSaveDialog(bitmap);
                }
            });
        }
    }

    /**
     * Null when the current adapter is not a GalleryAdapter.
     */
    private GalleryAdapter getGalleryAdapter() {
        if (adapter instanceof GalleryAdapter) {
            return (GalleryAdapter) adapter;
        }
        return null;
    }

    private void showFirstDescription() {
        showDescription(getDescription(0));
        loadRelatedNews();
    }

    private void loadRelatedNews() {
        if (newsItem == null) {
            return;
        }

        // Asynchronous; the related count is stored in the item's extras before addItems adds the
        // related page.
        relatedNewsApi.loadSimilarArticles(newsItem.url, new ListCallback() {
            @Override
            public void onResponse(ApiResult result, List<NewsItem> newsItems) {
                GalleryAdapter adapter = getGalleryAdapter();
                if (adapter == null || CollectionUtils.isEmpty(newsItems)) {
                    return;
                }

                newsItem.extras.putInt("related_news_count", newsItems.size());
                adapter.addItems(newsItems);
            }
        });
    }

    private void initActionViews() {
        favoriteIcon =(ImageView)findViewById(R.id.news_favorite_imageview);
        favoriteIcon.setOnClickListener(this);
        commentCountView = (TextView)findViewById(R.id.news_comment_count_tv);
        findViewById(R.id.news_comment_layout).setOnClickListener(this);
        findViewById(R.id.more_share_iv).setOnClickListener(this);
    }

    /**
     * Example: maxPosition 9 with 32 pages gives raw_pos "10/32", position "10" and percent
     * 0.3125.
     */
    private void logPercentEvent() {
        Map<String, String> logMap = new HashMap<>();
        int count = maxPosition + 1;
        logMap.put("raw_pos", count + "/" + getGalleryAdapter().getCount());
        logMap.put("position", "" + count);
        logMap.put("percent", "" + (count * 1.0f / getGalleryAdapter().getCount()));
        FlurryAgent.logEvent("gallery_percent", logMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed onto both activity stacks before super.onCreate; onDestroy pops both.
        com.belvalin.mvp.ui.newsdetail.ActivityStack.push(this);
        ActivityStack.pushActivity(this);
        super.onCreate(savedInstanceState);

        detailActionLayout = findViewById(R.id.ll_detail_action_layout);
        imageDescView = (TextView) findViewById(R.id.image_desc_tv);
        descLayout = findViewById(R.id.galary_desc_layout);

        initActionViews();

        setFinishOnTap(false);
        // Must exist before setNews, because applyNewsItem calls it.
        newsActionPresenter = new NewsActionPresenter();
        newsActionPresenter.attach(this, this);

        viewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveCurrentImage();
                return false;
            }
        });

        Intent intent = getIntent();
        NewsItem newsItem = NewsItemIntents.getNewsItem(intent);
        // The position defaults to 0 when the extra is absent.
        setNews(newsItem, intent.getIntExtra("news_position", 0));
        adapter2 = new GalleryAdapter(this, newsItem);
        setImageAdapter(adapter2);

        // Enables onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The item is marked read before the first caption shows and before related news is
        // requested.
        markNewsRead();
        showFirstDescription();

        browsingTracker = BrowsingTracker.getInstance().attach(this);
        loadNativeAd();
        Analytics.logPageView(this, LanguageManager.getInstance().getLocale(this));
        initNewsSource(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stays 0 without a gallery adapter; otherwise, for example, maxPosition 9 over 32 pages
        // gives 10/32 = 0.3125.
        float readPercent = 0f;
        GalleryAdapter adapter = getGalleryAdapter();
        if (adapter != null) {
            readPercent = 1.0f * (maxPosition + 1) / adapter.getCount();
        }

        if(newsItem != null){
            EventFactory.putStringArray(newsItem, "related_article_id", this.adapter2.getVisitedIds());
        }

        if(readTracker != null) {
            readTracker.endRead(newsItem, readPercent, newsSource, null);
        }

        if(nativeAdHelper != null){
            nativeAdHelper.release();
        }

        com.belvalin.mvp.ui.newsdetail.ActivityStack.pop(this);
        ActivityStack.removeActivity(this);
        logPercentEvent();

        // liked is kept in step by onChangeFavIcon; favorited items also get is_read persisted.
        if (newsItem != null && newsItem.liked) {
            newsItem.read = true;
            NewsItemStore.getDao().updateField(newsItem, "is_read", true);
        }

        FlurryAgent.endTimedEvent(flurryEventName);
        super.onDestroy();
    }

    /**
     * Greenrobot EventBus calls this on the main thread because of its method name. Events for
     * other URLs are ignored.
     */
    public void onEventMainThread(NewsUpdateEvent event) {
        if (!isCurrentNews(event)) {
            return;
        }

        switch (event.type) {
            // a comment was added
            case 6:
                if(commentCountView == null)
                    return;
                commentCountView.setVisibility(View.VISIBLE);
                // The new count comes from the displayed text: empty or unparsable text counts as
                // 0, so "3" becomes "4" and empty becomes "1".
                int count = 0;
                try {
                    if (!TextUtils.isEmpty(commentCountView.getText().toString()))
                        count = Integer.parseInt(commentCountView.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                commentCountView.setText("" + (count + 1));
                EventFactory.putBoolean(newsItem, "is_comment", true);
                break;
            // the news was reported
            case 1:
                if(event.newsItem == null || !event.newsItem.url.equals(newsItem.url))
                    return;
                EventFactory.putBoolean(newsItem, "is_report", true);
                break;
            // the full article was fetched
            case 7:
                // Replaces the current item with the fetched copy from GalleryHelper.recordRead
                // and repeats the read marking on it.
                newsItem = event.newsItem;
                markNewsRead();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the exit animation, yet still passes the key to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.dialog_exit_anim);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getActionBarView() {
        // Returns null; this screen has no separate action bar view.
        return null;
    }

    @Override
    public void onChangeFavIcon(boolean isFavorite, int id, boolean hint) {
        favoriteIcon.setClickable(hint);
        newsItem.liked = isFavorite;
        favoriteIcon.setImageResource(isFavorite ?
                                      R.drawable.detail_favorite_select_icon :
                                      R.drawable.detail_favorite_normal_icon);
    }

    @Override
    public void onChangeLikeIcon(NewsItem newsItem, boolean isLike, boolean hint){
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.news_favorite_imageview){
            // Stays unclickable until onChangeFavIcon restores it, which blocks repeated requests.
            favoriteIcon.setClickable(false);
            newsActionPresenter.doFavoriteWithNewItem(newsItem, true);
        }else if(v.getId() == R.id.news_comment_layout){
            CommentsNavigator.open(this, newsItem);
        }else if(v.getId() == R.id.more_share_iv){
            // The share title becomes the detail text, or the caption currently shown when that is
            // empty.
            newsItem.title = newsItem.getDetailText();
            if(TextUtils.isEmpty(newsItem.title)){
                newsItem.title = imageDescView.getText().toString();
            }
            newsActionPresenter.shareToMorePlatforms(newsItem);
            newsActionPresenter.sendShareStatistics(newsItem);
            EventFactory.putBoolean(newsItem, "is_share", true);
        }
    }

    @Override
    public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader) {
        // Only featured news gets the ad item; the parameter is the ad-backed item, not the
        // current news.
        if (this.newsItem != null && this.newsItem.isFeatured) {
            getGalleryAdapter().addRelatedItem(newsItem);
        }
    }
}

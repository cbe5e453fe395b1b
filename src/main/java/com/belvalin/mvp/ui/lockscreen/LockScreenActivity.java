/*
 * Shows a full-screen lock screen with a wallpaper background, a live clock and one news card, and
 * opens the news detail or settings screen when the card is tapped. onCreate first shows the news
 * from the launch intent's extras, then replaces the shared current item with the full record
 * queried from one of two stores. A bound wallpaper service is sent a reply messenger; its reply
 * is forwarded over EventBus to onEventMainThread, which loads the saved wallpaper and then stops
 * the service. The clock and hint animation run only between onResume and onPause, and a
 * horizontal swipe or a long downward swipe closes the screen.
 */
package com.belvalin.mvp.ui.lockscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.LocaleUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.data.news.NewsItemCache;
import com.belvalin.mvp.ui.lockscreen.services.WallPaperService;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.quickread.cache.OfflineNewsStore;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.widgets.swipe.AllSwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.simple.database.callback.ResultCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LockScreenActivity extends Activity {

    private static final String LOG_TAG = "##lock";
    /**
     * Static, so the item survives this activity and is shared by all its instances; card clicks
     * read it at click time rather than the item they were bound with.
     */
    private static NewsItem mCurrentNewsItem;
    /**
     * Static as well, so the once-per-item report rule holds across activity instances.
     */
    private static String sLastReportUrl = "";
    private ImageView backgroundView;
    private TextView monthText;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private View scrollTips;
    private ClockTicker clockTicker;
    private NewsCardView smallCard, bigCard;
    private ValueAnimator tipsAnimator;
    private boolean wallpaperLoaded = false;
    private float downX, downY;

    private BaseDao newsModel;

    private Messenger serviceMessenger;
    private MessageHandler messageHandler = new MessageHandler();
    private Messenger replyMessenger = new Messenger(messageHandler);
    private PowerManager powerManager;
    /**
     * The service replies by sending a message with what 2 to replyMessenger, which MessageHandler
     * passes on to onEventMainThread.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
            // Register the reply messenger with the service.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio service lookups go to the application context, so the AudioManager returned is
        // tied to the application and not to this activity.
        ContextWrapper contextWrapper = new ContextWrapper(newBase) {

            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        // The wrapped context carries the language chosen in LanguageManager, so resources load in
        // that language.
        contextWrapper = LocaleUtils.wrapContext(contextWrapper, LanguageManager.getInstance().getLanguage(this));
        super.attachBaseContext(contextWrapper);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is reported as handled and super is not called, so Back and other keys do
        // not trigger their default handling here.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Distances are raw pixels. A move from (100, 200) to (500, 210) gives deltaX 400
                // and closes the screen; a 400 px upward move does not, since a vertical swipe
                // must end below where it began.
                float deltaX = Math.abs(ev.getX() - downX);
                float deltaY = Math.abs(ev.getY() - downY);
                if (deltaX > 350.0F || (deltaY > 350.0F && ev.getY() > downY)) {
                    finish();
                }
                break;

            default:
                break;
        }
        // The event is still passed on, so views receive it whether or not the screen is closing.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The stub is inflated only on the first call; later calls rebind the same card, set fresh
     * click listeners and make it current. If the stub is missing, null is returned and nothing is
     * bound.
     */
    private NewsCardView bindNewsView(NewsCardView cardView, int resStub, int drawableRes, NewsItem newsItem) {
        if (cardView == null) {
            View view;
            ViewStub viewStub = (ViewStub) findViewById(resStub);
            if (viewStub != null) {
                view = viewStub.inflate();
                if (resStub == R.id.notification_style2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The large card is screen width minus 20 dp and half as tall: on a 1080 px
                    // screen at density 3 that is 1080 - 60 = 1020 wide and 510 high.
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(this, 20.0F);
                    layoutParams.height = layoutParams.width / 2;
                }
                cardView = new NewsCardView(view);
            }
        }

        if (cardView != null) {
            cardView.bind(newsItem, drawableRes);
            cardView.show();
            cardView.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNewsDetail(mCurrentNewsItem);
                }
            });

            cardView.getSettingText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });

            mCurrentNewsItem = newsItem;
        }

        return cardView;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish fades out, including swipes and card clicks.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private static String wallpaperUri(Context context) {
        String path = WallPaperService.getWallpaperPath(context) + File.separator + "wallpaper.png";

        return "file://" + path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are set before setContentView so the window shows over the keyguard from its first
        // frame.
        setupWindowFlags();

        // Language is applied before inflation so the layout's strings use it.
        LocaleUtils.applyLocale(this, LanguageManager.getInstance().getLanguage(this));
        setContentView(R.layout.notification_lockscreen_main);


        // initViews must run before handleIntent and the swipe setup, since later code uses the
        // views it finds.
        initViews();

        Intent intent = getIntent();
        handleIntent(intent);
        setupSwipeLayout();

        EventBus.getDefault().register(this);

        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then registers
        // replyMessenger with it.
        bindService(new Intent(LockScreenActivity.this, WallPaperService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void setupSwipeLayout() {
        final AllSwipeLayout swipeLayout = new AllSwipeLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(lp);
        swipeLayout.bindActivity(LockScreenActivity.this);

        // Track swipes from the bottom edge over the whole screen height.
        swipeLayout.setEdgeTrackingEnabled(AllSwipeLayout.EDGE_BOTTOM);
        // With an edge size equal to the screen height, a swipe from any point on the screen
        // counts as starting from the bottom edge.
        swipeLayout.setEdgeSize(getResources().getDisplayMetrics().heightPixels);
    }

    private void handleIntent(Intent intent) {
        // The "id" extra is used both as the news URL and as the key of the store query.
        String url = intent.getStringExtra("id");
        showNews(intent, url);
        // showNews draws at once from the extras; loadNews later replaces the current item when
        // the query returns.
        loadNews(intent, url);
    }

    private void loadNews(Intent intent, final String url) {
        String store = intent.getStringExtra("db_source");
        // The match ignores case; a missing or other value uses NewsItemCache.
        if ("QuickRead".equalsIgnoreCase(store)) {
            newsModel = new OfflineNewsStore();
        } else {
            newsModel = new NewsItemCache();
        }
        newsModel.query("id=?", new String[]{url}, new ResultCallback2<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                // Only the first result is used; an empty or null list logs an error and closes
                // the screen.
                if (CollectionUtils.isNotEmpty(newsItems)) {
                    NewsItem item = newsItems.get(0);

                    if (item != null) {
                        mCurrentNewsItem = item;
                        requestQuickReadItem(url);
                    }
                } else {
                    DebugLog.logError(LOG_TAG, "mBaseModel query news: query failed");
                    finish();
                }
            }
        });
    }

    /**
     * Loads the wallpaper image saved by the WallPaperService.
     */
    private void loadWallpaper(final SimpleImageLoadingListener listener) {
        String wallpaper = wallpaperUri(getApplicationContext());
        // Measured size depends on whether layout has run yet.
        ImageSize size = new ImageSize(backgroundView.getMeasuredWidth(), backgroundView.getMeasuredHeight());
        ImageLoaderHelper.getInstance().loadImage(wallpaper, size, buildImageOptions(), listener);
    }

    /**
     * Once loaded, a QuickRead item is removed from the offline store by its id; for NewsItemCache
     * nothing happens.
     */
    private void requestQuickReadItem(String url) {
        if (newsModel != null && newsModel instanceof OfflineNewsStore) {
            ((OfflineNewsStore) newsModel).deleteById(url);
        }
    }

    private void showNews(Intent intent, String url) {
        // Built only from the extras: URL, title, and a single image with zero width and height.
        NewsItem newsItem = NewsItem.create();
        newsItem.url = url;
        newsItem.title = intent.getStringExtra("title");

        List<ImageItem> images = new ArrayList<>();
        images.add(new ImageItem(intent.getStringExtra("top_image_url"), 0, 0));

        newsItem.images = images;

        if (isBigStyle(newsItem)) {
            // Hide small notification covered by big notification
            if (smallCard != null) smallCard.hide();
            bigCard = bindNewsView(bigCard, R.id.notification_style2, R.drawable.lock_scr_news_b, newsItem);

        } else {
            if (bigCard != null) bigCard.hide();
            smallCard = bindNewsView(smallCard, R.id.notification_style1, R.drawable.lock_scr_news_s, newsItem);
        }
    }

    private static DisplayImageOptions buildImageOptions() {
        // Memory and disk caching are off, so each load reads the file again, and RGB_565 stores
        // two bytes per pixel.
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Always uses the small card style.
     *
     * @param newsItem
     */
    private boolean isBigStyle(NewsItem newsItem) {
        return false;
    }

    private void setupWindowFlags() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Items without a URL are not reported; otherwise both a named event and a tracked show event
     * are sent.
     */
    private void reportNewsShown(NewsItem newsItem) {
        if(newsItem == null || TextUtils.isEmpty(newsItem.url)) {
            return;
        }
        Analytics.logEvent("lock_scr_news_show");
        Analytics.getInstance().track(EventFactory.newsLockScreenEvent(newsItem.url, "show"));
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.background);
        monthText = (TextView) findViewById(R.id.clock_month);
        dayText = (TextView) findViewById(R.id.clock_day);
        hourText = (TextView) findViewById(R.id.clock_hour);
        minuteText = (TextView) findViewById(R.id.clock_minute);
        scrollTips = findViewById(R.id.scroll_tips);


        // Only success is handled here; if this load fails, wallpaperLoaded stays false and
        // onEventMainThread tries again with a blurred fallback.
        loadWallpaper(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                wallpaperLoaded = true;
                backgroundView.setImageBitmap(loadedImage);
            }
        });
    }

    private void openNewsDetail(final NewsItem newsItem) {
        // The screen finishes at once and the detail screen starts 350 ms later; the item is
        // posted as an event just before the activity starts.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsItemIntents.postNewsItemEvent(newsItem);
                startActivity(buildDetailIntent(newsItem));
            }
        }, 350L);
        finish();
    }

    private void openSettings() {
        Analytics.logEvent("lock_scr_news_setting");
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LockScreenActivity.this, SettingActivity.class);
                intent.putExtra("ignore_status", true);

                startActivity(intent);
            }
        }, 350L);
        finish();
    }

    private Intent buildDetailIntent(NewsItem item) {
        Intent intent = new Intent();
        // Tab and ad items open the video detail screen, all others the news detail screen.
        intent.setClass(this, item.isTab() || item.isAd() ? VideoDetailActivity.class : NewsDetailActivity.class);
        intent.putExtra("lock_screen_news", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "lock_screen");

        // A unique data uri for every launch.
        intent.setData(Uri.parse("lockscreen://news/" + System.currentTimeMillis()));
        return intent;
    }

    private void startClock() {
        // A new ticker and thread are made on each resume; onPause stops the last one.
        clockTicker = new ClockTicker(this);
        new Thread(clockTicker).start();
    }

    /**
     * Called by ClockTicker through runOnUiThread, so the text views are only touched on the UI
     * thread.
     */
    public void setClockText(String month, String day, String hour, String minute) {
        monthText.setText(month);
        dayText.setText(day);
        hourText.setText(hour);
        minuteText.setText(minute);
    }

    private void stopClock() {
        if (clockTicker != null) {
            clockTicker.stop();
        }
    }

    private boolean isScreenOn() {
        // The PowerManager is looked up once and kept.
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        return powerManager.isScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the screen off, resume starts no animation, clock or report; onPause still runs its
        // null-checked cleanup.
        if (!isScreenOn()) {
            return;
        }

        startTipsAnimation();

        DebugLog.logError(LOG_TAG, "onResume");
        startClock();

        if (mCurrentNewsItem == null) return;

        // Report each news item only once
        if (!TextUtils.isEmpty(sLastReportUrl) && sLastReportUrl.equals(mCurrentNewsItem.url)) {
            return;
        }

        sLastReportUrl = mCurrentNewsItem.url;
        reportNewsShown(mCurrentNewsItem);
    }


    private void startTipsAnimation() {
        if (tipsAnimator == null) {
            // cancelTipsAnimation clears this field, so each resume after a pause builds a new
            // animator.
            tipsAnimator = ObjectAnimator.ofFloat(scrollTips, View.ALPHA, 0, 1);
        }

        // Alpha goes 0 to 1 in 2.5 s and back again, so the hint fades in and out every 5 s until
        // cancelled.
        tipsAnimator.setDuration(2500L);
        tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        tipsAnimator.setRepeatMode(ValueAnimator.REVERSE);
        tipsAnimator.start();
    }

    private void cancelTipsAnimation() {
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        cancelTipsAnimation();
        stopClock();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logError(LOG_TAG, "onNewIntent");
        // The new intent is handled directly; getIntent() still returns the launching one.
        handleIntent(intent);
    }

    /**
     * EventBus calls this on the main thread for each posted Message, which here comes from
     * MessageHandler.
     */
    public void onEventMainThread(Message message) {
        if (!wallpaperLoaded) {
            loadWallpaper(new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    wallpaperLoaded = true;
                    backgroundView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the blurred wallpaper from the service is shown, and
                    // wallpaperLoaded is set so no further load is tried.
                    backgroundView.setImageBitmap(WallPaperService.loadBlurredWallpaper(getApplicationContext()));
                    wallpaperLoaded = true;
                }
            });
        }
        // The service is stopped even when the wallpaper was already loaded.
        stopService(new Intent(getApplicationContext(), WallPaperService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        DebugLog.logError(LOG_TAG, "onDestroy");
        backgroundView.setImageBitmap(null);
        cancelTipsAnimation();
        // Drops any service reply still queued, so none reaches EventBus after unregister.
        messageHandler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
    }

    /**
     * Static, so it holds no reference to the activity; it is built with the activity on the main
     * thread and so posts from the main looper.
     */
    private static class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Messages with any other what value are ignored.
            if (2 == message.what) {
                EventBus.getDefault().post(message);
            }
        }
    }
}

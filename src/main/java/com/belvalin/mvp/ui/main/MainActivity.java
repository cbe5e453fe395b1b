package com.belvalin.mvp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.startup.AppStartup;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.promotions.PromBalanceDialog;
import com.belvalin.dialog.promotions.PromBalancePresenter;
import com.belvalin.event.bus.VideoEvent;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.fragments.MainFragment;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.presenter.QuitPresenter;
import com.belvalin.mvp.ui.main.widgets.VideoTabTipsAnimator;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.promotion.checkin.PromotionFragment;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

/**
 * 主界面: the bottom tabs (home feed, video, short video, follow, me, make money) over one
 * fragment container. Intents from push, deep links and notifications are handed on to the tabs.
 */
public class MainActivity extends BaseLoginActivity implements MainView {

    private static MainActivity instance;

    /**
     * True until the home fragment of the first main screen is torn down.
     */
    public static boolean isFirstLaunch = true;

    /**
     * Whether a full-screen ad is up. No ad network fills here, so it stays false.
     */
    public static boolean isAdsLoaded = false;

    /**
     * Set when the screen was opened from the offline news tip; the For-you feed then loads the
     * offline news and clears it.
     */
    public boolean isFlagged = false;

    public RelativeLayout rootLayout;

    private MainTab mainTab;
    private final QuitPresenter quitPresenter = new QuitPresenter();
    private final TreasureViewHelper overlayHelper = new TreasureViewHelper();

    /**
     * The main screen while it exists, else null.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // The main screen is a start of the app: the base activity's restart check must not send
        // it back to itself.
        AppStartup.getInstance().resetPending();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.layout_main_root);
        isFlagged = getIntent().getBooleanExtra("offline_news_tip", false);

        mainTab = new MainTab(this, rootLayout, this, getIntent());
        mainTab.initTabs();
        mainTab.scheduleBadgeHide();
        mainTab.handlePushIntent(getIntent());

        quitPresenter.attach(this, this);
        overlayHelper.scheduleTreasure((ViewGroup) findViewById(R.id.main_overlay_layout), mainTab.getTabCount());

        openImmersionVideo(getIntent());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MainFragment reads the activity's intent for deep links, so the new one replaces it.
        setIntent(intent);
        if (intent.getBooleanExtra("offline_news_tip", false)) {
            isFlagged = true;
        }
        if (mainTab != null) {
            mainTab.handleIntent(intent);
        }
        openImmersionVideo(intent);
    }

    /**
     * An immersion video push opens its video full screen over the main screen.
     */
    private void openImmersionVideo(Intent intent) {
        if (!intent.getBooleanExtra("immersion_video", false)) {
            return;
        }
        NewsItem item = NewsItemIntents.getNewsItem(intent);
        if (item != null) {
            ImmerseVideoActivity.start(this, item, true, true);
        }
    }

    /**
     * A deep link to a video channel (belvalin://main-tab/video/<cat>) opens it in the video tab.
     */
    public void onEventMainThread(VideoEvent event) {
        if (mainTab != null) {
            mainTab.showVideoTab(event.category);
        }
    }

    public MainTab getTabController() {
        return mainTab;
    }

    public void setTabIndex(int index) {
        mainTab.selectTab(index);
    }

    /**
     * The promotion tab hides the bar (animated) on its inner pages and brings it back on its index
     * pages.
     */
    public void setBottomBarEnabled(boolean enabled) {
        mainTab.toggleBar(enabled);
    }

    public void setBottomBarVisible(boolean visible) {
        mainTab.setBarVisible(visible);
    }

    @Override
    public void setStatusBarColor(int color) {
        StatusBarUtils.setStatusBarColor(this, color);
    }

    @Override
    public boolean isTabAnimating() {
        return VideoTabTipsAnimator.isRunning();
    }

    @Override
    public void stopTabAnimation() {
        VideoTabTipsAnimator.stop();
    }

    /**
     * A video playing full screen.
     */
    @Override
    public boolean isVideoPlayingFlag() {
        return IframeVideoPlayer.getSharedInstance().isPlayerPlaying() || Mp4VideoPlayer.getSharedInstance().isPlayerPlaying();
    }

    @Override
    public TreasureViewHelper getOverlayHelper() {
        return overlayHelper;
    }

    @Override
    public void exitApp() {
        BaseVideoPlayer.releaseAll();
        finish();
    }

    /**
     * After a login whose balance passes shouldShowAccountDialog (money left on the install's
     * device account), the balance dialog lets the user pick the account to withdraw.
     */
    @Override
    public void onLogin(User user) {
        super.onLogin(user);
        if (mainTab != null) {
            mainTab.onUserChanged(user);
        }
        if (PromBalancePresenter.shouldShowAccountDialog(user.puBalance)) {
            new PromBalanceDialog(this, user.puBalance).show();
        }
    }

    /**
     * Back leaves a full-screen video or an open comment list first, then goes back inside the
     * promotion page, then to the home tab and its first channel; only then does it ask to quit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || mainTab == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (isVideoPlayingFlag() || isCommentListShowing()) {
            return super.onKeyDown(keyCode, event);
        }
        PromotionFragment promotionFragment = mainTab.getPromotionFragment();
        if (mainTab.isPromotionSelected() && promotionFragment.canHandleBack()) {
            promotionFragment.handleBack();
            return true;
        }
        if (!mainTab.isMainSelected()) {
            mainTab.selectTab(0);
            return true;
        }
        MainFragment mainFragment = mainTab.getMainFragment();
        if (mainFragment != null && mainFragment.isNotOnFirstTab()) {
            mainFragment.goToFirstTab();
            return true;
        }
        quitPresenter.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The first main screen has been used: later launches skip the interest picker.
        AppSettings.getInstance().markLaunched();
        EventBus.getDefault().unregister(this);
        overlayHelper.release();
        quitPresenter.detach();
        if (mainTab != null) {
            mainTab.onDestroy();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

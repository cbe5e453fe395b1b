/*
 * Builds and drives the main screen's bottom navigation bar. setupTabs turns the configured tab
 * list into lazily created tab items, and onTabSelected swaps the visible fragment in the
 * container, runs the selected item's hooks and logs the change. The listener stores
 * lastSelectedPosition only after each selection, so analytics still see the previous tab. Home
 * and video badges are shown and hidden through main-looper handlers, and the bar can slide out
 * only while the promotion tab is current. initTabs must run first because it looks up shadowView
 * and attaches the listener; onDestroy drops every pending post.
 */
package com.belvalin.mvp.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.ashokvarma.bottomnavigation.NavigationTab;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.app.tracker.AppTracker;
import com.belvalin.config.AppSettings;
import com.belvalin.config.AppSettings2;
import com.belvalin.config.PromConfig;
import com.belvalin.config.TabsConfig;
import com.belvalin.config.VideoTabConfig;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.main.fragments.MainFragment;
import com.belvalin.mvp.ui.main.fragments.MeFragment;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.popup.TabGuide;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.ShortVideoStaggeredFragments;
import com.belvalin.mvp.ui.main.newslist.videotab.VideoTab;
import com.belvalin.mvp.ui.main.newslist.videotab.VideoTabFactory;
import com.belvalin.mvp.ui.main.subscribe.SubscribedNewsFragment;
import com.belvalin.mvp.ui.main.tab.LazyTabItem;
import com.belvalin.mvp.ui.main.widgets.VideoTabTipsAnimator;
import com.belvalin.mvp.ui.promotion.checkin.PromotionFragment;
import com.belvalin.mvp.ui.promotion.util.PromTracker;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.res.R;
import com.belvalin.support.ActivityStack;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.bus.events.TabChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理主界面中Tab相关逻辑
 */
public class MainTab {

    private Activity activity;
    /**
     * Static, so shared by every instance; setupTabs overwrites it with the last bar index, and
     * isPromotionSelected and handleIntent compare against it.
     */
    public static int lastTabIndex = 3;
    /**
     * Read once when the object is built; it picks the video tab's icon, title and fragment kind,
     * and suppresses the video badge.
     */
    boolean covidMode = VideoTabConfig.getInstance().hasVideoTabH5();

    private final NavigationBar navigationBar;
    private View rootView;
    // 底部栏动画是否进行中
    private boolean barAnimating = false;

    /**
     * Starts as the intent's "tab" extra; setupTabs may move it to a highlighted tab and clamps it
     * to the item count.
     */
    private int initialTab;

    /**
     * Written only after onTabSelected returns, so during that call it still holds the previous
     * index, which the analytics "from" field relies on.
     */
    private int lastSelectedPosition;

    /**
     * Passed to MeFragment only when it is first created; later changes reach it through
     * setMeUserLevel.
     */
    private int meUserLevel = 0;
    /**
     * Pending promotion inputs that the promotion and me fragments consume; the promotion tab's
     * onShow clears both.
     */
    private Bundle promotionBundle;
    private String promotionParam = "";
    // 视频Tab是否已加载
    private boolean videoTabLoaded = false;

    /**
     * Kept apart from uiHandler so scheduleBadgeHide can clear all of its messages without
     * cancelling tab-selection posts.
     */
    private Handler badgeHandler = new Handler(Looper.getMainLooper());
    private View shadowView;

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private final TabGuide redDotHelper = new TabGuide();

    /**
     * tab 下标到 tab tag 的映射
     */
    private Map<Integer, String> tabNames = new HashMap<>();

    private MainView host;

    ///////////////////////////////////////////////////////////////////////////
    // 主tab
    ///////////////////////////////////////////////////////////////////////////
    private LazyTabItem homeTab = new LazyTabItem(R.drawable.icon_tabbar_refresh,
            R.string.refresh,
            R.color.belvalin_red) {

        @Override
        protected Fragment createFragment() {
            return new MainFragment();
        }
    };

    private VideoTab videoFragment;
    /**
     * createFragment keeps its result in videoFragment so showVideoTab, onUserChanged and onShow
     * can reach it.
     */
    LazyTabItem videoTab = new LazyTabItem(covidMode ? R.drawable.icon_tabbar_convid : R.drawable.icon_tabbar_video_selected,
            covidMode ? R.string.covid_2019 : R.string.video) {

        @Override
        protected Fragment createFragment() {
            videoFragment = VideoTabFactory.createVideoTab(covidMode);
            return (Fragment) videoFragment;
        }

        @Override
        public void onShow() {
            // 第一次或者是视频列表为空的情况下，去加载一次
            if (!videoTabLoaded || videoFragment.isEmptyList()) {
                videoFragment.refreshCategory("video");
                videoTabLoaded = true;
            }
            // Runs on every show, not only the first one.
            AppSettings.getInstance().incrementOfflineShowTime();
            // Only acts when a video badge exists and is still visible.
            dismissVideoBadge();
        }
    };

    LazyTabItem shortVideoTab = new LazyTabItem(R.drawable.icon_tabbar_show_selected, R.string.short_video) {
        @Override
        protected Fragment createFragment() {
            return new ShortVideoStaggeredFragments();
        }
    };

    LazyTabItem subscribeTab = new LazyTabItem(R.drawable.icon_tabbar_follow_selected, R.string.subscribe) {
        @Override
        protected Fragment createFragment() {
            return new SubscribedNewsFragment();
        }
    };

    private MeFragment meFragment;

    /**
     * meFragment is cached here, so its unread count is fixed at first creation, while
     * applyPromotion runs on every createFragment call with the current pending inputs.
     */
    LazyTabItem meTab = new LazyTabItem(R.drawable.icon_tabbar_me_selected, R.string.me) {
        @Override
        protected Fragment createFragment() {
            if (meFragment == null) {
                meFragment = new MeFragment().withUnreadCount(meUserLevel);
            }
            meFragment.applyPromotion(promotionBundle, promotionParam);
            return meFragment;
        }
    };

    /**
     * The fragment is built once, using whatever bundle and push URL are pending at that moment.
     */
    LazyTabItem promotionTab = new LazyTabItem(R.drawable.tab_promotion_select, R.string.make_money, R.color.prom_toolbar_color) {
        @Override
        protected Fragment createFragment() {
            if (promotionFragment == null) {
                promotionFragment = PromotionFragment.newInstance(promotionBundle, host.getSocialPresenter());
                promotionFragment.setPushUrl(promotionParam);
            }
            return promotionFragment;
        }

        @Override
        public void onShow() {
            // onTabSelected calls onHide on the selected item before the switch and onShow after
            // it, so onHide below still sees these inputs and they are cleared only afterwards.
            promotionBundle = null;
            promotionParam = "";
            PromTracker.track("to_prom_tab");
        }

        @Override
        public void onHide() {
            host.getOverlayHelper().removeTreasure();
            // A URL in the bundle wins over promotionParam; with neither one present, a navigation
            // event is posted instead.
            if (promotionBundle != null && !TextUtils.isEmpty(promotionBundle.getString("url", ""))) {
                promotionFragment.loadUrlIfNeeded(promotionBundle.getString("url", ""), false);
            } else if (!TextUtils.isEmpty(promotionParam)) {
                promotionFragment.reloadWithUrl(promotionParam);
            } else {
                postLoginEvent();
            }
        }
    };

    private PromotionFragment promotionFragment;
    /**
     * Handles taps from the bar; each selection also triggers tracking and a close request to the
     * mini player.
     */
    private NavigationBar.OnTabSelectedListener tabSelectListener = new NavigationBar.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int index) {
            MainTab.this.onTabSelected(index);
            AppTracker.getInstance().track();
            MiniVideoController.postClosePlayer();
            // 每次选择完成之后，用于记录上一次点击的是第几个tab，方便发送埋点
            lastSelectedPosition = index;
        }

        @Override
        public void onTabUnselected(int index) {
            // 此处不做处理
        }

        @Override
        public void onTabReselected(int index) {
            // 先兼容一次 首页tab
            if (index == 0 && mainFragment != null && !host.isTabAnimating()
                    && !host.isVideoPlayingFlag()) {
                mainFragment.onIndexChanged(index);
                return;
            }
            if (currentFragment instanceof IndexListener) {
                ((IndexListener) currentFragment).onIndexChanged(index);
            }
        }
    };

    /**
     * Posted by scheduleBadgeHide once the configured remaining badge time has passed.
     */
    private final Runnable hideBadgeRunnable = new Runnable() {
        @Override
        public void run() {
            hideHomeBadge();
        }
    };

    private Fragment currentFragment;
    private MainFragment mainFragment;
    /**
     * Item count after the latest setupTabs.
     */
    private int tabCount;
    private com.ashokvarma.bottomnavigation.BadgeItem homeBadge;
    private com.ashokvarma.bottomnavigation.BadgeItem videoBadge;

    /**
     * getStringExtra yields null when "promotion_param" is absent; later checks go through
     * TextUtils.isEmpty, which accepts null.
     */
    public MainTab(Activity activity, View rootView, MainView host, Intent intent) {
        this.activity = activity;
        this.rootView = rootView;
        navigationBar = (NavigationBar) this.rootView.findViewById(R.id.bottom_nav_layout);
        this.host = host;
        initialTab = intent.getIntExtra("tab", 0);
        promotionParam = intent.getStringExtra("promotion_param");
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each tab keeps its view state; the
     * first time a target is used it is added to the container.
     */
    private void switchFragment(Fragment target, int statusBarColor) {
        // A null target or a repeat of the current one is logged and ignored, so the status bar
        // colour and bar state stay unchanged.
        if (target == null || target == currentFragment) {
            Log.e("", "### target = " + target + ", current fragment : " + currentFragment);
            return;
        }
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!target.isAdded()) {
            transaction.add(R.id.main_fragment_container, target);
        } else {
            transaction.show(target);
        }
        // Allows the switch even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
        host.setStatusBarColor(resolveColor(statusBarColor));
        currentFragment = target;
        // Any non-promotion fragment forces the bar back on screen; the promotion tab keeps its
        // current bar state so toggleBar can hide it.
        if (!(currentFragment instanceof PromotionFragment)) {
            setBarVisible(true);
        }
    }

    private int resolveColor(int colorRes) {
        return activity.getResources().getColor(colorRes);
    }

    private void addHomeTab() {
        homeTab.setInactiveIconResource(R.drawable.icon_tabbar_home)
                .setInactiveTitle(R.string.home)
                .setActiveColorResource(R.color.belvalin_red);
        // The badge is created only when the config enables it, and it starts shown only while
        // remaining time is positive; scheduleBadgeHide hides it later.
        if (HomeBadgeConfig.getInstance().isBadgeEnabled()) {
            homeBadge = new com.ashokvarma.bottomnavigation.BadgeItem();
            homeTab.setBadgeItem(homeBadge);
            if (HomeBadgeConfig.getInstance().getRemainingTime() > 0) {
                homeBadge.show();
            }
        }
        navigationBar.addItem(homeTab);
    }

    private void addVideoTab() {
        int videoDrawIcon = covidMode ? R.drawable.icon_tabbar_convid : R.drawable.icon_tabbar_video_normal;
        int videoTitle = covidMode ? R.string.covid_2019 : R.string.video;
        videoTab.setInactiveIconResource(videoDrawIcon)
                .setInactiveTitle(videoTitle)
                .setActiveColorResource(R.color.belvalin_red);
        // No badge is created in covid mode, so dismissVideoBadge then finds videoBadge null and
        // does nothing.
        if (VideoBadgeConfig.getInstance().shouldShowBadge() && !covidMode) {
            videoBadge = new com.ashokvarma.bottomnavigation.BadgeItem();
            videoTab.setBadgeItem(videoBadge);
        }
        navigationBar.addItem(videoTab);
    }

    private void addPromotionTab() {
        // With the switch off the tab is not added, so lastTabIndex lands on an earlier tab and
        // any treasure overlay is removed.
        if (PromConfig.isPromSwitchOn()) {
            promotionTab.setInactiveIconResource(R.drawable.tab_promotion).setActiveColorResource(R.color.select_prom_color);
            navigationBar.addItem(promotionTab);
        } else {
            host.getOverlayHelper().removeTreasure();
        }
    }

    /**
     * Animates the item at index 1, the video tab's slot, and only once the treasure guide has
     * been shown; the tab count is handed to the animator.
     */
    private void showVideoTips() {
        if (navigationBar == null || !VideoBadgeConfig.getInstance().shouldShowBadge()) {
            return;
        }
        int tabCount = navigationBar.getNavigationItems().size();
        VideoTabTipsAnimator animator = new VideoTabTipsAnimator(tabCount);
        NavigationTab videoTab = navigationBar.getItemTab(1);
        if (videoTab != null && PromConfig.isTreasureGuideShown()) {
            videoTab.setItemAnimator(animator);
            videoTab.startItemAnimation();
        }
    }

    private void postLoginEvent() {
        // 避免和 Quiz Activity 弹窗冲突
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityStack.getTopActivity() instanceof QuizActivity) {
                    return;
                }
                EventBus.getDefault().post(NavigationEvent.create());
            }
        }, 300);
    }

    private void dismissVideoBadge() {
        if (videoBadge != null && !videoBadge.isHidden()) {
            videoBadge.hide();
            VideoBadgeConfig.getInstance().markClicked();
        }
    }

    /**
     * showVideoTab cancels this 666 ms post so it cannot override a later jump to the video tab.
     */
    private void postSelectFirstTab() {
        // 延迟选中第一个tab
        uiHandler.postDelayed(selectFirstTabRunnable, 666);
    }

    private Runnable selectFirstTabRunnable = new Runnable() {
        @Override
        public void run() {
            navigationBar.selectTab(0);
        }
    };

    void initTabs() {
        // Looked up before the null check because setBarVisible and toggleBar use it.
        shadowView = rootView.findViewById(R.id.shadow_view);
        if (navigationBar == null) {
            return;
        }
        navigationBar.setMode(NavigationBar.MODE_FIXED);
        navigationBar.setBackgroundStyle(NavigationBar.BACKGROUND_STYLE_STATIC);
        navigationBar.setBarBackgroundColor(R.color.color_ffffff);
        navigationBar.setInActiveColor(R.color.nav_inactive_color);

        // Runs before the listener is attached; a non-zero start tab is selected again 10 ms
        // later, and that post reaches the listener.
        setupTabs(initialTab);

        navigationBar.setTabSelectedListener(tabSelectListener);
        showVideoTips();

        // 默认展示推荐列表，mainFragment 后续需要判空
        mainFragment = (MainFragment) homeTab.getOrCreateFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, mainFragment)
                .commitAllowingStateLoss();
        // Recorded so the first switchFragment hides the home fragment.
        currentFragment = mainFragment;
    }

    /**
     * @param index 直接选中导航栏下标
     */
    public void selectTab(int index) {
        navigationBar.selectTab(index);
    }

    /**
     * Only a "tab" extra equal to the last index selects that tab; any other value, including the
     * default 0, schedules a return to the first tab and hands the intent to mainFragment. With
     * four tabs, tab=3 selects tab 3, while tab=1 still ends on tab 0.
     */
    void handleIntent(Intent intent) {
        int tabIndex = intent.getIntExtra("tab", 0);
        promotionParam = "";
        promotionParam = intent.getStringExtra("promotion_param");
        if (tabIndex == lastTabIndex) {
            selectTab(lastTabIndex);
        } else if (mainFragment != null) {
            postSelectFirstTab();
            mainFragment.handleIntent(intent);
        }
        // Runs for every intent, whichever branch was taken above.
        handlePushIntent(intent);
    }

    void setPromotionBundle(Bundle bundle) {
        promotionBundle = bundle;
    }

    /**
     * Fragments that have not been created yet are skipped.
     */
    void onUserChanged(User user) {
        if (meFragment != null) {
            meFragment.onUserChanged(user);
        }
        if (videoFragment != null) {
            videoFragment.onUserChanged(user);
        }
    }

    /**
     * Selects index 1 unless it is already the last selection, then waits 500 ms before choosing
     * the channel so the video fragment has time to be created and shown.
     */
    public void showVideoTab(final String channel) {
        // 取消待执行的选中第一个tab
        uiHandler.removeCallbacks(selectFirstTabRunnable);
        // 视频tab 在第2个位置，所以选择第2个tab
        if (lastSelectedPosition != 1 && navigationBar != null) {
            navigationBar.selectTab(1);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoFragment != null) {
                    videoFragment.selectChannel(channel);
                }
            }
        }, 500);
    }

    /**
     * Pending animations are cleared first. The bar is hidden only when hiding is asked for while
     * the promotion tab is current; every other call shows it with zero translation.
     */
    public void setBarVisible(boolean visible) {
        navigationBar.clearAnimation();
        shadowView.clearAnimation();
        if (visible || !isPromotionSelected()) {
            navigationBar.setVisibility(View.VISIBLE);
            navigationBar.setTranslationY(0);
            shadowView.setVisibility(View.VISIBLE);
            shadowView.setTranslationY(0);
        } else {
            navigationBar.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the cached video fragment and rebuilds the bar around the last selection.
     * videoTabLoaded stays true, so the new fragment reloads on show only if its list is empty.
     */
    void resetVideoTab() {
        videoFragment = null;
        videoTab.releaseFragment();
        navigationBar.updateResource();
        setupTabs(lastSelectedPosition);
        showVideoTips();
    }

    /**
     * 设置个人中心的用户等级
     */
    void setMeUserLevel(int userLevel) {
        // Negative values are ignored and the previous level is kept; the badge is pushed to the
        // fragment only when it exists and either the level is positive or settings ask for the
        // badge.
        if (userLevel >= 0) {
            meUserLevel = userLevel;
        }
        if ((meUserLevel > 0 || AppSettings2.getInstance().shouldShowMeBadge()) && meFragment != null) {
            meFragment.updateNotificationBadge(meUserLevel);
        }
    }

    /**
     * 处理带 push_id 且指定了 tab 的 push intent
     */
    void handlePushIntent(Intent intent) {
        // Acts only when push_id is non-empty and a "tab" extra is present; it then handles the
        // push, cancels the notification (id 0 when absent) and removes the cached push.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("push_id"))) {
            return;
        }
        if (intent.hasExtra("tab")) {
            String pushID = intent.getStringExtra("push_id");
            PushHandler.handlePush(activity, pushID, "promotion");
            NotificationHelper.cancelNotification(intent.getIntExtra("notify_id", 0));
            PushDispatcher.getInstance().removeCached(pushID);
        }
    }

    /**
     * Ignored while an animation runs or when the bar already has the requested visibility. Off
     * the promotion tab the bar is simply reset to visible. Otherwise the current offset decides:
     * with a 150 px bar, hiding from offset 0 animates 0 to 150 and ends GONE, and showing from
     * offset 150 animates 150 to 0.
     */
    public void toggleBar(boolean visible) {
        if (barAnimating || isBarVisible(visible)) {
            return;
        }
        navigationBar.clearAnimation();
        shadowView.clearAnimation();
        int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.fixed_height);
        int fromY = visible ? barHeight : 0;
        int toY = visible ? 0 : barHeight;
        navigationBar.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        if (!isPromotionSelected()) {
            navigationBar.setTranslationY(0);
            shadowView.setTranslationY(0);
            return;
        }
        float currentY = navigationBar.getTranslationY();
        // 只有 Tab 明确处于 显示态/隐藏态，才执行动画
        if (visible && currentY > 3 || !visible && currentY < 3) {
            barAnimating = true;
            animateBar(visible, fromY, toY);
        } else {
            barAnimating = false;
            navigationBar.setTranslationY(0);
            shadowView.setTranslationY(0);
        }
    }

    /**
     * True when the bar's visibility already matches the request: GONE for hide, VISIBLE for show.
     */
    private boolean isBarVisible(boolean visible) {
        return !visible && navigationBar.getVisibility() == View.GONE
                || visible && navigationBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the bar is animated; the shadow jumps to the final offset and visibility when the 300
     * ms animation ends, and barAnimating is released there.
     */
    private void animateBar(final boolean visible, int fromY, final int toY) {
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(navigationBar, "translationY", fromY, toY);
        translationAnim.setDuration(300);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                barAnimating = false;
                navigationBar.setTranslationY(toY);
                navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                shadowView.setTranslationY(toY);
                shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        set.playTogether(translationAnim);
        set.start();
    }

    /**
     * Rebuilds the bar from config. Only main tabs are added, and tabNames maps each bar index to
     * its tag for the click_tab event.
     */
    private void setupTabs(int selectedIndex) {
        navigationBar.clearAll();
        tabNames.clear();
        List<com.belvalin.beans.MainTab> tabs = TabsConfig.getInstance().getTabs();
        int followIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            com.belvalin.beans.MainTab tab = tabs.get(i);
            // The index the next added item will get.
            int position = navigationBar.getNavigationItems().size();
            // 未指定 tab 时，选中第一个高亮的 tab
            if (selectedIndex == 0 && tab.highlighted && position != 0
                    && com.belvalin.beans.MainTab.isMainTab(tab.tag)) {
                selectedIndex = position;
            }
            if (com.belvalin.beans.MainTab.isMainTab(tab.tag)) {
                tabNames.put(tabNames.size(), tab.tag);
                if (tab.isForYou()) {
                    addHomeTab();
                }
                if (tab.isVideoMain()) {
                    addVideoTab();
                }
                if (tab.isShortVideo()) {
                    shortVideoTab.setInactiveIconResource(R.drawable.icon_tabbar_show_normal).setInactiveTitle(R.string.short_video)
                            .setActiveColorResource(R.color.belvalin_red);
                    navigationBar.addItem(shortVideoTab);
                }
                if (tab.isSubscribe()) {
                    subscribeTab.setInactiveIconResource(R.drawable.icon_tabbar_follow_normal).setActiveColorResource(R.color.belvalin_red);
                    navigationBar.addItem(subscribeTab);
                    // Stays -1 when no subscribe tab exists; passed to the first-launch guide.
                    followIndex = position;
                }
                if (tab.isMe()) {
                    meTab.setInactiveIconResource(R.drawable.icon_tabbar_me_normal).setActiveColorResource(R.color.belvalin_red);
                    navigationBar.addItem(meTab);
                }
                if (tab.isProm()) {
                    addPromotionTab();
                }
            }
        }
        initialTab = selectedIndex;
        tabCount = navigationBar.getNavigationItems().size();
        // An out-of-range request falls back to 0; for example, 5 with four items becomes 0.
        initialTab = initialTab > tabCount - 1 ? 0 : initialTab;
        navigationBar.setFirstSelectedPosition(initialTab).initialise();
        // Treats the last item as the promotion slot for isPromotionSelected and handleIntent.
        lastTabIndex = tabCount - 1;
        // The bar is initialised with this position, and it is selected again after 10 ms so the
        // listener loads that tab's fragment.
        if (initialTab != 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigationBar.selectTab(initialTab);
                }
            }, 10);
        }
        redDotHelper.showFirstLaunchGuide(activity, navigationBar, followIndex);
    }

    /**
     * Order: get or create the fragment, call onHide on the selected item, switch, then onShow.
     * The event carries 0 for the first tab and 1 for any other; "from" uses the not-yet-updated
     * lastSelectedPosition. Every video player is stopped afterwards.
     */
    private void onTabSelected(int position) {
        LazyTabItem tabItem = (LazyTabItem) navigationBar.getNavigationItems().get(position);
        Fragment fragment = tabItem.getOrCreateFragment();
        tabItem.onHide();
        switchFragment(fragment, tabItem.getColor());
        tabItem.onShow();

        host.stopTabAnimation();

        EventBus.getDefault().post(TabChangeEvent.of(position == 0 ? 0 : 1));
        Bundle params = new Bundle();
        params.putString("from", tabNames.get(lastSelectedPosition));
        params.putString("to", tabNames.get(position));
        Analytics.logEvent("click_tab", params);
        BaseVideoPlayer.stopAll();
    }

    /**
     * Requires both the last index and a created promotion fragment.
     */
    boolean isPromotionSelected() {
        return navigationBar.getCurrentSelectedPosition() == lastTabIndex && promotionFragment != null;
    }

    boolean isMainSelected() {
        return navigationBar.getCurrentSelectedPosition() == 0 && mainFragment != null;
    }

    NavigationBar getNavigationBar() {
        return navigationBar;
    }

    int getTabCount() {
        return tabCount;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    MainFragment getMainFragment() {
        return mainFragment;
    }

    public MeFragment getMeFragment() {
        return meFragment;
    }

    PromotionFragment getPromotionFragment() {
        return promotionFragment;
    }

    public void refreshHomeBadge() {
        if (homeBadge != null) {
            homeBadge.show();
            scheduleBadgeHide();
        }
    }

    /**
     * A negative remaining time schedules nothing. Earlier badge posts are cleared first, so only
     * one hide is pending; a delay of 0 hides on the next loop pass.
     */
    void scheduleBadgeHide() {
        long delay = HomeBadgeConfig.getInstance().getRemainingTime();
        if (delay >= 0) {
            badgeHandler.removeCallbacksAndMessages(null);
            badgeHandler.postDelayed(hideBadgeRunnable, delay);
        }
    }

    public void hideHomeBadge() {
        // Skipped once the host is finishing.
        if (host.isFinishing()) {
            return;
        }
        if (homeBadge != null && homeBadge.isShown()) {
            homeBadge.hide();
        }
    }

    /**
     * Cancels all delayed posts on both handlers and the guide's pending work, so nothing touches
     * the bar after teardown.
     */
    public void onDestroy() {
        navigationBar.removeAllViews();
        badgeHandler.removeCallbacksAndMessages(null);

        uiHandler.removeCallbacksAndMessages(null);
        redDotHelper.cancelPending();
        activity = null;
    }
}

/*
 * Runs the main news screen: a view pager of channel tabs fed by a ChannelPagerAdapter, with
 * either a tab strip or, in the new category style, a right-side drawer that lists the same
 * channels. Channel lists come from ChannelManager's cache, from presenter loads reported through
 * onChannelsLoaded, and from broadcasts and bus events. Each list that is applied goes through
 * setChannels, which rebuilds the adapter, returns to the first tab and writes the list back to
 * ChannelManager. A deep-link intent needs the adapter to hold channels, so one that arrives too
 * early is parked in pendingDeepLink and replayed after the next onChannelsLoaded. The pager,
 * adapter and presenters are created in initViews, the later callbacks rely on them, and
 * onDestroyView undoes the receivers, presenters, handler callbacks and bus subscription.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.marswin89.marsdaemon.RestartCounter;
import com.brivotec.ui.widgets.TextDrawableView;
import com.brivotec.ui.widgets.indicator.PagerSlidingTabStrip;
import com.brivotec.ui.widgets.indicator.TextProvider;
import com.brivotec.ui.widgets.viewpager.HackyViewPager;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.common.events.ChannelSwitchEvent;
import com.belvalin.common.events.ChannelUpdateEvent;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.common.events.DeepLinkEvent;
import com.belvalin.common.events.MainTabEvent;
import com.belvalin.bus.events.NewsListEvent;
import com.belvalin.bus.events.TabChangeEvent;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.AppSettings;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.dialog.UpgradeDialog;
import com.belvalin.facebook.User;
import com.belvalin.event.ImagePreloadEvent;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.helper.ChannelDrawer;
import com.belvalin.mvp.ui.main.helper.TitleStyler;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribedMediasFragment;
import com.belvalin.mvp.ui.main.newslist.presenter2.VideoPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.VideoAnimationQueue;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.main.presenter.MainDialogPresenter;
import com.belvalin.mvp.ui.main.presenter.MainPresenter;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.view.NavigationContract;
import com.belvalin.mvp.ui.newsdetail.utils.NewsWebViewPool;
import com.belvalin.mvp.ui.push.PushHistoryActivity;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.res.R;
import com.belvalin.statistics.StatsReporter;
import com.belvalin.service.SyncManager;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.support.ChannelManager;
import com.belvalin.support.FlurryInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.simple.mvp.BaseView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view that MainPresenter, MainDialogPresenter and DeepLinkPresenter are attached
 * to, and receives their callbacks such as showNewVersion and onChannelsLoaded.
 */
public class MainFragment extends BaseFragment implements NavigationContract, IndexListener, BaseView {
    private HackyViewPager viewPager = null;
    /**
     * Set true by refreshForUTab and reset only inside its delayed runnable, and only when the
     * first-tab fragment was found.
     */
    public boolean refreshingForU;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Holds the channels currently shown. The same list instance is handed to the adapter, and
     * channelsDiffer compares incoming lists against it.
     */
    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private MainPresenter mainPresenter = new MainPresenter();
    /**
     * All delayed work is posted here on the main thread, so the removeCallbacksAndMessages(null)
     * call in cleanup cancels every pending task at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ChannelPagerAdapter pagerAdapter = null;
    private TextDrawableView changeLangButton;
    /**
     * Static, so it is shared by every instance. It is set as soon as a popup is scheduled and
     * cleared on dismiss and in cleanup.
     */
    public static boolean updatePopupShowing;
    private MainDialogPresenter mainDialogPresenter = new MainDialogPresenter();
    private DeepLinkPresenter deepLinkPresenter = new DeepLinkPresenter();
    private ChannelDrawer drawerCateAdapter = new ChannelDrawer();
    /**
     * Stored by showNewVersion even when no popup is shown, so guideHideReceiver can show the
     * popup later. The popup code reads it without a null check.
     */
    private AppInfo appInfo;
    private MiniVideoController miniVideoController;
    private DrawerLayout drawerLayout;
    private RelativeLayout topLayout;
    private ImageView drawerToggle;
    /**
     * True while a deep-link intent waits for the channel list. handlePendingIntent consumes it.
     */
    private boolean pendingDeepLink = false;

    /**
     * Runs when a tab is reselected. The local category is skipped until a city key is stored.
     * Otherwise the visible page decides what happens: a NewsListFragment refreshes that category,
     * a SubscribedMediasFragment auto-refreshes, and any other page type does nothing.
     */
    private void refreshTab(String category) {
        if ("local".equals(category)) {
            if (TextUtils.isEmpty(AutoLocationPrefs.getInstance().getCityKey())) {
                return;
            }
        }
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() instanceof NewsListFragment) {
                NewsListFragment fragment = (NewsListFragment) pagerAdapter.getCurrentFragment();
                fragment.refreshCategory(category);
            } else if (pagerAdapter.getCurrentFragment() instanceof SubscribedMediasFragment) {
                SubscribedMediasFragment fragment = (SubscribedMediasFragment) pagerAdapter.getCurrentFragment();
                fragment.autoRefreshIfNeeded();
            }
        }
    }

    /**
     * An offline-tip intent only jumps to the first tab and returns, so it is never treated as a
     * deep link. A notification click also schedules a quick-read refresh and then falls through
     * to deep-link handling.
     */
    public void handleIntent(final Intent intent) {
        if (intent.getBooleanExtra("offline_news_tip", false)) {
            viewPager.setCurrentItem(0);
            return;
        }

        if (intent.getBooleanExtra("from_notify", false)) {
            QuickReadManager.getInstance().scheduleSourceRefresh("click_refresh");
        }
        handleDeepLinkIntent(intent);
    }

    /**
     * Handles deep link and applink
     */
    private void handleDeepLinkIntent(Intent intent) {
        // Reads the list from the adapter rather than the channels field. Before the first
        // setChannels the list is empty, which parks the intent. When channels exist, the
        // deep-link presenter runs first and the category intent handler runs second, both with
        // the same list and pager.
        List<ChannelItem> items = null;
        if (pagerAdapter != null) {
            items = pagerAdapter.getChannels();

        }
        if (CollectionUtils.isNotEmpty(items)) {
            deepLinkPresenter.handleDeepLink(intent, items, viewPager);
            mainPresenter.handleCateIntent(intent, items, viewPager);
        } else {
            // Replayed by handlePendingIntent after the next onChannelsLoaded, using the
            // activity's intent at that time.
            pendingDeepLink = true;
        }
    }

    /**
     * The info is kept even when the popup is skipped because the app is not yet marked launched
     * or the activity is finishing.
     */
    @Override
    public void showNewVersion(AppInfo info) {
        this.appInfo = info;
        if (!AppSettings.getInstance().isLaunched()) {
            return;
        }
        if (isActivityFinishing()) {
            return;
        }
        showAppUpdatePopup();
    }

    /**
     * Reached from the presenter's loads and from channelUpdateReceiver. Channels are applied only
     * when they differ; a parked deep link is replayed in either case.
     */
    @Override
    public void onChannelsLoaded(List<ChannelItem> channelItems) {
        updateChannels(channelItems);
        handlePendingIntent(getActivity().getIntent());
    }

    /**
     * An empty language is ignored. Otherwise this calls setChannels directly instead of
     * updateChannels, so the tabs are rebuilt even when the channel names are unchanged, and then
     * the presenter fetches the chosen channel.
     */
    private void applyLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        scheduleSourceRefresh();
        TitleStyler.applyTitleStyle(changeLangButton);
        setChannels(ChannelManager.getInstance().getMyChannels());
        mainPresenter.fetchChosenChannel();
    }

    /**
     * The quick read notification follows the new city at once.
     */
    private void scheduleSourceRefresh() {
        QuickReadManager.getInstance().scheduleSourceRefresh("click_refresh");
    }

    /**
     * Compares by name and position only. For example, shown [Top, Sports] against incoming [Top,
     * Video] differs at index 1 and returns true. A null or empty incoming list returns false, so
     * it can never clear the tabs. A list with the same names but other fields changed is treated
     * as equal.
     */
    private boolean channelsDiffer(List<ChannelItem> channelItems) {
        if (channelItems == null || channelItems.size() == 0) {
            return false;
        }
        if (channels.size() != channelItems.size()) {
            return true;
        } else {
            for (int i = 0; i < channelItems.size(); i++) {
                if (!channels.get(i).name.equals(channelItems.get(i).name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The flag is cleared after the replay, so each parked intent is handled at most once.
     */
    private void handlePendingIntent(Intent intent) {
        if (pendingDeepLink) {
            handleDeepLinkIntent(intent);
            pendingDeepLink = false;
        }
    }

    /**
     * Nothing is applied while isContentLoading is true, which means while the activity is
     * finishing.
     */
    private void updateChannels(List<ChannelItem> channelItems) {
        if (channelsDiffer(channelItems) && !isContentLoading()) {
            setChannels(channelItems);

        }
    }

    /**
     * Requires pagerAdapter, so it must not run before initPagerAndTabs. The list is first passed
     * to ChannelDao.applyLocalLocation and then copied into channels. Setting the adapter on the
     * pager again and rebinding the tab strip rebuilds every tab. Selection always goes back to
     * index 0.
     */
    private void setChannels(List<ChannelItem> channelItems) {
        ChannelDao.applyLocalLocation(channelItems);
        channels.clear();
        channels.addAll(channelItems);
        pagerAdapter.setChannels(channels);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        //如果频道内容更新，则需要同步到缓存中
        ChannelManager.getInstance().setMyChannels(channels);
        refreshDrawerCategories(channelItems);
    }

    /**
     * Only used in the new category style. A drawer click closes the drawer, jumps to the page
     * without animation, records the selection and posts TabChangeEvent(0), the same steps the tab
     * strip's page listener takes.
     */
    private void refreshDrawerCategories(List<ChannelItem> channelItems) {
        if (AppStyleConfig.getInstance().isCateNew() && CollectionUtils.isNotEmpty(channelItems)) {
            ListView drawerCateListView = (ListView) findChildView(R.id.drawer_cate_list);
            drawerCateAdapter.bindChannels(drawerCateListView, channelItems, new ChannelDrawer.ItemClickListener() {

                @Override
                public void onItemClick(int pos) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    viewPager.setCurrentItem(pos, false);
                    ChannelManager.getInstance().selectChannel(pos);
                    EventBus.getDefault().post(new TabChangeEvent(0));
                }
            });
        }
    }

    /**
     * Only type 1 is handled; it carries the newly chosen language.
     */
    public void onEventMainThread(ContentEvent event) {
        if (event.type == 1) {
            applyLanguage(event.language);
        }
    }

    /**
     * Type 4 jumps to the local or city tab. When no tab matches (-1), the page stays as it is.
     */
    public void onEventMainThread(ChannelSwitchEvent event) {
        if (event.type == 4) {
            int index = findCurrentChannelIndex();
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * The view is looked up only once, but the title style and click listener are applied again on
     * every call.
     */
    private void initLangButton() {
        if (changeLangButton == null)
            changeLangButton = (TextDrawableView) findChildView(R.id.change_lang_btn);
        TitleStyler.applyTitleStyle(changeLangButton);
        changeLangButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeLangDialog();
            }
        });
    }

    /**
     * Two page listeners are installed. The pager's own listener hides the keyboard on every page
     * change. The tab strip's listener records the selected channel and posts TabChangeEvent(0).
     * The adapter is created here, which setChannels and all adapter lookups depend on.
     */
    private void initPagerAndTabs() {
        viewPager = (HackyViewPager) findChildView(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findChildView(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
            }
        });
        tabStrip.setTextProvider(new TextProvider() {
            @Override
            public int getActiveColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public int getIndicatorColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public int getInactiveColor() {
                return Color.BLACK;
            }

            // Refreshes by the channel code ChannelManager has selected, not by the reselected
            // position.
            @Override
            public void onTabReselected(int pos) {
                String channelCode = ChannelManager.getInstance().getSelectedChannelCode();
                if (!TextUtils.isEmpty(channelCode)) {
                    refreshTab(channelCode);
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                ChannelManager.getInstance().selectChannel(pos);
                EventBus.getDefault().post(new TabChangeEvent(0));
            }

        });
        pagerAdapter = new ChannelPagerAdapter(getFragmentManagerForPager());
    }

    /**
     * Below API 17 the host's fragment manager is used; otherwise the child manager is used, so
     * the pages belong to this fragment.
     */
    private FragmentManager getFragmentManagerForPager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getFragmentManager();
        } else {
            return getChildFragmentManager();
        }
    }

    /**
     * Three receivers are registered here. channelUpdateReceiver is registered separately in
     * onResume, and unregisterReceivers removes all four.
     */
    private void registerReceivers() {
        getActivity().registerReceiver(guideHideReceiver, new IntentFilter("com.belvalin.hide.guide"));
        getActivity().registerReceiver(cityReceiver, new IntentFilter("com.belvalin.city"));
        getActivity().registerReceiver(removeCateReceiver, new IntentFilter("com.belvalin.remove.cate.item"));
    }

    /**
     * An empty cache triggers a database load, whose result comes back through onChannelsLoaded. A
     * cached list is applied at once, subject to channelsDiffer.
     */
    private void loadInitialChannels() {
        List<ChannelItem> myChannels = ChannelManager.getInstance().getMyChannels();
        if (CollectionUtils.isEmpty(myChannels)) {
            mainPresenter.loadCategoriesFromDb();
        } else {
            updateChannels(myChannels);
        }
    }

    /**
     * Both presenters are attached before loadInitialChannels or initData use them. The keep-alive
     * service is started right after the dialog presenter is attached.
     */
    private void attachPresenters() {
        mainDialogPresenter.attach(getActivity(), this);
        mainDialogPresenter.startKeepAliveService();
        mainPresenter.attach(getActivity(), this);
    }

    /**
     * The delay is 5000 ms on a new install and 100 ms otherwise. onResume calls this, so
     * NewsWebViewPool.init is posted on every resume.
     */
    private void scheduleDelayedInit() {
        // The web view pool is set up later on a fresh install.
        long delayTime = AppSettings.getInstance().isNewAppInstalled() ? 5 * 1000 : 100;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                NewsWebViewPool.init();
            }
        }, delayTime);
    }

    /**
     * Posts MainTabEvent type 5 after 5000 ms unless offline content is set to show first. This
     * fragment's own MainTabEvent handler ignores type 5.
     */
    private void scheduleRatingPrompt() {
        if (!AppSettings.getInstance().isOfflineShowFirst()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    EventBus.getDefault().post(MainTabEvent.create(5));
                }
            }, 5000);
        }
    }

    /**
     * When nothing has focus, a null window token is passed.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        == null
                        ? null
                        : getActivity()
                        .getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * The order matters. initPagerAndTabs must come before initDrawer, which disables pager
     * scrolling, and before loadInitialChannels, whose setChannels needs the adapter. The mini
     * video controller is created only when MainActivity's root layout exists, so later calls
     * check it for null.
     */
    @Override
    protected void initViews() {
        topLayout = (RelativeLayout) findChildView(R.id.main_top_layout);
        attachPresenters();
        FlurryInitializer.getInstance().initFlurry(getActivity().getApplicationContext());
        initPagerAndTabs();
        initDrawer();
        loadInitialChannels();
        registerReceivers();
        findChildView(R.id.btn_edit_cate).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditCateActivity.class);
                startActivity(intent);
            }
        });
        if (MainActivity.getInstance().rootLayout != null)
            miniVideoController = new MiniVideoController(MainActivity.getInstance().rootLayout);
        initLangButton();
        View pushHistoryIcon = findChildView(R.id.img_push_history);
        // INVISIBLE rather than GONE keeps the icon's space in the top bar.
        pushHistoryIcon.setVisibility(PushConfig.getInstance().isPushHistoryEnabled() ? View.VISIBLE : View.INVISIBLE);
        pushHistoryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PushHistoryActivity.launch(getActivity());
            }
        });
    }

    /**
     * Subscribes to the bus, so the onEventMainThread handlers start receiving events. The launch
     * intent is handled here and is parked if no channels are loaded yet. The version check may
     * end in showNewVersion. The QR tips are shown 5000 ms later.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        mainDialogPresenter.increaseAppStartCount();
        FlurryAgent.logEvent("app_use_time", true);
        mainDialogPresenter.shouldShowShareOrRatingDialog();
        deepLinkPresenter.attach(getActivity(), this);
        handleDeepLinkIntent(getActivity().getIntent());
        mainPresenter.checkHasNewAppVersion();
        StatsReporter.startSession();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainPresenter.showQrLsTips();
            }
        }, 5 * 1000);
    }

    /**
     * On the local page with no stored city key, only TabChangeEvent(0) is posted and the data is
     * not refreshed. Any BaseNewsListFragment refreshes at the given index.
     */
    @Override
    public void onIndexChanged(int index) {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof LocalNewsFragment) {
            if (TextUtils.isEmpty(AutoLocationPrefs.getInstance().getCityKey())) {
                EventBus.getDefault().post(new TabChangeEvent(0));
                return;
            }

        }
        if (fragment instanceof BaseNewsListFragment) {
            ((BaseNewsListFragment) fragment).refreshData(index);
        }
    }

    /**
     * On success the default listener runs first. Then a ContentEvent is posted, which reaches
     * onEventMainThread(ContentEvent) and so applyLanguage, and finally the dialog is closed.
     */
    protected void showChangeLangDialog() {
        Analytics.logClick("change_lang_in_main_page");
        final LanguageDialog languageDialog = new LanguageDialog(getActivity());
        languageDialog.setLanguageListener(new LanguagePresenter.DefaultLanguageListener() {
            @Override
            public void onSuccess(String preference, User user) {
                super.onSuccess(preference, user);
                EventBus.getDefault().post(ContentEvent.create(preference));
                DialogUtils.dismiss(languageDialog);
            }
        });
        DialogUtils.show(languageDialog);
    }

    /**
     * Does nothing while the activity is finishing or before the pager exists.
     */
    public void goToFirstTab() {
        if (isContentLoading()) return;
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public boolean isNotOnFirstTab() {
        return viewPager != null && viewPager.getCurrentItem() != 0;
    }

    /**
     * The dialog currently shown. Its dismiss listener sets it back to null, so the next popup
     * builds a new dialog.
     */
    private UpgradeDialog updateDialog;

    /**
     * The dialog is built 500 ms later, yet updatePopupShowing is set at once, even if the
     * runnable then bails out. The runnable stops if the activity is finishing or not resumed, in
     * test mode, or when a dialog is already showing. It reads appInfo, so showNewVersion must
     * have stored it first.
     */
    public void showAppUpdatePopup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing() || !MainPresenter.isActivityResume()) {
                    return;
                }
                if (BelvaLinApp.isTestMode()) {
                    return;
                }
                if (updateDialog != null && updateDialog.isShowing()) {
                    return;
                }

                updateDialog = new UpgradeDialog(getActivity());
                if (ApkUpdateManager.getInstance().isDownloadedApkUsable(appInfo)) {

                    // The change log gets a trailing space before the downloaded tip, for example
                    // "Bug fixes" becomes "Bug fixes " followed by the tip. A null description
                    // leaves only the tip.
                    String changeLog = appInfo.description == null ? "" : appInfo.description + " ";
                    changeLog += getStringSafe(R.string.apk_downloaded_tip);
                    updateDialog.setContent(changeLog);
                } else {
                    String title = getStringSafe(R.string.new_app_version) + appInfo.versionName;
                    updateDialog.setTitle(title);
                    updateDialog.setContent(appInfo.description);
                }
                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A dismissal not made by the user logs the choice with false; the later
                        // button logs it with true.
                        if (updateDialog != null && !updateDialog.isDismissedByUser()) {
                            Analytics.logUpdateChoice(appInfo.versionName, false);
                        }
                        updateDialog = null;
                        updatePopupShowing = false;
                    }
                });
                updateDialog.setLaterListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logUpdateChoice(appInfo.versionName, true);
                    }
                });
                updateDialog.setUpdateListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Installs an already downloaded APK when one exists. Otherwise the
                        // presenter starts the update, and the action is logged with the "popup"
                        // source.
                        if (ApkUpdateManager.getInstance().hasDownloadedApk(appInfo)) {
                            ApkUpdateManager.getInstance().installDownloadedApk();
                        } else {
                            mainPresenter.updateApplication(appInfo);
                            Analytics.logUpdateAction(appInfo.versionName, "popup");
                        }
                    }
                }).show();
                Analytics.logUpdateShow(appInfo.versionName, "popup");
            }
        }, 500);
        updatePopupShowing = true;
    }

    /**
     * Shows the update popup only when a version has already been reported through showNewVersion.
     */
    BroadcastReceiver guideHideReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //需要响应版本更新
            if (appInfo != null) {
                showAppUpdatePopup();
            }
        }
    };

    /**
     * Returns the activity's finishing state, which updateChannels and goToFirstTab use to skip
     * work.
     */
    public boolean isContentLoading(){
        return isActivityFinishing();
    }

    @Override
    public void onDestroyView() {
        cleanup();
        NewsWebViewPool.releaseAll();
        super.onDestroyView();
    }

    /**
     * Goes to the first tab and casts the current page to ForUNewsFragment, assuming the first
     * page is that type. After 50 ms it loads offline news. If the page was null, refreshingForU
     * stays true.
     */
    public void refreshForUTab() {
        refreshingForU = true;
        if (viewPager.getCurrentItem() != 0)
            viewPager.setCurrentItem(0);
        final ForUNewsFragment forUFragment = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forUFragment != null) {
                    forUFragment.loadOfflineNews();
                    refreshingForU = false;
                }
            }
        }, 50);
    }

    /**
     * Clearing the handler cancels any pending update popup, web view pool init and QR tips, so
     * none run after the view is gone. The static popup flag and MainActivity.isFirstLaunch are
     * reset here. The image memory cache is cleared only when the loader was initialised.
     */
    private void cleanup() {
        AppLifecycleTracker.getInstance().stop(getActivity().getApplicationContext());
        unregisterReceivers();
        mainPresenter.detach();
        mainDialogPresenter.detach();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        StatsReporter.getInstance().flush();
        RestartCounter.clearWhenAppQuit(getActivity().getApplicationContext());
        updatePopupShowing = false;
        MainActivity.isFirstLaunch = false;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().getMemoryCache().clear();
        }
        if (getActivity() != null) {
            View view = getActivity().findViewById(R.id.layout_main_root);
            if (view != null) {
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * All four calls share one try block, so an exception from one call skips the calls after it
     * and is only printed.
     */
    private void unregisterReceivers() {
        try {
            getActivity().unregisterReceiver(channelUpdateReceiver);
            getActivity().unregisterReceiver(guideHideReceiver);
            getActivity().unregisterReceiver(cityReceiver);
            getActivity().unregisterReceiver(removeCateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the image without a target view, which only warms the cache. Null events and empty
     * URLs are ignored.
     */
    public void onEventMainThread(ImagePreloadEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            ImageLoaderHelper.getInstance().loadWithOptions(event.url, null, null);
        }
    }

    /**
     * Type 2 only jumps to the index. Type 3 reloads the cached channels and then jumps; when the
     * list changed, setChannels first resets to 0 and the jump follows it. Type 1 only reloads.
     * Reloads apply only when channelsDiffer reports a change.
     */
    public void onEventMainThread(ChannelUpdateEvent event) {
        switch (event.type) {
            case 2:
                viewPager.setCurrentItem(event.index);
                break;
            case 3:
                updateChannels(ChannelManager.getInstance().getMyChannels());
                viewPager.setCurrentItem(event.index);
                break;
            case 1:
                updateChannels(ChannelManager.getInstance().getMyChannels());
                break;
            default:
                break;
        }
    }

    /**
     * Asks the presenter to fetch the categories from the network again.
     */
    BroadcastReceiver removeCateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mainPresenter.fetchCategoriesFromNet();
        }
    };
    /**
     * The extras class loader is set so the ChannelItem parcelables can be read. A missing list is
     * ignored, and otherwise it follows the same path as a presenter load.
     */
    BroadcastReceiver channelUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.setExtrasClassLoader(ChannelItem.class.getClassLoader());
            ArrayList<ChannelItem> channels = intent.getParcelableArrayListExtra("channels");
            if (channels != null) {
                onChannelsLoaded(channels);
            }
        }
    };

    /**
     * Type 1 plays in the mini player, type 2 closes it, and type 6 drops the item's video cache.
     * Other types are ignored.
     */
    public void onEventMainThread(NewsListEvent event) {
        switch (event.type) {
            case 1:
                if (miniVideoController != null)
                    miniVideoController.play(event.newsItem, event.position, event.coverUrl);
                break;
            case 2:
                if (miniVideoController != null)
                    miniVideoController.close();
                break;
            case 6: {
                VideoPresenter.removeVideoCache(event.newsItem);
                break;
            }
        }
    }

    /**
     * Builds an app-link style ACTION_VIEW intent whose "al_applink_data" bundle carries
     * "target_url". It is handled by a new presenter attached with a null view and against the
     * channels field, not the adapter's list.
     */
    public void onEventMainThread(DeepLinkEvent event) {
        DeepLinkPresenter presenter = new DeepLinkPresenter();
        presenter.attach(getActivity(), null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putString("target_url", event.url);
        intent.putExtra("al_applink_data", bundle);
        presenter.handleIntent(intent, channels, viewPager);
    }

    /**
     * Missing extras raise an exception that is caught and printed. setChannels rebuilds the tabs
     * and returns to tab 0, and only then does applyCityChange rename the city tab.
     */
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                String cityName = extras.getString("city_name");
                setChannels(ChannelManager.getInstance().getMyChannels());
                applyCityChange(cityName, intent.getExtras().getBoolean("auto_located"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Renames the matched tab to the city name. For a manual choice it also jumps there and
        // reloads local news after 100 ms, once that page is current. The cache is written whether
        // or not a tab matched.
        private void applyCityChange(String cityName, boolean autoLocated) {
            int index = findCurrentChannelIndex();
            if (index != -1) {
                tabStrip.setTabText(index, cityName);
                if (!autoLocated) {
                    viewPager.setCurrentItem(index);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLocalNews();
                        }
                    }, 100);
                }
            }
            //need update the cache cause of location info change
            ChannelManager.getInstance().setMyChannels(channels);
            persistChannels();
        }

        // The other, non-selected channels also get the local location applied and are written
        // back; an empty list is left as it is.
        private void persistChannels() {
            List<ChannelItem> others = ChannelManager.getInstance().getOtherChannels();
            if (CollectionUtils.isEmpty(others)) {
                return;
            }
            ChannelDao.applyLocalLocation(others);
            ChannelManager.getInstance().setOtherChannels(others);
        }

        // Reloads only when the current page is a LocalNewsFragment.
        private void refreshLocalNews() {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment != null && fragment instanceof LocalNewsFragment) {
                    LocalNewsFragment local = (LocalNewsFragment) fragment;
                    local.reloadAll();
                }
            }
        }
    };

    /**
     * Type 4 refreshes the first tab. Type 2 jumps to the first tab and stops its refresh, and
     * marks offline news readable only if the user was on index 0 or 1; for example, from index 3
     * it only stops the refresh.
     */
    public void onEventMainThread(MainTabEvent event) {
        switch (event.type) {
            case 4:
                refreshForUTab();
                break;
            case 2:
                int currentIndex = viewPager.getCurrentItem();
                viewPager.setCurrentItem(0);
                ForUNewsFragment forUFragment = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
                forUFragment.stopRefresh();
                if (currentIndex == 0 || currentIndex == 1) {
                    forUFragment.markOfflineReadable();
                }
                break;
        }
    }

    /**
     * The loop never breaks, so the last match wins. With no city name, channels [Top, Local,
     * Sports] give 1. With a city name, the channel whose name matches it ignoring case is chosen.
     * No match gives -1.
     */
    private int findCurrentChannelIndex() {
        String cityName = AutoLocationPrefs.getInstance().getCityName();
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channelItem = channels.get(i);
            // Without a city name the local category tab is used.
            if (TextUtils.isEmpty(cityName)) {
                if (channelItem.category.equalsIgnoreCase("local")) {
                    index = i;
                }
            } else {
                if (channelItem.name.equalsIgnoreCase(cityName)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Flushes pending video animations when hidden and passes the hidden state on to the current
     * page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            VideoAnimationQueue.flushPending();
        }
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHiddenChanged(hidden);
        }
    }

    /**
     * Closes the mini player whenever the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainPresenter.onStop();
        if (miniVideoController != null) {
            miniVideoController.close();
        }
    }

    /**
     * Registers channelUpdateReceiver on every resume. Channels are reloaded from the database
     * when either the cache or the shown list is empty. On a new install the rating prompt is
     * scheduled and any downloaded APK is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainPresenter.onResume();
        getActivity().registerReceiver(channelUpdateReceiver, new IntentFilter("news.category.update"));
        if (ChannelManager.getInstance().getMyChannels().size() == 0
                || channels.size() == 0) {
            mainPresenter.loadCategoriesFromDb();
        }
        SyncManager.getInstance().sync();
        scheduleDelayedInit();
        if (AppSettings.getInstance().isNewAppInstalled()) {
            scheduleRatingPrompt();
            ApkUpdateManager.getInstance().clearDownloadedApk();
        }
        mainPresenter.checkPromotionCode();
    }

    /**
     * The drawer opens from the right edge. A configured menu icon is loaded at 40 dp square and
     * replaces the default image only when a non-null bitmap arrives.
     */
    private void initDrawerToggle() {
        drawerToggle = (ImageView) findChildView(R.id.iv_drawer_toggle);
        drawerToggle.setVisibility(View.VISIBLE);
        drawerToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        String menuIcon = AppStyleConfig.getInstance().getMenuIcon();
        if (!TextUtils.isEmpty(menuIcon)) {
            int size = ScreenUtils.dpToPx(getActivity(), 40.0F);
            ImageSize imageSize = new ImageSize(size, size);
            ImageLoaderHelper.getInstance().loadImage(menuIcon, imageSize, null, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        drawerToggle.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }

    /**
     * Uses viewPager, so it runs after initPagerAndTabs. The new style hides the tab bar and turns
     * off swiping, so pages change only through the drawer. Otherwise the drawer is locked closed.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findChildView(R.id.drawer_layout);
        if (AppStyleConfig.getInstance().isCateNew()) {
            findChildView(R.id.tab_bar_layout).setVisibility(View.GONE);
            viewPager.setScrollEnable(false);
            initDrawerToggle();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Exposes the top layout as the container the view contract asks for.
     */
    @Override
    public ViewGroup getContainer() {
        return topLayout;
    }

    /**
     * Passes the visibility hint on to the current page. Before initViews there is no adapter, and
     * the hint only reaches this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().setUserVisibleHint(isVisibleToUser);
        }
    }
}

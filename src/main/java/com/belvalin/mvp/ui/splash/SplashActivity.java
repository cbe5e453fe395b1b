/*
 * Runs app start-up behind the splash screen. onCreate closes a splash that is neither the task
 * root nor opened by the app's own scheme; otherwise it handles any deep-link data and then builds
 * the views. A first-run user picks a language from the chooser, which leads to the
 * phone-permission step, while a returning user goes straight to that step. For a returning user,
 * onReady loads channels with a five-second fallback. showCategories then shows the ad and opens
 * the main or category screen after the configured wait, unless an ad or app event opens it
 * sooner.
 */
package com.belvalin.mvp.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.referrer.ReferrerFetcher;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.ads.AdManager;
import com.belvalin.ads.router.AdRouter;
import com.belvalin.statistics.Analytics;
import com.belvalin.analytics.events.AppEvent;
import com.belvalin.analytics.launch.LaunchTracker;
import com.belvalin.analytics.prompt.RegistrationPrompt;
import com.belvalin.api.UserApi;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.startup.AppStartup;
import com.belvalin.beans.ChannelItem;
import com.belvalin.campaign.ChannelInfo;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.RemoteConfigFetcher;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.ActivityCleaner;
import com.belvalin.mvp.ui.BaseAppCompatActivity;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.PreloadedNews;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.ads.SplashUrlHandler;
import com.belvalin.mvp.ui.splash.ads.widgets.SplashAdParentLayout;
import com.belvalin.mvp.ui.splash.view.SplashView;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.push.common.SplashPushHelper;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.push.reminder.ReminderScheduler;
import com.belvalin.R;
import com.belvalin.statistics.ads.AdEventListener;
import com.belvalin.statistics.event.Event;
import com.belvalin.support.ActivityStack;
import com.belvalin.support.FlurryInitializer;
import com.belvalin.support.ShortcutHelper;
import com.belvalin.utils.GifCacheCleaner;
import com.belvalin.apkcache.ApkScanner;
import com.belvalin.click.ClickThrottle;
import com.belvalin.common.events.AdEvent;
import com.simple.database.DatabaseHelper;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 启动页
 */

public class SplashActivity extends BaseAppCompatActivity implements SplashView {

    /**
     * Both handlers are static and on the main looper. onDestroy of a splash that did not close
     * itself in onCreate clears every pending callback on them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler delayHandler = new Handler(Looper.getMainLooper());
    private SplashPresenter presenter = new SplashPresenter();
    private SplashAdParentLayout adContainer;

    /**
     * Read once in onCreate and not updated after the chooser, so on a first run every hasLanguage
     * check below stays false for this activity.
     */
    private boolean hasLanguage;
    private boolean splashShown = false;
    /**
     * Placeholder until initViews replaces it with the ad config's wait in milliseconds; it is
     * used as the delay before leaving only when adReady is set.
     */
    private int splashDuration = 100;
    /**
     * Set only by the chooser; it stays empty for returning users, which makes applyLanguage a
     * no-op for them.
     */
    private String language = "";
    private boolean adReady;
    /**
     * Set when onCreate closes this splash at once, so its onDestroy leaves the shared static
     * handlers alone; their pending callbacks may belong to another splash.
     */
    private boolean closedEarly;

    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores rapid repeat taps so that a language is not chosen twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            switchLanguageView(v);
            // Each language view's tag holds the language string passed on.
            chooseLanguage((String) v.getTag());
        }
    };

    private void switchLanguageView(View imgParent) {
        if (imgParent == null || !(imgParent instanceof ViewGroup)) {
            return;
        }
        ViewGroup languageRow = (ViewGroup) imgParent;
        // Only a row with exactly three children is switched: the first child is hidden and the
        // third is shown. Other rows are left as they are.
        if (languageRow.getChildCount() == 3) {
            View child0 = languageRow.getChildAt(0);
            View child2 = languageRow.getChildAt(2);
            if (child0 != null && child2 != null) {
                child0.setVisibility(View.GONE);
                child2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void chooseLanguage(String lang) {
        ReferrerFetcher.fetch(BelvaLinApp.getInstance(), new ReferrerFetcher.ReferrerCallback() {
            @Override
            public void onReferrer(String referrer) {
                if (!TextUtils.isEmpty(referrer)) {
                    UserApi.setReferrer(referrer);
                }
            }
        });
        // Kept for applyLanguage, which onReady calls after the permission step.
        language = lang;
        presenter.requestPermissionPhone();
        Bundle b = new Bundle();
        b.putString("lang", lang);
        Analytics.logEvent("init_choose_lang", b);
    }

    private boolean isBelvaLinScheme(Intent intent) {
        String scheme;
        if (intent != null) {
            scheme = intent.getScheme();
        } else {
            scheme = null;
        }
        // The comparison is case-sensitive; a null intent or an intent with no scheme gives false.
        return !TextUtils.isEmpty(scheme) && "belvalin".equals(scheme);
    }

    private void applyLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // On a first run this is the only language step in onReady that acts, since the others are
        // gated on hasLanguage.
        presenter.selectLanguage(language, false);
        reportSplashShown();
    }

    private void initViews() {
        setContentView(R.layout.activity_splash);

        splashDuration = SplashAdConfig.getInstance().getWaitMs();
        adContainer = (SplashAdParentLayout) findViewById(R.id.splash_top_container);

        initAds();
        presenter.attach(this, this);

        // First run: fetch the install referrer and remote config, then show the chooser and
        // terms. The permission request waits for a language tap.
        if (!hasLanguage) {
            ReferrerFetcher.fetch(BelvaLinApp.getInstance(), new ReferrerFetcher.ReferrerCallback() {
                @Override
                public void onReferrer(String referrer) {
                    if (!TextUtils.isEmpty(referrer)) {
                        UserApi.setReferrer(referrer);
                    }
                }
            });
            new RemoteConfigFetcher().fetch();
            showLanguageChooser();
            showTermsPolicy();
        } else {
            // Returning user: there is no chooser, and the permission step starts at once.
            presenter.requestPermissionPhone();
        }

        // The ad background download is started on both paths.
        presenter.downloadSplashAdBg(SplashAdConfig.getInstance().getBg());
        if (getIntent() != null && getIntent().getBooleanExtra("guest_push", false)) {
            // Logged when the splash was opened from a guest push.
            Analytics.logEvent("click_guest_push");
        }
    }

    private void initAds() {
        if (!DatabaseHelper.isInitialized()) {
            // Wrapped so that a failing analytics call cannot stop the ad set-up below.
            try {
                Analytics.logEvent("db_not_inited");
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        AdManager.getInstance().attach(this).setEventListener(new AdEventListener());

        SplashUrlHandler splashUrlHandler = new SplashUrlHandler();
        // One handler serves both http and https ad links.
        AdRouter.register("http", splashUrlHandler);
        AdRouter.register("https", splashUrlHandler);
    }

    private void markSplashShown() {
        // Starts the analytics session for this launch.
        Event.initSession();
        splashShown = true;
    }

    private void reportSplashShown() {
        if (hasLanguage) {
            SplashPushHelper.register(BelvaLinApp.getInstance(), "Splash");
        }
    }

    private void initAfterLanguageSelected() {
        // Does nothing on a first run. For a returning user it preloads news, sets the language
        // URLs, loads channels and starts the fallback timer, and adReady makes showCategories
        // wait for the ad.
        if (hasLanguage) {
            PreloadedNews.preloadRecNews();
            setupUrl();
            adReady = true;
            presenter.loadChannels();
            scheduleTimeout();

            // Retries push-token cleanup and refetches remote config on every returning launch.
            PushTokenManager.getInstance().retryCleanup(this);
            new RemoteConfigFetcher().fetch();
        }
    }

    private void scheduleTimeout() {
        // If channels have not arrived within 5000 ms, showCategories(null) carries start-up on.
        // showCategories clears delayHandler, so whichever comes first cancels this timer.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCategories(null);
            }
        }, 1000 * 5);
    }

    /**
     * 如果选择过语言之后，就不需要再显示
     */
    private void showLanguageChooser() {
        FrameLayout rlContent = (FrameLayout) findViewById(R.id.fl_content);
        rlContent.setVisibility(View.VISIBLE);
        ImageView bgImg = (ImageView) rlContent.findViewById(R.id.change_lang_bg_imageview);
        bgImg.setImageResource(R.drawable.main_list_bg);
        ImageView bottomTab = (ImageView) rlContent.findViewById(R.id.change_lang_main_tab);
        bottomTab.setImageResource(R.drawable.main_bottom_tab);

        int statusColor = getResources().getColor(R.color.belvalin_red_dark);
        StatusBarUtils.setStatusBarColor(this, statusColor);
        ViewStub stub = (ViewStub) findViewById(R.id.splash_language_layout);
        // A ViewStub can be inflated only once, so this method must not run twice for one
        // activity.
        stub.inflate();
        View titleTv = findViewById(R.id.choice_language_tip_tv);
        titleTv.setVisibility(View.VISIBLE);
        // All ten language views share one listener, and the tag on each one picks the language.
        findViewById(R.id.hi_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.ta_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.te_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.ml_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.kn_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.pa_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.mr_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.bn_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.gu_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.en_tv).setOnClickListener(languageClickListener);
        Analytics.logEvent("init_show_choose_lang");
        new LaunchTracker().trackChooseLangShown();
    }


    private void setupUrl() {
        // Re-saves the current language before the presenter builds its URLs from it.
        String language = LanguageManager.getInstance().getLanguage(this);
        LanguageManager.getInstance().saveLanguage(this, language);
        presenter.setupUrl(language);
    }

    private void showAd() {
        // Only returning users get the ad here; on a first run adContainer loads nothing.
        if (hasLanguage) {
            // The ad type comes from the same ad config as the wait time.
            adContainer.loadAd(SplashAdConfig.getInstance().getType());
            ToastUtils.init(getApplicationContext());
        }
    }

    @Override
    protected String getLanguage() {
        return LanguageManager.getInstance().getLanguage(this);
    }

    @Override
    public void showCategories(List<ChannelItem> channelItems) {
        // Clearing delayHandler cancels the five-second fallback when channels arrive first.
        delayHandler.removeCallbacksAndMessages(null);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.logEvent("splash_auto_main");
                openNextScreen();
            }
        }, adReady ? splashDuration : 0);

        showAd();
    }

    private boolean shouldOpenMain() {
        // Goes to main if the category screen was already shown, the app was launched before, or
        // interest choice is turned off; otherwise it goes to category choice.
        return AppSettings.getInstance().isCateActShow() ||
                AppSettings.getInstance().isLaunched() ||
                !DynamicConfig.getInstance().isShowInterest();
    }

    private void openNextScreen() {
        // Several sources call this: the posted timer, the ad-end event and the app event. Each
        // call starts the chosen screen and finishes the splash.
        AppStartup.getInstance().resetPending();
        Intent intent;
        if (shouldOpenMain()) {
            // Leaving for main cancels the reminder that onStop may have scheduled.
            ReminderScheduler.getInstance().cancel();
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ChooseCateActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void onPreCreate() {
    }

    private void reportNetworkStatus() {
        // Logged only once, guarded by a flag in AppSettings that is set before the event.
        if (!AppSettings.getInstance().hasNetWorkEvent()) {
            AppSettings.getInstance().markNetWorkEvent();
            Bundle b = new Bundle();
            b.putBoolean("enable", ScreenUtils.isNetworkConnected(this));
            Analytics.logEvent("app_startup_network", b);
        }
    }

    private void showTermsPolicy() {
        TextView termsTv = findViewById(R.id.tv_terms_policy);
        TermsTextHelper.setTermsText(termsTv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        onPreCreate();

        // EventBus and ActivityStack registration happen before the early return, so onDestroy's
        // unregister and removal always match them.
        EventBus.getDefault().register(this);
        Analytics.setChannel(ChannelInfo.getInstance().channelName);
        ActivityStack.pushActivity(this);

        hasLanguage = LanguageManager.getInstance().hasLanguage(this);
        if (!hasLanguage) {
            Analytics.logEvent("no_lang_and_open_splash");
        }

        // A non-root splash that was not started by the belvalin scheme closes itself. http VIEW
        // deep links are handed to the in-app browser first.
        if (!isTaskRoot() && !isBelvaLinScheme(intent)) {
            Log.e("", "### ====> not task root , intent : " + intent.getAction() + ", data : " + intent.getData());

            if (DeepLinkPresenter.isActionViewHttpDeepLink(intent)) {
                BrowserActivity.start(this, intent.getData().toString());
            }

            closedEarly = true;
            // The return skips every later start-up step; onDestroy still runs and sees
            // closedEarly.
            finish();
            return;
        }

        // Reached only by a task-root launch or a belvalin-scheme launch.
        AppStartup.getInstance().resetPending();

        presenter.initLoadingBitmap();
        // initViews is deferred until the deep-link data has been handled, so the layout and
        // start-up flow begin only from this callback.
        DeepLinkPresenter.needSaveLinkInfo(intent, this, new DeepLinkPresenter.DeepLinkCallback() {
            @Override
            public void onFinished() {
                initViews();
            }
        });
        reportNetworkStatus();
        QuickReadTipsConfig.getInstance().markTime();

        // After 500 ms an unregistered device is shown the registration prompt; onDestroy clears
        // this along with the other mainHandler callbacks.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DeviceConfig.getInstance().isRegistered()) {
                    RegistrationPrompt.show(SplashActivity.this);
                }
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (!closedEarly) {
            mainHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
        }
        // adContainer stays null when initViews never ran, as on an early close.
        if (adContainer != null) {
            adContainer.pauseAd();
            adContainer.releaseAd();
        }
        ActivityStack.removeActivity(this);
        presenter.detach();
        ActivityCleaner.clean(this);
        super.onDestroy();
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, matched by the event's class.
     */
    public void onEventMainThread(AppEvent event) {
        if (event.code == 3) {
            openNextScreen();
        }
    }

    public void onEventMainThread(AdEvent event) {
        // The splash ad's countdown ended or it was skipped; its countdown had cancelled the wait.
        if (event.type == 2 && !isFinishing()) {
            openNextScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only belvalin-scheme intents are saved. The no-op callback keeps initViews from running
        // again.
        if (isBelvaLinScheme(intent)) {
            DeepLinkPresenter.needSaveLinkInfo(intent, this, DeepLinkPresenter.NULL_IMPL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop and the focus gain below mark the splash only once.
        if (!splashShown) {
            markSplashShown();
        }
        // A first-run user who leaves before choosing a language gets a reminder later.
        if (!LanguageManager.getInstance().hasLanguage(this)) {
            ReminderScheduler.getInstance().scheduleDefault(this);
        }
        VideoPreloader.getInstance();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !splashShown) {
            markSplashShown();
        }
    }

    @Override
    public void openMainScreen() {
        // Flags the category screen as shown, so later launches go straight to main through
        // shouldOpenMain.
        startActivity(new Intent(this, MainActivity.class));
        AppSettings.getInstance().setCateActShow(true);
        finish();
    }

    @Override
    public void requestPhonePermission() {
        // Start-up goes on whether or not the permission is granted.
        new PermissionRequest(new String[]{Manifest.permission.READ_PHONE_STATE})
                .requestPermissions(this, new PermissionCallback2() {
                    @Override
                    public void onResult(boolean granted) {
                        onReady();
                    }
                });
    }

    @Override
    public void showFailure() {
        // Registration failed or timed out: the saved language and the default channels carry
        // the app on.
        ToastUtils.show(this, R.string.fetched_categories_failed_tips);
        showCategories(null);
    }

    @Override
    public void onReady() {
        new ApkScanner().start();
        new GifCacheCleaner().clearExpiredGifs();
        ShortcutHelper.createShortcut(this);
        initAfterLanguageSelected();
        FlurryInitializer.getInstance().initFlurry(getApplicationContext());
        reportSplashShown();
        applyLanguage(language);
        new LaunchTracker().trackLaunchReady();
    }
}

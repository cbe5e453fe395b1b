/*
 * Drives the splash screen: it loads saved channels and shows them, falling back to default
 * channels, and it switches or registers a language through a shared LanguagePresenter before the
 * view moves on. selectLanguage is the entry point for language work. It saves the language,
 * resets the API hosts and device id, then either changes the language or registers and fetches
 * categories. Each path installs its own listener on the same LanguagePresenter, so the later call
 * replaces the earlier listener. attach and detach are forwarded so both presenters hold the same
 * view, and the class also preloads the splash ad background and warms a loading bitmap.
 */
package com.belvalin.mvp.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.ads.AdPreloader;
import com.belvalin.ads.callback.BitmapCallback;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.facebook.User;
import com.belvalin.host.DefaultChannels;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.view.SplashView;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.hostconfig.HostManager;
import com.belvalin.parser.TopicParser;
import com.belvalin.R;
import com.belvalin.statistics.EventReporter;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.support.BitmapCache;
import com.belvalin.support.ChannelManager;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.util.locale.LanguageSwitcher;

import de.greenrobot.event.EventBus;

import java.util.List;

class SplashPresenter extends BasePresenter<SplashView> {

    /**
     * Static, so every presenter instance shares one DAO for reading and saving channels.
     */
    private static ChannelDao categoryCache = new ChannelDao();

    private LanguagePresenter languagePresenter = new LanguagePresenter();

    /**
     * Set after the first empty channel result so the retry and the toast happen once per
     * presenter; nothing here clears it again.
     */
    boolean categoriesFailed = false;

    void loadChannels() {
        SplashPresenter.categoryCache.queryAll(new ChannelListCallback() {

            @Override
            public void onResult(List<ChannelItem> channels) {

                // An empty or null result triggers one more query with this same callback; the
                // second empty result finds categoriesFailed true and skips this block. The empty
                // list is still passed on below, so showChannels runs for each result.
                if ((channels == null || channels.size() <= 0) && !categoriesFailed) {
                    SplashPresenter.categoryCache.queryAll(this);
                    // shouldReportFailure runs before the flag is set, so whether the toast
                    // appears depends only on AppSettings not yet marking the app as launched.
                    if (SplashPresenter.this.shouldReportFailure()) {
                        ToastUtils.show(SplashPresenter.this.getContext(), R.string.fetched_categories_failed_tips);
                    }
                    categoriesFailed = true;
                }
                showChannels(channels);
            }
        });
    }

    /**
     * Returns quietly when no view is attached. A non-empty list becomes the ChannelManager's
     * channels; otherwise the default channels are saved through the DAO and the view gets
     * whatever ChannelManager currently holds.
     */
    private void showChannels(List<ChannelItem> channels) {
        if (getView() == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(channels)) {
            ChannelManager.getInstance().setMyChannels(channels);
            getView().showCategories(channels);
        } else {
            SplashPresenter.categoryCache.saveLocalChannels(DefaultChannels.get());
            getView().showCategories(ChannelManager.getInstance().getMyChannels());
        }
    }

    /**
     * Switches the app to lang. On success the topic group names are cleared, the view is finished
     * if still attached and a languageChanged event is posted; cancel posts a cancelled event;
     * failure only logs.
     */
    private void applyLanguageChange(String lang) {
        languagePresenter.setChangeCompleted(false);
        languagePresenter.setLanguageListener(new LanguagePresenter.DefaultLanguageListener() {

            @Override
            public void onCancelled() {
                EventBus.getDefault().post(ContentEvent.cancelled());
            }

            @Override
            public void onSuccess(String language, User user) {
                super.onSuccess(language, user);
                languagePresenter.resetHandler();
                Analytics.setUserLanguage(language);
                TopicParser.getGroupNames().clear();

                if (SplashPresenter.this.isAttached()) {
                    SplashPresenter.this.getView().finish();
                }
                EventBus.getDefault().post(ContentEvent.languageChanged(language));
                Log.e("", "### ------> change language onSuccess ");
            }

            @Override
            public void onFailure() {
                super.onFailure();
                Log.e("", "### -----> change language failed ");
            }

        });

        languagePresenter.changeLanguage(lang);
        Analytics.trackEvent("submit_change_lang");
    }

    /**
     * Used when the language is picked without a change. It registers with lang and fetches
     * categories, then the view gets showCategories(null) on success or showFailure on failure,
     * each only while attached. The first-open event is sent as soon as the request starts,
     * without waiting for the result.
     */
    private void fetchCategoriesForLanguage(String lang) {
        languagePresenter.setLanguageListener(new LanguagePresenter.DefaultLanguageListener() {

            @Override
            public void onSuccess(String language, User user) {
                super.onSuccess(language, user);
                if (SplashPresenter.this.isAttached()) {
                    SplashPresenter.this.getView().showCategories(null);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (SplashPresenter.this.isAttached()) {
                    SplashPresenter.this.getView().showFailure();
                }
            }
        });

        languagePresenter.registerAndFetchCategory(false, lang, 0);
        EventReporter.getInstance().send(EventFactory.firstOpenEvent());
    }

    @Override
    public void attach(Context context, SplashView view) {
        // The language presenter is given the same context and view, so its own view calls reach
        // the splash screen; detach mirrors this.
        super.attach(context, view);
        languagePresenter.attach(context, view);
    }

    @Override
    public void detach() {
        super.detach();
        languagePresenter.detach();
    }

    /**
     * Works only for the custom style and only when AdPreloader has not loaded url yet. The
     * callback recycles the bitmap it receives, so this call is only for the preload itself and
     * nothing here keeps the image.
     */
    public void downloadSplashAdBg(String url) {
        if (!SplashAdConfig.getInstance().isCustomStyle()) {
            return;
        }

        if (AdPreloader.getInstance().isLoaded(url)) {
            return;
        }

        AdPreloader.getInstance().preload(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * Starts a new plain thread on each call; callers get no signal when loading finishes.
     */
    public void initLoadingBitmap() {
        // warm up the loading bitmap on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapCache.ensureLoaded();
            }
        }).start();
    }

    public void requestPermissionPhone() {
        if (!isAttached()) {
            return;
        }

        getView().requestPhonePermission();
    }

    /**
     * True only before the first failure is recorded and while AppSettings does not report the app
     * as launched.
     */
    private boolean shouldReportFailure() {
        return !categoriesFailed && !AppSettings.getInstance().isLaunched();
    }

    /**
     * The locale and saved language are applied and the API hosts rebuilt before a device id is
     * generated and either language path starts. change picks applyLanguageChange; otherwise
     * fetchCategoriesForLanguage runs.
     */
    public void selectLanguage(String language, boolean change) {
        LanguageSwitcher.apply(BelvaLinApp.getInstance(), language, null);
        setupUrl(language);

        DeviceConfig deviceConfig = DeviceConfig.getInstance();
        deviceConfig.generateDeviceId();
        if (change) {
            applyLanguageChange(language);
        } else {
            fetchCategoriesForLanguage(language);
        }
        Analytics.setUserLanguage(language);
    }

    /**
     * The language is saved first, then the host is read from HostManager and the API URLs are
     * rebuilt from it.
     */
    public void setupUrl(String language) {
        LanguageManager.getInstance().saveLanguage(getContext(), language);
        ApiHosts.setHost(HostManager.getInstance().getHost(getContext()));
        ApiHosts.updateUrls();
    }
}

/*
 * Switches the app's content language and registers the device for it. changeLanguage wipes state
 * tied to the old language; registerAndFetchCategory then shows a progress dialog, sets a
 * 15-second timeout and calls the register or login API. Whichever comes first, the response
 * through RegisterCallback or the timeout message, applies the language and sets changeCompleted,
 * and the other is then ignored. A successful response installs the returned channels. A failed
 * one or a timeout reports to the LanguageListener, as success on the main page and failure on the
 * welcome page. setLanguageListener must be called before a result arrives, because the listener
 * is called without a null check.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelSet;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.DailyTipStore;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.RemoteConfigFetcher;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.events.log.EventLogger;
import com.belvalin.facebook.User;
import com.belvalin.statistics.Analytics;
import com.belvalin.host.LanguageHelper;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.data.LocalNewsPrefs;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.presenter.support.RefreshTimer;
import com.belvalin.mvp.ui.main.newslist.utils.PreloadedNews;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.hostconfig.HostManager;
import com.belvalin.p.news.ChannelUpdater;
import com.belvalin.net2.VolleyManager;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.push.reminder.ReminderScheduler;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.QuickReadPresenter;
import com.belvalin.quickread.QuickReadPrefs;
import com.belvalin.statistics.StatsReporter;
import com.belvalin.support.ChannelManager;
import com.belvalin.support.CityCache;
import com.belvalin.support.LocalStore;
import com.belvalin.net3.VolleyClient;
import com.simple.database.DatabaseHelper2;
import com.simple.mvp.BaseView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LanguagePresenter extends BasePresenter<BaseView> {
    /**
     * Static, so every presenter instance writes channels into the same ChannelDao.
     */
    protected static ChannelDao cacheStore = new ChannelDao();
    /**
     * Set by onLanguageApplied and cleared only through setChangeCompleted. While it is true,
     * onRegistered and onTimeout do nothing, and dismissing the dialog no longer cancels requests.
     */
    private boolean changeCompleted = false;
    private ProgressDialog progressDialog;
    private UserApi accountService;
    private LanguageDialog languageDialog;

    private String language;
    private LanguageListener listener;
    /**
     * Set to WELCOME_PAGE or MAIN_PAGE once registration starts; the initial -1 matches neither,
     * so result notices are skipped.
     */
    private int pageType = -1;
    /**
     * Logged-in user captured by changeLanguage. When non-null, registration uses
     * loginWithLanguage instead of register; it is cleared after a successful response.
     */
    private User user;
    protected android.os.Handler handler;


    public static final int WELCOME_PAGE = 0;
    public static final int MAIN_PAGE = 1;

    public LanguagePresenter() {
        accountService = ApiFactory.newUserApi();
    }

    /**
     * Success means no error ApiResult plus a ChannelSet. E.g. (null, set) installs set.channels
     * as both the other and the user's channels and saves them, while (error, anything) or (null,
     * null) only reports through notifyResult. The language is applied before either branch.
     */
    private void onRegistered(String language, ApiResult apiResult, ChannelSet channelSet) {
        if (changeCompleted) {
            return;
        }

        ReminderScheduler.getInstance().cancel();
        onLanguageApplied(language);

        if (apiResult == null && channelSet != null) {
            DynamicConfig.getInstance().setShowInterest(channelSet.loaded);
            new RemoteConfigFetcher().fetch();
            user = null;
            if (!CollectionUtils.isEmpty(channelSet.channels)) {
                LanguageHelper.clear();
            }

            // update my channels.
            ChannelManager.getInstance().setOtherChannels(channelSet.channels);
            ChannelManager.getInstance().setMyChannels(channelSet.channels);
            cacheStore.insertAll(channelSet.channels);

            resetQuickRead();

            // The ChannelSet is posted sticky only on the welcome page, when the server marked it
            // loaded and left pending channels.
            if (channelSet.loaded && CollectionUtils.isNotEmpty(channelSet.pending) && pageType == WELCOME_PAGE) {
                de.greenrobot.event.EventBus.getDefault().postSticky(channelSet);
            }

            // Called only while a view is attached.
            if (getView() != null) {
                listener.onSuccess(language, channelSet.user);
            }
            Analytics.logEvent(getContext(), "fb_mobile_complete_registration");
        } else {
            notifyResult(language, pageType);
        }
    }

    public static void cancelPushNotification(Context context) {
        // Clears the launcher badge count and cancels all of this app's notifications; a failing
        // NotificationManager call is logged, not rethrown.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the device unregistered. The stored user is replaced with an empty User only when
     * nobody is logged in, so a logged-in account is kept.
     */
    private void resetUserData() {
        User clearUser = new User();
        DeviceConfig.getInstance().setRegistered(false);
        if (!UserManager2.getInstance().isLoggedIn()) {
            DeviceConfig.getInstance().saveUser(clearUser);
        }
    }

    private void clearCaches() {
        LocalNewsPrefs.getInstance().clearAll();
        CityCache.deleteCityCacheAsync();
        LocalStore.clear();
    }


    private void resetQuickRead() {
        if (com.belvalin.config.QuickReadPrefs.getInstance().isShowQuickRead()) {
            QuickReadManager.getInstance().restartService();
        }
    }

    private void cancelAllRequests() {
        // The filter accepts every request, so all queued and in-flight requests on the shared
        // Volley queue are cancelled.
        VolleyClient.getInstance().getRequestQueue()
                .cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
    }


    /**
     * Triggered by the handler message set in startTimeout, or called directly when there is no
     * network. The language is applied anyway, and the listener gets the fallback result.
     */
    private void onTimeout() {
        if (!changeCompleted) {
            // 时间过了，语言已经切换了。
            finishRegistration();
        }
    }

    private void finishRegistration() {
        onLanguageApplied(language);
        notifyCurrentResult();
    }

    /**
     * Uses the language and page type stored by registerAndFetchCategory. The main page reports
     * success with the logged-in user's data; the welcome page reports failure.
     */
    private void notifyCurrentResult() {
        if (getView() != null) {
            ChannelManager.getInstance().setOtherChannels(LanguageHelper.getLanguageChannels());
            if (pageType == MAIN_PAGE) {
                listener.onSuccess(language, UserManager2.getInstance().getUser());
            } else if (pageType == WELCOME_PAGE) {
                listener.onFailure();
            }
        }
    }

    /**
     * Reports the same way as notifyCurrentResult, but for the language and page type passed in.
     */
    protected void notifyResult(String language, int pageType) {
        if (getView() != null) {
            ChannelManager.getInstance().setOtherChannels(LanguageHelper.getLanguageChannels());
            if (pageType == MAIN_PAGE) {
                listener.onSuccess(language, UserManager2.getInstance().getUser());
            } else if (pageType == WELCOME_PAGE) {
                listener.onFailure();
            }
        }
    }

    protected boolean isChangingLanguage() {
        // Reads ChannelUpdater's shared flag, which the progress dialog's dismiss listener sets
        // back to false.
        if (ChannelUpdater.updating) {
            return true;
        }
        return false;
    }

    @Override
    public void attach(Context context, BaseView baseView) {
        super.attach(context, baseView);
        // Creates the timeout handler here, so it binds to the thread that calls attach.
        initHandler();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
    }

    /**
     * what=0 is the only message the handler acts on. It arrives after 15 * 1000 = 15000 ms unless
     * resetHandler removes it first.
     */
    protected void startTimeout() {
        Message message = new Message();
        message.what = 0;
        initHandler();
        int delay = 15 * 1000;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Each call replaces any earlier dialog with a new one. Dismissing it clears
     * ChannelUpdater.updating and, if the change has not completed, cancels every pending request.
     */
    protected void showProgressDialog(int pageType) {
        if (!isAttached()) {
            return;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChannelUpdater.updating = false;
                if (!changeCompleted) {
                    cancelAllRequests();
                }
            }
        });

        // Only the main page blocks the back key and outside touches; the welcome page keeps the
        // dialog's default cancel behavior.
        if (pageType == MAIN_PAGE) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        DialogUtils.show(progressDialog);
    }

    /**
     * The host comes from HostManager for the current context, and the API URLs are then rebuilt
     * from it.
     */
    protected void updateApiHost(String languageCode) {
        String host = HostManager.getInstance().getHost(getContext());
        ApiHosts.setHost(host);
        ApiHosts.updateUrls();
    }

    /**
     * Runs only once per presenter. The no-argument Handler binds to the calling thread's Looper,
     * so the first call must come from a thread that has one.
     */
    protected void initHandler() {
        if (handler != null) {
            return;
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    onTimeout();
                }
            }
        };
    }

    /**
     * Runs on both the success and timeout paths; a failing dismiss is logged so the remaining
     * steps still run.
     */
    protected void onLanguageApplied(String language) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        changeCompleted = true;
        saveLanguage(language);
        OfflineChannelStore.getInstance().resetOffline(getContext());
        RefreshTimer timer = new RefreshTimer();
        timer.clearRefreshRecords(getContext());
    }

    /**
     * The user is read before anything is cleared. Then requests are cancelled, the listener is
     * told, and stored data, caches, push state and quick-read state for the old language are
     * reset before registration starts for MAIN_PAGE.
     */
    public void changeLanguage(String language) {
        user = UserManager2.getInstance().isLoggedIn() ? UserManager2.getInstance().getUser() : null;
        VolleyClient.getInstance().cancelAll();
        VolleyManager.getInstance().cancelOfflineRequests();
        if (listener != null) {
            listener.onCancelled();
        }
        StatsReporter.getInstance().flush();
        AutoLocationPrefs.getInstance().clearAll();
        // The old language is cleared and the new one saved at once, before the server replies;
        // onLanguageApplied saves it again when registration ends.
        LanguageManager.getInstance().clearLanguage(getContext());
        resetUserData();
        LanguageManager.getInstance().saveLanguage(getContext(), language);
        PreloadedNews.consumePreloaded().clear();
        DatabaseHelper2.getInstance().resetDatabase();
        clearCaches();
        cancelPushNotification(getContext());
        DeviceConfig.getInstance().saveFetchCateTime("");
        PushConfig.getInstance().setPullPushId("");
        PushConfig.getInstance().setOfflinePullPushId("");
        PushConfig.getInstance().setPullTime(0);
        QuickReadPresenter.resetNewsIndex();
        QuickReadPrefs.getInstance().clearRefreshTime();
        QuickReadManager.getInstance().stopService();
        OfflineChannelStore.getInstance().saveChannels(getContext(), new ArrayList());
        DialogUtils.dismiss(languageDialog);
        // Runs before registerAndFetchCategory, so the register or login call uses the rebuilt API
        // URLs.
        updateApiHost(language);

        // 语言切换清除token
        PushTokenManager.getInstance().cleanup(this.getContext(), true, "切换语言");

        // 注册
        registerAndFetchCategory(true, language, MAIN_PAGE);

        //关闭小窗
        MiniVideoController.postClosePlayer();
        //推送
        PushDispatcher.getInstance().cancelAll();
    }

    protected void saveLanguage(String language) {
        LanguageManager.getInstance().saveLanguage(getContext(), language);
    }

    @Override
    public void detach() {
        super.detach();
        resetHandler();
    }

    /**
     * Returns at once while ChannelUpdater.updating is true. Without a network, the timeout path
     * runs immediately and applies the language with no server call.
     */
    public void registerAndFetchCategory(boolean forceRefresh, String language, int pageType) {
        if (isChangingLanguage()) {
            return;
        }
        this.language = language;
        this.pageType = pageType;
        startTimeout();
        showProgressDialog(pageType);

        if (!ScreenUtils.isNetworkAvailable(BelvaLinApp.getInstance())) {
            onTimeout();
            return;
        }
        //重置cate时间，强制刷新
        DailyTipStore.getInstance().setCategoryRefresh(forceRefresh);

        RegisterCallback callback = new RegisterCallback(language, this);
        // if user is not null, then call the loginWithLanguage api.
        if (user != null && !DailyTipStore.getInstance().isFbReset()) {
            Log.e("", "### 保持fb登录");
            accountService.loginWithLanguage(user, callback);
        } else {
            Log.e("", "### 重置fb登录");
            DailyTipStore.getInstance().setFbReset(false);
            accountService.register(callback);
        }
    }

    /**
     * Removes the pending timeout so it cannot fire after detach.
     */
    public void resetHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setChangeCompleted(boolean changeCompleted) {
        this.changeCompleted = changeCompleted;
    }

    public void setLanguageListener(LanguageListener languageListener) {
        this.listener = languageListener;
    }

    public void showLanguageDialog() {
        // The context is cast to Activity, so this presenter must be attached to one for the
        // dialog to show.
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }
        languageDialog = new LanguageDialog(getContext());
        languageDialog.setOnSelectListener(new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String language) {
                changeLanguage(language);
            }
        });
        languageDialog.show();
    }


    public interface LanguageListener {
        void onCancelled();

        void onSuccess(String lang, User user);

        void onFailure();
    }

    /**
     * Only logs select_lang_success or select_lang_failed with the language; on failure it reports
     * the language currently saved.
     */
    public static class DefaultLanguageListener implements LanguageListener {
        @Override
        public void onCancelled() {
            // do nothing
        }

        @Override
        public void onSuccess(String lang, User user) {
            Bundle bundle = new Bundle();
            bundle.putString("lang", lang);
            EventLogger.logEvent("select_lang_success", bundle);
        }

        @Override
        public void onFailure() {
            Bundle bundle = new Bundle();
            String lang = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
            bundle.putString("lang", lang);
            EventLogger.logEvent("select_lang_failed", bundle);
        }
    }

    /**
     * Holds the presenter weakly, so a pending request does not keep it alive; a response that
     * arrives after the presenter is collected or detached is dropped.
     */
    static class RegisterCallback implements ResponseCallback<ChannelSet> {

        WeakReference<LanguagePresenter> presenterRef;
        String language;

        public RegisterCallback(String lang, LanguagePresenter presenter) {
            presenterRef = new WeakReference<LanguagePresenter>(presenter);
            this.language = lang;
        }

        @Override
        public void onResponse(ApiResult apiResult, ChannelSet channelSet) {
            LanguagePresenter presenter = presenterRef.get();
            if (presenter == null || !presenter.isAttached()) {
                return;
            }

            presenter.onRegistered(language, apiResult, channelSet);
        }
    }
}

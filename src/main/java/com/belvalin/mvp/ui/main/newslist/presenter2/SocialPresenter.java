/*
 * Routes sharing of news items, images and app links to Facebook, WhatsApp, Twitter and other
 * installed apps, and runs Facebook login followed by a backend login. Most shares delegate to a
 * SharePresenter that is attached and detached with this presenter, so attach must run before any
 * share that needs a context. Facebook shares go through FacebookHelper; when no session,
 * installed app or logged-in user is found, the user logs in first and the share then continues. A
 * successful Facebook login passes through FacebookLoginListener to handleFacebookLogin, which
 * logs in to the backend, switches the current user, rebinds the push token and notifies the view.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.account.UserManager2;
import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.net.ApiResult;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.facebook.FacebookLoginCallback;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.facebook.User;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.mvp.ui.promotion.util.PromTracker;
import com.belvalin.mvp.view.LoginView;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.R;
import com.belvalin.social.facebook.FacebookHelper;
import com.belvalin.support.MediaGallery;
import com.belvalin.support.PermissionChecker;
import com.belvalin.fileuri.FileUriHelper;
import com.belvalin.market.MarketLauncher;
import com.belvalin.share2.ShareImageRenderer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SocialPresenter extends BasePresenter<LoginView> {
    /**
     * Static, so it is shared by every instance. It is refreshed at the start of each Facebook
     * share and read later by shareCallback.
     */
    private static boolean facebookInstalled;
    private UserApi userStore = ApiFactory.newUserApi();
    /**
     * Handles logins started by loginToFacebook, and is also called first by the wrapper listener
     * in loginAndShare.
     */
    FacebookLoginListener loginListener = new FacebookLoginListener();
    private SharePresenter sharePresenter = new SharePresenter();
    /**
     * Runs work on the main thread. detach clears its queue, so a delayed WhatsApp render that is
     * still pending never runs.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Treats errCode 200 as success and shows a toast only when the Facebook app was not installed
     * and the activity has not been cleared by detach.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShareResult(int errCode) {
            if (errCode == 200 && !facebookInstalled && activity != null)
                ToastUtils.show(activity, R.string.share_success);
        }
    };
    Activity activity;
    FacebookHelper facebookHelper;
    private ProgressDialog progressDialog;

    /**
     * The activity may be null. In that case no progress dialog is created, and isActivityAlive
     * keeps handleFacebookLogin from touching the dialog.
     */
    public SocialPresenter(Activity activity) {
        this.activity = activity;
        this.facebookHelper = new FacebookHelper(activity);

        if (activity != null) {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setOwnerActivity(activity);
        }
    }

    /**
     * Both title and description are set to the prepared share text. The image is the first image
     * URL, or else empty. The link falls back from detailText to channelName and then to a fixed
     * app URL; for example, an empty detailText with channelName "x" gives the link "x".
     */
    private ShareContent buildShareData(NewsItem newsItem) {
        ShareContent shareData = new ShareContent();
        String facebookDesc = sharePresenter.prepareShareText(newsItem);
        shareData.description = facebookDesc;
        shareData.title = shareData.description;
        shareData.imageUrl = newsItem.images.size() > 0 ? newsItem.images.get(0).url : "";
        shareData.link = TextUtils.isEmpty(newsItem.detailText) ? newsItem.channelName : newsItem.detailText;
        if (TextUtils.isEmpty(shareData.link)) {
            shareData.link = "http://www.sample-news.example/app";
        }
        shareData.detailText = newsItem.detailText;
        shareData.channelName = newsItem.channelName;
        return shareData;
    }

    public void shareApp(String content, File imageFile, Bundle bundle) {
        sharePresenter.shareApp(content, imageFile, bundle);
    }

    public void shareElectionToWhatsApp(File imageFile, String shareText) {
        sharePresenter.shareImageToWhatsapp(imageFile, shareText);
    }

    /**
     * Shares the file when there is a session or the Facebook app is installed; otherwise it opens
     * the Facebook store page. The analytics event and the leave-app tracking are recorded in both
     * cases.
     */
    public void shareImageToFacebook(File imageFile) {
        facebookInstalled = ScreenUtils.isAppInstalled(BelvaLinApp.getAppContext(), "com.facebook.katana");
        if (facebookHelper.hasSession() || facebookInstalled) {
            shareFileToFacebook(imageFile);
        } else {
            MarketLauncher.openInMarket(getContext(), "com.facebook.katana");
        }
        sharePresenter.flurryEvent("facebook");

        AppLifecycleTracker.getInstance().onLeaveApp();
    }

    public void shareNewsToFacebook(NewsItem currentNews) {
        shareToFacebook(buildShareData(currentNews), shareCallback);
        AppLifecycleTracker.getInstance().onLeaveApp();
    }

    /**
     * When the target package is not installed, this opens its store page and returns without
     * sharing.
     */
    public void shareTo(String shareText, String imagePath, String packageName, Uri imageUri) {
        if (!ScreenUtils.isAppInstalled(getContext(), packageName)) {
            MarketLauncher.openInMarket(getContext(), packageName);
            return;
        }
        sharePresenter.shareTo(shareText, imagePath, packageName, imageUri);
    }

    /**
     * Unlike the image share, this also proceeds when an app user is logged in. Only when all
     * three checks fail does it log in first and share afterwards.
     */
    public void shareToFacebook(ShareContent shareContent, ShareCallback callback) {
        facebookInstalled = ScreenUtils.isAppInstalled(BelvaLinApp.getAppContext(), "com.facebook.katana");
        if (facebookHelper.hasSession() || facebookInstalled || UserManager2.getInstance().isLoggedIn()) {
            shareToFacebookWithCallback(shareContent, callback);
        } else {
            loginAndShare(shareContent);
        }
    }

    public void shareToTwitter(NewsItem news) {
        sharePresenter.shareToTwitter(news);
    }

    /**
     * Builds a detached view holder for the item so its view can be rendered into an image. When
     * no holder exists for the view type, or storage permission is missing, it shares with a null
     * image Uri at once.
     */
    public void shareToWhatsApp(final NewsItem news) {
        NewsViewFactory factory = new NewsViewFactory();
        // items of type 18 are rendered with view type 42
        int viewType = 18 == news.getType() ? 42 : news.getType();
        final NewsItemViewHolder holder = factory.createViewHolder(new FrameLayout(getContext()), viewType);
        if (null == holder || PermissionChecker.lacksStoragePermission(getContext())) {
            sharePresenter.shareToWhatsApp(news, null);
            return;
        }
        holder.bindItem(0, news);

        // The holder is bound first, and the render runs 300 ms later on the main thread. It is
        // dropped if detach clears mainHandler before then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadAndShareToWhatsApp(news, holder);
            }
        }, 300L);
    }

    /**
     * The file is chosen and copied on a new thread, and the share itself is posted back to the
     * main thread. The context is captured before the thread starts because getContext can change
     * after detach.
     */
    private void downloadAndShareToWhatsApp(final NewsItem news, final NewsItemViewHolder holder) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File cacheFile;

                // Ads whose retryCount is not 140082 share their video file; everything else,
                // including non-ads, shares a rendered image.
                if (news.isAd() && news.retryCount != 140082) {
                    // use the local video file, or else its cached copy
                    String videoUrl = NewsItemParser.resolveVideoUrl(news);
                    if (VideoPreloader.isLocalPath(videoUrl))
                        cacheFile = new File(videoUrl);
                    else
                        cacheFile = VideoPreloader.getProxyCache().getCacheFile(videoUrl);
                }
                // otherwise render the item's view into an image file
                else {
                    cacheFile = ShareImageRenderer.getShareImageFile(
                            holder.itemView, holder.getExtraView(), news);
                }

                // The copy may be null; the share then goes out with a null image Uri.
                final File shareFile = MediaGallery.getPublicCopy(context, cacheFile);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the presenter was detached while the file was prepared, the share is
                        // dropped.
                        if (getContext() == null) return;
                        Uri imageUri = null;
                        if (shareFile != null)
                            imageUri = FileUriHelper.getUriForFile(getContext(), shareFile, null);
                        sharePresenter.shareToWhatsApp(news, imageUri);
                    }
                });
            }
        }).start();
    }

    /**
     * Clears any previous Facebook session and local user data before logging in, and the result
     * is delivered to loginListener.
     */
    public void loginToFacebook() {
        clearFacebookSession();
        facebookHelper.login(loginListener);
    }

    public void logout() {
        clearFacebookSession();
        //rebind the push token
        PushTokenManager.getInstance().rebindPushToken();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives sharePresenter the same context and view so that its share calls can reach them.
     */
    @Override
    public void attach(Context context, LoginView view) {
        super.attach(context, view);
        sharePresenter.attach(context, view);
    }

    /**
     * Releases the Facebook helper, drops the activity so callbacks stop showing toasts or
     * dialogs, and clears queued main-thread work.
     */
    @Override
    public void detach() {
        super.detach();
        this.sharePresenter.detach();
        this.activity = null;
        this.facebookHelper.release();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The wrapper runs the normal login handling first, which starts the backend login. The share
     * then starts as soon as the Facebook result counts as success, without waiting for the
     * backend login to finish.
     */
    private void loginAndShare(final ShareContent shareContent) {
        facebookHelper.login(new FacebookLoginListener() {
            @Override
            public void onLoginResult(int statusCode, String msg, User user) {
                loginListener.onLoginResult(statusCode, msg, user);
                if (isLoginSuccess(statusCode, user)) {
                    shareToFacebookWithCallback(shareContent, shareCallback);
                }
            }
        });
    }

    /**
     * Each Facebook share through this path also logs the "facebook" analytics event.
     */
    private void shareToFacebookWithCallback(ShareContent shareContent, ShareCallback callback) {
        facebookHelper.share(getContext(), shareContent, callback);
        sharePresenter.flurryEvent("facebook");
    }

    private void shareFileToFacebook(File file) {
        facebookHelper.shareImage(getContext(), file, shareCallback);
    }

    /**
     * Sends the Facebook user to the backend and shows the progress dialog while the activity is
     * alive. The call counts as a success only when the result is null and a user came back; any
     * other combination takes the failure branch.
     */
    private void handleFacebookLogin(final User user) {
        if (isActivityAlive())
            progressDialog.show();
        userStore.login(user, new ResponseCallback<User>() {
            @Override
            public void onResponse(ApiResult result, User newUser) {
                // The backend user keeps the Facebook user's source when its own source is empty.
                if (newUser != null && TextUtils.isEmpty(newUser.source)) {
                    newUser.source = user.source;
                }

                if (isActivityAlive()) {
                    progressDialog.dismiss();
                }
                if (result == null && newUser != null) {
                    UserApi.switchUser(newUser);

                    // rebind the push token since the user has been logged in
                    PushTokenManager.getInstance().rebindPushToken();

                    if (getView() != null) {
                        getView().onLogin(newUser);
                    }
                    if (activity != null) {
                        // The navigation event is keyed by the activity's hash code.
                        EventBus.getDefault().post(NavigationEvent.create(activity.hashCode()));
                    }
                    showLoginResult(newUser);
                    showError(result);
                } else {
                    ToastUtils.show(getContext(), R.string.login_failed);
                    // With no result, the report uses code -1 and message "error"; for example, a
                    // null result together with a null user reports (-1, "error") under
                    // "login_belvalin_failed".
                    int code = result != null ? result.code : -1;
                    String errMsg = result != null ? result.message : "error";
                    reportLoginError("login_belvalin_failed", code, errMsg);
                }
            }
        });
    }

    /**
     * Besides the code and message, the report records whether the Facebook app is installed at
     * the moment of reporting.
     */
    private void reportLoginError(String action, int code, String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("err_code", String.valueOf(code));
        data.put("err_msg", msg);
        data.put("install_fb", String.valueOf(ScreenUtils.isAppInstalled(BelvaLinApp.getAppContext(), "com.facebook.katana")));
        PromTracker.trackEvent(action, data);
    }

    /**
     * Clears the language manager's user data, then the Facebook session, then the locally stored
     * user; loginToFacebook and logout both go through this.
     */
    private void clearFacebookSession() {
        LanguageManager.getInstance().clearUserData(getContext());
        facebookHelper.logout();
        UserManager2.getInstance().clearUser();
    }

    /**
     * A user with no id counts as a failed login: it shows the failure toast and tells the view
     * the login was cancelled.
     */
    private void showLoginResult(User user) {
        if (getContext() == null) return;
        if (user == null || TextUtils.isEmpty(user.id)) {
            ToastUtils.show(getContext(), getContext().getString(R.string.login_failed));
            if (getView() != null) {
                getView().onLoginCancel();
            }
        } else {
            ToastUtils.show(getContext(), getContext().getString(R.string.login_success));
        }
    }

    /**
     * Guards the progress dialog, which exists only when an activity was passed in and must not be
     * used after the activity is finishing.
     */
    private boolean isActivityAlive() {
        return this.activity != null && !this.activity.isFinishing();
    }

    /**
     * Handles the result of a Facebook login.
     */
    class FacebookLoginListener implements FacebookLoginCallback {
        @Override
        public void onLoginResult(int statusCode, String msg, User user) {
            // On failure it shows a toast, reports the status code and message under
            // "fb_login_failed", and tells the view the login was cancelled.
            if (isLoginSuccess(statusCode, user)) {
                handleFacebookLogin(user);
            } else {
                ToastUtils.show(getContext(), R.string.login_failed);
                reportLoginError("fb_login_failed", statusCode, msg);
                if (getView() != null) {
                    getView().onLoginCancel();
                }
            }
        }

        /**
         * A login succeeds only with status 200 and a non-null user whose id is not empty. It is
         * protected so the wrapper listener in loginAndShare can reuse it.
         */
        protected boolean isLoginSuccess(int statusCode, User user) {
            return statusCode == 200 && user != null && !TextUtils.isEmpty(user.id);
        }
    }
}

/*
 * Routes "belvalin" links to screens. A link arrives either as a VIEW intent, which may wrap the
 * target in a Facebook App Links "al_applink_data" bundle, or, on the first launch after install,
 * as a deferred link saved in DeepLinkConfig by fetchFBDeferredLink or needSaveLinkInfo.
 * handleDeepLink and handleIntent pass a Uri to routeUri, which checks the scheme and picks a
 * handler by host: tabs, details, topics, immersive video, the in-app browser or a named activity.
 * Detail links go through fetchNewsContent, which may first load the item through an attached
 * NewsDetailPresenter, then opens it and switches the pager. The static methods run from the
 * splash screen and either forward the link to MainActivity or save it for later.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeepLinkConfig;
import com.belvalin.event.bus.VideoEvent;
import com.belvalin.facebook.link.FacebookLinkCallback;
import com.belvalin.fb.DeferredLinkFetcher;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.newslist.utils.NewsNavigator;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.support.ActivityStack;
import com.belvalin.support.ChannelIndexer;
import com.simple.database.callback.ResultCallback2;
import com.simple.mvp.BaseView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkPresenter extends BasePresenter<BaseView> {


    public static final String HOST_TAB = "main-tab";
    public static final String HOST_DETAIL = "detail";
    public static final String HTTP_SCHEME = "belvalin";
    public static final String HOST_BROWSER = "browser";
    public static final String PATH_VIDEO = "video";
    public static final String HOST_ACTIVITY = "activity";
    public static final String IMMERSE = "immerse";
    /**
     * No-op DeepLinkCallback for callers of needSaveLinkInfo that need no notice; that method
     * calls the callback without a null check, so callers must pass a real object.
     */
    public static final DeepLinkCallback NULL_IMPL = new DeepLinkCallback() {
        @Override
        public void onFinished() {

        }
    };
    public static final String HOST_TOPIC = "topic";

    /**
     * Used only to load content that is not an article; it is attached and detached together with
     * this presenter.
     */
    private NewsDetailPresenter newsDetailPresenter = new NewsDetailPresenter();
    /**
     * Bound to the main looper, so the delayed deferred-link routing in handleDeepLink runs on the
     * UI thread, where it touches the ViewPager and starts activities.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Article items are opened as given; any other content type is first loaded through
     * newsDetailPresenter, and the loaded item is opened in the callback. handleNewsItem ignores a
     * null result.
     */
    public void fetchNewsContent(final NewsItem item, final List<ChannelItem> channels, final ViewPager pager) {
        if ("article".equalsIgnoreCase(item.contentType)) {
            handleNewsItem(item, channels, pager);
        } else {
            newsDetailPresenter.fetchNewsContentOnly(item, new ResultCallback2<NewsItem>() {
                @Override
                public void onResult(NewsItem result) {
                    handleNewsItem(result, channels, pager);
                }
            });
        }
    }

    @Override
    public void attach(Context context, BaseView view) {
        super.attach(context, view);
        // The nested presenter gets this context but no view; its results come back only through
        // the fetch callback.
        newsDetailPresenter.attach(context, null);
    }

    @Override
    public void detach() {
        super.detach();
        newsDetailPresenter.detach();
    }

    /**
     * On the first launch after install, the incoming intent is ignored and the deferred link is
     * used instead. The first-install flag is cleared at once, so this branch runs only once, even
     * when there is no deferred link.
     */
    public void handleDeepLink(final Intent intent, final List<ChannelItem> channels, final ViewPager pager) {
        try {
            if (AppSettings.getInstance().isFirstInstall()) {
                Log.e("###main-link", "----first open");
                AppSettings.getInstance().markNotFirstInstall();
                String deepLink = DeepLinkConfig.getInstance().getDeferredLink();
                if (!TextUtils.isEmpty(deepLink)) {
                    // Clearing the stored link before routing means it is used only once, even if
                    // routing later does nothing with it.
                    DeepLinkConfig.getInstance().saveDeferredLink("");
                    final Uri uri = Uri.parse(deepLink);
                    // Routing waits 1500 ms on the main thread and uses the channels list and
                    // pager captured here when the delay ends.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            routeUri(uri, channels, pager);
                        }
                    }, 1500);
                }
            } else {
                handleIntent(intent, channels, pager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("###main-link", "----Exception" + e.getMessage());
        }
    }

    public void handleIntent(Intent intent, List<ChannelItem> channels, ViewPager pager) {
        if (intent == null) {
            return;
        }

        // Only VIEW intents (compared without regard to case) that yield a Uri are routed;
        // launcher starts and other actions are ignored without notice.
        String action = intent.getAction();
        final Uri uri = extractUri(intent);
        if (!TextUtils.isEmpty(action)
                && action.equalsIgnoreCase(Intent.ACTION_VIEW) && uri != null) {
            routeUri(uri, channels, pager);
        }
    }

    private static Uri extractUri(Intent intent) {
        final Bundle appLinkData = getAppLinkData(intent);
        if (appLinkData != null) {
            String targetUrl = appLinkData.getString(KEY_TARGET_URL);
            if (targetUrl != null) {
                return Uri.parse(targetUrl);
            }
        }

        return intent.getData();
    }

    private void routeUri(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        // Rejects any link that does not use the belvalin scheme or has no host, which also
        // ensures host is non-null below.
        if (!isValidDeepLink(uri)) {
            return;
        }

        // Hosts are matched without regard to case; an unknown host is ignored without any
        // feedback.
        String host = uri.getHost();
        if (host.equalsIgnoreCase(HOST_TAB)) {
            handleMainTab(uri, channels, pager);
        } else if (host.equalsIgnoreCase(HOST_DETAIL)) {
            handleDetail(uri, channels, pager);
        } else if (host.equalsIgnoreCase(HOST_ACTIVITY)) {
            handleActivity(uri);
        } else if (host.equalsIgnoreCase(HOST_BROWSER)) {
            handleBrowser(uri);
        } else if (host.equalsIgnoreCase(HOST_TOPIC)) {
            handleTopic(uri);
        } else if (host.equalsIgnoreCase(IMMERSE)) {
            handleImmerse(uri);
        }
    }

    private void handleTopic(Uri uri) {
        String id = uri.getQueryParameter("id");
        String lang = uri.getQueryParameter("lang");

        // LanguageManager must accept the lang parameter. The topic id is carried in item.url, and
        // nothing opens when the context is not an Activity.
        if (!TextUtils.isEmpty(id) && LanguageManager.getInstance().isLanguageValid(BelvaLinApp.getInstance(), lang)) {
            NewsItem item = NewsItem.create();
            item.url = id;
            if (getContext() instanceof Activity)
                NewsNavigator.openSpecialTopic((Activity) getContext(), item);
        }
    }

    // handle main-tab links: the video tab or a channel tab
    private void handleMainTab(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        String lastSegment = uri.getLastPathSegment();

        if (TextUtils.isEmpty(lastSegment)) {
            return;
        }

        // handle video tab
        if (uri.getPathSegments().contains(PATH_VIDEO)) {
            EventBus.getDefault().post(new VideoEvent(lastSegment));
            return;
        }

        // Other segments are looked up as channel keys. -1 means the channel is not in the current
        // list, so the pager stays where it is and nothing is logged.
        int index = ChannelIndexer.indexOf(channels, lastSegment);
        if (index != -1) {
            pager.setCurrentItem(index);
            logMainTab(lastSegment);
        }
    }

    private void handleBrowser(Uri uri) {
        String url = uri.getQueryParameter("url");
        // isNetworkUrl accepts only http and https URLs and rejects null, so a missing or non-web
        // url parameter opens nothing.
        if (URLUtil.isNetworkUrl(url) && getContext() != null) {
            BrowserActivity.start(getContext(), url);
        }
    }

    /**
     * The activity parameter is a class name resolved against this app's package. Exported
     * activities are started directly; anything else, including a name that does not exist, goes
     * to MainActivity.
     */
    private void handleActivity(Uri uri) {
        String activity = uri.getQueryParameter("activity");
        if (!TextUtils.isEmpty(activity) && getContext() != null) {
            Intent intent = new Intent();

            try {
                ComponentName component = new ComponentName(getContext(), activity);
                // getActivityInfo throws when the component is unknown, and the catch below turns
                // that into the MainActivity fallback.
                ActivityInfo info = getContext().getPackageManager().getActivityInfo(component, 0);
                if (info != null && info.exported) {
                    intent.setComponent(component);
                } else {
                    // only activities that are open to other apps can be reached by a link
                    intent.setClass(getContext(), MainActivity.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to the main activity
                intent.setClass(getContext(), MainActivity.class);
            }

            // Starts only if something resolves the intent, so an unresolvable component does not
            // throw ActivityNotFoundException.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        }
    }

    private void handleDetail(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        String id = uri.getQueryParameter("id");
        String lang = uri.getQueryParameter("lang");
        String type = uri.getQueryParameter("type");

        if (!TextUtils.isEmpty(id)
                && LanguageManager.getInstance().isLanguageValid(BelvaLinApp.getInstance(), lang)
                && !TextUtils.isEmpty(type)) {
            NewsItem item = NewsItem.create();
            item.url = id;
            item.contentType = type;
            item.setContentType(type);
            fetchNewsContent(item, channels, pager);
        }
    }

    /**
     * Uses the same checks as handleDetail, but opens the immersive video screen directly without
     * loading content, and passes lang on.
     */
    private void handleImmerse(Uri uri) {
        String id = uri.getQueryParameter("id");
        String lang = uri.getQueryParameter("lang");
        String type = uri.getQueryParameter("type");

        if (!TextUtils.isEmpty(id)
                && LanguageManager.getInstance().isLanguageValid(BelvaLinApp.getInstance(), lang)
                && !TextUtils.isEmpty(type)) {
            NewsItem item = NewsItem.create();
            item.url = id;
            item.contentType = type;
            item.setContentType(type);
            ImmerseVideoActivity.start(getContext(), item, lang);
        }
    }

    /**
     * Marks the item restricted and opens it. The pager switches only when both channels and pager
     * are given, and then the item url is logged; a null item does nothing.
     */
    private void handleNewsItem(NewsItem item, List<ChannelItem> channels, ViewPager pager) {
        if (item != null) {
            item.restricted = true;
            openNewsItem(item);
            if (channels != null && pager != null) {
                selectVideoTab(item, channels, pager);
            }
            logDetailEvent(item.url);
        }
    }

    private void openNewsItem(NewsItem item) {
        // Tab and ad items play in the immersive video screen; all others open the news detail
        // screen.
        if (item.isTab() || item.isAd()) {
            openImmerseVideo(item);
        } else {
            openNewsDetail(item);
        }
    }

    private void openNewsDetail(NewsItem item) {
        // The item does not go into the intent. It is handed over through
        // NewsItemIntents.postNewsItemEvent before the activity starts, and the intent only tags
        // the source as deep_link.
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("news_source", "deep_link");
        NewsItemIntents.postNewsItemEvent(item);
        getContext().startActivity(intent);
    }

    private void openImmerseVideo(NewsItem item) {
        ImmerseVideoActivity.start(getContext(), item, false, false);
    }

    /**
     * Only tab or ad items move the pager, to the channel keyed "video"; other items, or a list
     * with no video channel, leave the current page.
     */
    private void selectVideoTab(NewsItem item, List<ChannelItem> channels, ViewPager pager) {
        int channelIndex = -1;

        if (item.isTab() || item.isAd()) {
            channelIndex = ChannelIndexer.indexOf(channels, "video");
        }

        if (channelIndex != -1) {
            pager.setCurrentItem(channelIndex);
        }
    }

    private static boolean isValidDeepLink(Uri uri) {
        boolean isValid = true;

        if (uri == null) {
            isValid = false;

        } else {
            String scheme = uri.getScheme();
            // verify scheme is belvalin
            if (TextUtils.isEmpty(scheme) || !scheme.equalsIgnoreCase(HTTP_SCHEME)) {
                isValid = false;
            } else { // host cannot be empty either.
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    private void logDetailEvent(String newsId) {
        // Events go to Flurry only when BelvaLinSdk.enabled is false; logMainTab follows the same
        // rule.
        if (BelvaLinSdk.enabled) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("newsId", newsId);
        FlurryAgent.logEvent("deep_link_detail", params);
    }

    private void logMainTab(String tab) {
        if (BelvaLinSdk.enabled) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("tab", tab);
        FlurryAgent.logEvent("deep_link_main", params);
    }


    /**
     * After the first callback, later calls return at once, because the callback marks the fetch
     * as done even when the link is null.
     */
    public static void fetchFBDeferredLink(Context context) {
        // check if fb has fetched the deep link.
        if (DeepLinkConfig.getInstance().hasFetchedLink()) {
            return;
        }

        // save link only if jump is true.
        FacebookLinkCallback callback = new FacebookLinkCallback() {
            @Override
            public void onLinkReceived(Uri uri) {
                // Marked first, so a null link is not fetched again on later launches.
                DeepLinkConfig.getInstance().markFetched();
                if (uri != null) {
                    logDeepLinkEvent(uri);

                    // save to deep link config.
                    DeepLinkConfig.getInstance().saveFbDeferredLink(uri.toString());

                    // A missing jump parameter counts as true. jump=false or jump=0 keeps the link
                    // only as the Facebook record, so handleDeepLink will not route it.
                    boolean jump = uri.getBooleanQueryParameter("jump", true);
                    if (jump) {
                        DeepLinkConfig.getInstance().saveDeferredLink(uri.toString());
                    }
                }
            }
        };

        new DeferredLinkFetcher().fetch(context, callback);
    }

    private static void logDeepLinkEvent(Uri uri) {
        Map<String, String> params = new HashMap<>();
        params.put("uri", uri.toString());
        FlurryAgent.logEvent("fb_deep_link", params);
    }

    // -------------- intent routing for facebook applink ----------------
    public static final String KEY_AL_APPLINK_DATA = "al_applink_data";
    public static final String KEY_TARGET_URL = "target_url";

    /**
     * Returns null when the intent has no App Links bundle; the intent itself must not be null.
     */
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra(KEY_AL_APPLINK_DATA);
    }

    /**
     * True for VIEW intents whose data string starts with "http", which covers both http and https
     * web links.
     */
    public static boolean isActionViewHttpDeepLink(Intent intent) {
        if (intent == null) return false;
        Uri data = intent.getData();
        String action = intent.getAction();
        return Intent.ACTION_VIEW.equalsIgnoreCase(action)
                && data != null && data.toString().startsWith("http");
    }


    /**
     * handle fb applink to Main activity, from outside the app.
     */
    public static void jumpToMainActivity(Activity context, Uri targetUri, Intent originalIntent) {
        // The target is sent twice. It goes as a plain KEY_TARGET_URL extra only for web VIEW
        // intents whose target lacks the excluded API host. It always goes inside an
        // al_applink_data bundle on a VIEW action, which is the form extractUri reads.
        Intent intent = new Intent(context, MainActivity.class);
        if (!targetUri.toString().contains("api.service.example") &&
                isActionViewHttpDeepLink(originalIntent)) {
            intent.putExtra(KEY_TARGET_URL, targetUri.toString());
        }

        // put the link into the app link data extra.
        Bundle appLinkData = new Bundle();
        appLinkData.putString(KEY_TARGET_URL, targetUri.toString());
        intent.putExtra(KEY_AL_APPLINK_DATA, appLinkData);
        intent.setAction(Intent.ACTION_VIEW);

        context.startActivity(intent);
        // The calling activity is finished only when MainActivity is not already on top of the
        // stack.
        if (!ActivityStack.isMainActivityOnTop()) {
            context.finish();
        }
    }

    /**
     * Jumps to MainActivity when a language is already saved, otherwise saves the link
     * for later and notifies the callback.
     */
    public static void needSaveLinkInfo(Intent intent, SplashActivity activity, DeepLinkCallback callback) {
        // The callback fires on every path except the jump to MainActivity: a null intent, a
        // non-VIEW intent, a VIEW intent without a Uri, or a user with no saved language. In the
        // last case the link is first stored as the deferred link that handleDeepLink reads.
        if (intent == null) {
            callback.onFinished();
            return;
        }

        String action = intent.getAction();

        if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            final Uri uri = extractUri(intent);

            if (uri == null) {
                callback.onFinished();
                return;
            }

            if (hasSavedLanguage(activity)) {
                jumpToMainActivity(activity, uri, intent);
            } else {
                DeepLinkConfig.getInstance().saveDeferredLink(uri.toString());
                callback.onFinished();
            }
        } else {
            callback.onFinished();
        }
    }

    /**
     * A language counts as saved when LanguageManager returns a non-empty string for this context.
     */
    private static boolean hasSavedLanguage(Context context) {
        String language = LanguageManager.getInstance().getLanguage(context);
        return !TextUtils.isEmpty(language);
    }


    /**
     * Signals that needSaveLinkInfo has finished without starting MainActivity.
     */
    public interface DeepLinkCallback {
        void onFinished();
    }
}

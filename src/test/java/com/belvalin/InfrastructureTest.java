package com.belvalin;

import static com.belvalin.StartPathTest.feed;
import static com.belvalin.StartPathTest.firstPage;
import static com.belvalin.StartPathTest.openOwnDatabase;
import static com.belvalin.StartPathTest.pointAt;
import static com.belvalin.StartPathTest.startSplashAndPickEnglish;
import static com.belvalin.StartPathTest.startToMainScreen;
import static com.belvalin.StartPathTest.waitFor;
import static com.belvalin.StartPathTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.api.ApiFactory;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.facebook.User;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.campaign.Campaign;
import com.belvalin.campaign.ReferrerParser;
import com.belvalin.config.DeviceConfig;
import com.belvalin.dialog.UpgradeDialog;
import com.belvalin.host.BannerAdRequests;
import com.belvalin.host.LanguageManager;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.jsbridge.HttpBridge;
import com.belvalin.log.LogHostManager;
import com.belvalin.log.LogSender;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderView;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.p.request.RequestManager;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.NewsServer;

/**
 * Infrastructure jobs (J53 update, J56-J58 ads, J59-J61 analytics and stats, J63 hosts, J64 cache)
 * through the app's own classes, against the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {

    static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        openOwnDatabase();
        pointAt(server);
        // The log host is read once per process, as the API host is by pointAt.
        LogSender.baseUrl = LogHostManager.loadCurrentHost();
    }

    /** First run to the main screen, which the user then leaves; the next start is a returning one. */
    static void firstRunAndLeave() throws Exception {
        Intent main = waitForStart(startSplashAndPickEnglish(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        c.pause().stop().destroy();
        // The next start is a new process, as on a phone.
        MainActivity.isFirstLaunch = true;
    }

    /** A returning user's launcher start, on to the main screen. */
    static MainActivity returningStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent main = waitForStart(splash, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A tap on the first article the home feed shows; what it opens. */
    static Intent openArticle(MainActivity main) throws Exception {
        return openArticle(main, NewsItem::isArticle);
    }

    /** A tap on the first item the home feed holds that the reader picks; what it opens. */
    static Intent openArticle(MainActivity main, java.util.function.Predicate<NewsItem> pick) throws Exception {
        firstPage(main);
        for (NewsItem item : feed(main).getAdapter().getItems()) {
            if (item != null && pick.test(item)) {
                return openFeedItem(main, item.title, NewsDetailActivity.class);
            }
        }
        throw new AssertionError("no such item in the feed");
    }

    /** A tap on the home feed's row with this title, the list scrolled (its next pages loaded) until it shows. */
    static Intent openFeedItem(MainActivity main, String title, Class<?> screen) throws Exception {
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        waitFor(title + " in the feed", () -> {
            BaseNewsListFragment f = feed(main);
            List<NewsItem> items = f != null ? f.getAdapter().getItems() : new ArrayList<NewsItem>();
            int pos = 0;
            while (pos < items.size() && (items.get(pos) == null || !title.equals(items.get(pos).title))) {
                pos++;
            }
            if (f == null || pos == items.size()) {
                if (f != null) {
                    f.getRecyclerView().scrollBy(0, 4000);
                }
                return false;
            }
            // The list's rows: the refresh header's, then the items.
            f.getRecyclerView().scrollToPosition(pos + 1);
            row[0] = f.getRecyclerView().findViewHolderForAdapterPosition(pos + 1);
            return row[0] != null && StartPathTest.withText(row[0].itemView, title) != null;
        });
        StartPathTest.pauseToRead();
        row[0].itemView.performClick();
        return waitForStart(main, screen);
    }

    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static Intent nextStartedOfApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ------------------------------------------------------------------------------------- jobs

    /**
     * J53: on Wi-Fi a new release is downloaded quietly; the main screen then offers to install
     * it, and the tap hands the downloaded apk to the installer.
     */
    @Test
    public void appUpdate() throws Exception {
        onWifi();
        firstRunAndLeave();
        server.publishUpdate("99.0", 9900, "Faster pages");
        MainActivity main = returningStart();
        waitFor("the install prompt", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView tip = prompt.findViewById(R.id.upgrade_content_tv);
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("99.0"));

        File apk = new File(com.belvalin.support.ApkUpdateManager.getInstance().getApkPath());
        assertTrue(apk.isFile());
        prompt.findViewById(R.id.upgrade_update_btn).performClick();
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> {
            Intent i = nextStartedOfApp();
            if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
                install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(install[0].getData().toString(), install[0].getData().toString().endsWith(apk.getName()));
    }

    /**
     * J56: the feed's ad slots load nothing (no fill) and the feed shows its articles without ads;
     * each ad card type of the feed, and the detail page's ad headers, still build and bind an ad.
     */
    @Test
    public void nativeAds() throws Exception {
        MainActivity main = startToMainScreen();
        assertFalse(firstPage(main).isEmpty());
        BaseNewsListFragment f = feed(main);
        // The server marks an article as the page's ad slot; the ad asked for there never comes,
        // so the slot stays the article it was and no ad card is added.
        List<Integer> adTypes = java.util.Arrays.asList(7, 16, 24, 25, 26, 27, 32);
        int slots = 0;
        for (NewsItem item : f.getAdapter().getItems()) {
            assertFalse(item.title, adTypes.contains(item.type));
            assertNull(item.title, item.author);
            slots += item.isShowingInfo() ? 1 : 0;
        }
        assertTrue(slots > 0);

        RecyclerView parent = f.getRecyclerView();
        NewsViewFactory factory = new NewsViewFactory();
        for (int type : new int[]{7, 16, 32}) {
            NewsItem ad = BaseAdLoader.toNewsItem(new com.facebook.ads.NativeAd(main, "feed"), 16, type);
            NewsItemViewHolder holder = factory.createViewHolder(parent, type);
            assertNotNull("type " + type, holder);
            holder.bindItem(0, ad);
            if (type == 16) {
                // A tap on the media ad is logged as an ad click, with the item marked clicked.
                holder.itemView.performClick();
                // The app sends its queued events in batches; this sends the batch now.
                com.belvalin.statistics.Analytics.getInstance().flush();
                waitFor("the ad click at the log host", () -> types(server.logs()).contains("app_ad_click"));
                assertTrue(ad.extras.getBoolean("click_ad"));
            }
        }
        for (int type : new int[]{24, 25, 26, 27}) {
            NewsItem ad = NewsItem.create();
            ad.type = type;
            ad.author = NativeAdItem.create();
            ad.author.title = "Ad " + type;
            ad.author.action = "Install";
            ad.author.payload = type % 2 == 0
                    ? new NativeAppInstallAd() {
                        @Override
                        public void destroy() {
                        }
                    }
                    : new NativeContentAd() {
                        @Override
                        public void destroy() {
                        }
                    };
            NewsItemViewHolder holder = factory.createViewHolder(parent, type);
            assertNotNull("type " + type, holder);
            holder.bindItem(0, ad);
            TextView title = holder.itemView.findViewById(R.id.news_item_title_tv);
            assertEquals("Ad " + type, title.getText().toString());
        }
        // The detail page's ad headers show a loaded ad the same way.
        for (AdHeaderView header : new AdHeaderView[]{new AdHeaderView(main), new AdHeaderTopView(main)}) {
            header.onLoadNativeAd(BaseAdLoader.toNewsItem(new com.facebook.ads.NativeAd(main, "detail"), 16, 7), null);
            assertEquals(1, header.getChildCount());
        }
    }

    /**
     * J57: the server's config names the banner order; the article page makes its banner slot from
     * it and asks the ad service for the banner.
     */
    @Test
    @Config(shadows = BannerAdRequests.class)
    public void bannerAds() throws Exception {
        MainActivity main = startToMainScreen();
        waitFor("the server's config", () -> BannerAdConfig.getInstance().getOrder() != null);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, openArticle(main)).setup().get();
        DetailHeaderView header = StartPathTest.find(detail.getWindow().getDecorView(), DetailHeaderView.class);
        boolean slot = false;
        for (int i = 0; i < header.getChildCount(); i++) {
            // The ad stand-in fills none, so the banner's slot stays empty.
            slot |= header.getChildAt(i).getClass() == android.widget.FrameLayout.class;
        }
        assertTrue(slot);
        // The page asks the ad service for its banner as it shows, well before the banner's timed
        // refresh (which asks again on every page).
        long soon = SystemClock.uptimeMillis() + 10000;
        waitFor("the banner request", () -> BannerAdRequests.requests.get() > 0 || SystemClock.uptimeMillis() > soon);
        assertTrue(BannerAdRequests.requests.get() > 0);
    }

    /**
     * J58: a returning user's splash shows the house ad that the fetched config names, with its
     * skip countdown, then the main screen opens.
     */
    @Test
    public void splashAds() throws Exception {
        firstRunAndLeave();
        waitFor("the splash config", () -> !SplashAdConfig.getInstance().getImage().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("the house ad", () -> splash.findViewById(R.id.splash_ad_skip) != null);
        TextView skip = splash.findViewById(R.id.splash_ad_skip);
        assertEquals(app.getString(R.string.click_skip_ad, 3), skip.getText().toString());
        waitFor("the countdown", () -> skip.getText().toString().equals(app.getString(R.string.click_skip_ad, 1)));
        Intent main = waitForStart(splash, MainActivity.class);
        assertFalse(firstPage(Robolectric.buildActivity(MainActivity.class, main).setup().get()).isEmpty());
    }

    /** J59: the app's own events (first open, feed refresh) reach the log host in batches. */
    @Test
    public void eventLogs() throws Exception {
        // The log host is shared with this class's other tests; their events came before.
        int earlier = server.logs().size();
        MainActivity main = startToMainScreen();
        firstPage(main);
        waitFor("the first-open event at the log host", () -> types(server.logs()).contains("first_open"));
        for (Map<String, Object> e : server.logs().subList(earlier, server.logs().size())) {
            assertEquals("1", String.valueOf(e.get("host_type")));
        }
    }

    static List<String> types(List<Map<String, Object>> events) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> e : events) {
            out.add(String.valueOf(e.get("type")));
        }
        return out;
    }

    /** J60: going back from an article reports the time spent reading it. */
    @Test
    public void readingStats() throws Exception {
        MainActivity main = startToMainScreen();
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, openArticle(main)).setup();
        String url = detail.get().getNewsItem().url;
        // The user reads, then goes back to the feed.
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        waitFor("the reading report", () -> server.reports().contains("staying " + url));
    }

    /**
     * J61: the store's install referrer is kept and read as the install's campaign; the first
     * run's requests name the install's channel.
     */
    @Test
    public void installReferrer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "c=spring&pid=42&promote_code=AB12"));
        waitFor("the referrer", () -> "AB12".equals(new ReferrerParser().getPromoteCode(app)));
        Campaign campaign = new ReferrerParser().getCampaign(app);
        assertEquals("spring", campaign.name);
        assertEquals("42", campaign.pid);

        int before = server.registrations().size();
        startSplashAndPickEnglish();
        waitFor("the registration", () -> server.registrations().size() > before);
        assertEquals("GooglePlay", server.registrations().get(before).get("channel"));
    }

    /** J63: on the third switch to mobile data the screen asks: no pictures or thumbnails. */
    @Test
    public void mobileDataOffersNoPictures() throws Exception {
        onWifi();
        MainActivity main = startToMainScreen();
        firstPage(main);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < 5; i++) {
            // The phone moves between Wi-Fi and mobile data, a few seconds apart.
            long next = System.currentTimeMillis() + 3100;
            waitFor("a few seconds", () -> System.currentTimeMillis() > next);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    i % 2 == 0 ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("switch " + i, i == 4, ask != null && ask.isShowing()
                    && main.getString(R.string.no_pic_tips).equals(String.valueOf(shadowOf((android.app.AlertDialog) ask).getMessage())));
        }
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("no pictures on mobile data", () -> com.belvalin.config.AppSettings.getInstance().getImageSize() == 2);
    }

    /** J63: a host that no longer resolves is left for the next one and the request is sent again. */
    @Test
    public void unknownHostFailover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanguageManager.getInstance().saveLanguage(app, "en");
        int ring = app.getSharedPreferences("host.config", Context.MODE_PRIVATE).getInt("host_index", 0);
        ApiHosts.apiV2Url = "http://api.host-gone.invalid:" + server.port() + "/v2/";
        List<ApiResult> results = new ArrayList<>();
        boolean[] answered = new boolean[1];
        ApiFactory.newAutoUpdateApi().fetchAppInfo(new ResponseCallback<AppInfo>() {
            @Override
            public void onResult(ApiResult result, AppInfo data) {
                results.add(result);
                answered[0] |= result == null;
            }
        });
        waitFor("the answer from the next host", () -> answered[0]);
        assertEquals(-1, results.get(0).code);
        assertEquals(server.url() + "/v2/", ApiHosts.apiV2Url);
        assertEquals((ring + 1) % 4, app.getSharedPreferences("host.config", Context.MODE_PRIVATE).getInt("host_index", 0));
    }

    /** J63: a token the server no longer knows (403) makes the app register again and resend. */
    @Test
    public void forbiddenRefetch() throws Exception {
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        Object[] reg = new Object[1];
        ApiFactory.newUserApi().register(new ResponseCallback<com.belvalin.beans.ChannelSet>() {
            @Override
            public void onResult(ApiResult result, com.belvalin.beans.ChannelSet data) {
                reg[0] = data;
            }
        });
        waitFor("the registration", () -> reg[0] != null);
        String token = DeviceConfig.getInstance().getUser().token;
        User stale = new User();
        stale.id = DeviceConfig.getInstance().getUser().id;
        stale.token = "stale-token";
        DeviceConfig.getInstance().saveUser(stale);
        assertEquals("stale-token", RequestManager.getSender().getAuthToken());

        List<ApiResult> results = new ArrayList<>();
        List<?>[] chosen = new List<?>[1];
        ApiFactory.newChannelApi().fetchChosen(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiResult result, List<ChannelItem> data) {
                results.add(result);
                if (result == null) {
                    chosen[0] = data;
                }
            }
        });
        waitFor("the resent request's channels", () -> chosen[0] != null);
        assertEquals(403, results.get(0).code);
        assertFalse(chosen[0].isEmpty());
        assertEquals(token, RequestManager.getSender().getAuthToken());
    }

    /** J63: a web page's request through the bridge goes to the API host when its url starts with "/". */
    @Test
    public void webPageRequest() throws Exception {
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        HttpBridge bridge = new HttpBridge("", new WebView(RuntimeEnvironment.getApplication()));
        JSONObject[] answer = new JSONObject[1];
        bridge.get(new JSONObject().put("url", "/v10/categories/sorted/"), result -> answer[0] = result);
        waitFor("the page's answer", () -> answer[0] != null);
        assertTrue(answer[0].toString(), answer[0].getJSONArray("categories").length() > 0);
    }

    /** J64: a GIF played in the Funny channel a day ago is deleted at the next start. */
    @Test // the GIF recorder and cleaner read the device's clock, which the test moves on
    @Config(instrumentedPackages = {"com.belvalin.utils.GifCacheCleaner", "com.belvalin.storage.GifCacheDao"})
    public void expiredGifsCleared() throws Exception {
        onWifi();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                waitForStart(startSplashAndPickEnglish(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        FeedChannelsTest.openChannel(main, "Funny");
        // The screen's frames bring the channel in; on Wi-Fi, once the list moves, the row on
        // screen plays its GIF and the app keeps it.
        waitFor("a GIF played", () -> {
            StartPathTest.drawFrame(main);
            feed(main).getRecyclerView().scrollBy(0, 1);
            return StartPathTest.countRows("gif_cache") > 0;
        });
        android.database.Cursor row = com.simple.database.DatabaseHelper2.getInstance().getReadableDatabase()
                .rawQuery("select path from gif_cache", null);
        row.moveToFirst();
        File gif = new File(row.getString(0));
        row.close();
        assertTrue(gif.exists());
        // The user leaves the app, whose records of the GIF (one each time it played) are then
        // written, stamped with the time of writing; a day later the app starts again.
        screen.pause().stop().destroy();
        java.lang.reflect.Field writes = com.simple.database.async.DbAsyncTask.class.getDeclaredField("serialExecutor");
        writes.setAccessible(true);
        ((java.util.concurrent.ExecutorService) writes.get(null)).submit(() -> { }).get();
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 25 * 3600 * 1000L);
        MainActivity.isFirstLaunch = true;
        returningStart();
        waitFor("the expired GIF to go", () -> !gif.exists());
    }

    /** J64: Settings "clear cache" empties the app's caches and shows 0 MB. */
    @Test
    public void clearCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "volley/page");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_clear_cache_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TextView size = settings.findViewById(R.id.setting_cache_size_tv);
        waitFor("0 MB", () -> "0.0 MB".equals(size.getText().toString()));
        assertFalse(cached.exists());
    }
}

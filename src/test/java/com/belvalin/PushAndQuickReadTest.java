package com.belvalin;

import static com.belvalin.StartPathTest.openOwnDatabase;
import static com.belvalin.StartPathTest.pointAt;
import static com.belvalin.StartPathTest.shownTexts;
import static com.belvalin.StartPathTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.beans.NewsItem;
import com.belvalin.click.ClickThrottle;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.PromConfig;
import com.belvalin.config.RemoteConfig2;
import com.belvalin.mvp.ui.lockscreen.LockScreenActivity;
import com.belvalin.mvp.ui.lockscreen.services.WallPaperService;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.mvp.ui.push.PushHistoryActivity;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.mvp.ui.push.popup.PushPopupBackgroundActivity;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.push.gcm.FCMessagingService;
import com.belvalin.quickread.QRJobService;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.QuickReadPrefs;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.quickread.QuickReadUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.NewsServer;

/**
 * Push and notifications (J29-J35), quick read and the lock screen (J36, J37) and keep-alive (J62):
 * pushes come in the way the platform hands them over, and the notification shown, and what a
 * tap on it opens, are checked against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndQuickReadTest {

    /** A server of its own for each test, so that what one test pushed is not another's. */
    NewsServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = NewsServer.start(0);
        openOwnDatabase();
        pointAt(server);
        // As in a new process: no activity of the app on screen, no quick-read refresh, request or
        // tap remembered (the statics outlive a test here, and each test's clock starts over).
        BackgroundKeeper.inForeground = false;
        setStatic(QuickReadPrefs.class, "cachedRefreshTime", 0L);
        setStatic(QuickReadManager.class, "instance", null);
        setStatic(ClickThrottle.class, "lastInvokeTimeSecond", -1L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------------------ helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's first run (English), which registers the phone; then the user leaves the app. Returns its token. */
    static String registeredUser() throws Exception {
        SplashActivity splash = StartPathTest.startSplashAndPickEnglish();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                StartPathTest.waitForStart(splash, MainActivity.class)).setup();
        // The splash finished as the main screen opened; the system stops it.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(splash);
        system.callActivityOnStop(splash);
        system.callActivityOnDestroy(splash);
        main.pause().stop().destroy();
        MainActivity.isFirstLaunch = true; // the next start is a new process
        return DeviceConfig.getInstance().getUser().token;
    }

    /** The app's next start, a new process (its statics as new): its application starts up. */
    static void newProcessStart() throws Exception {
        setStatic(QRJobService.class, "scheduled", true);
        setStatic(QuickReadUtils.class, "lastJobTime", -1L);
        setStatic(QuickReadManager.class, "lastRunTime", -1L);
        app().onCreate();
    }

    /** A push message from the push service, its data given as key, value, ...; the app's listener service gets it. */
    static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.setupService(FCMessagingService.class).onMessageReceived(message.build());
    }

    /** A call to the server as another client would make it (token may be null). */
    String call(String method, String path, String token, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("lang", "en");
        if (token != null) {
            c.setRequestProperty("Authorization", "HIN " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A text comment (a reply when replyTo is set) posted by the user with this token. */
    String comment(String token, String articleId, String replyTo, String text) throws Exception {
        String b = "----pushtest";
        String form = "--" + b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + text + "\r\n--" + b + "--\r\n";
        String path = "/v5/articles/news/" + articleId + "/comments/" + (replyTo != null ? replyTo + "/" : "");
        return new JSONObject(call("POST", path, token, "multipart/form-data; boundary=" + b,
                form.getBytes(StandardCharsets.UTF_8))).getString("id");
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Lets the clock run until a notification is shown; returns the newest. */
    static Notification waitForNotification() throws Exception {
        waitFor("a notification", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !shadowOf(notifications()).getAllNotifications().isEmpty();
        });
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** The texts a notification shows: its custom views as the status bar inflates them, else its text. */
    static List<String> shownIn(Notification n) {
        List<String> out = new ArrayList<>();
        if (n.contentView != null) {
            texts(n.contentView.apply(app(), new FrameLayout(app())), out);
        } else {
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** What a tap on the notification starts. */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The next activity the app starts of the given class. */
    static Intent waitForAppStart(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<String> screen(Activity a) {
        return shownTexts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Title of the newest article of the data that can be pushed (topics are not). */
    static String newestArticle() throws Exception {
        JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getJSONObject("languages").getJSONObject("en").getJSONArray("articles");
        JSONObject newest = null;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (!"topic".equals(o.getString("type")) && (newest == null || o.optInt("age_minutes") < newest.optInt("age_minutes"))) {
                newest = o;
            }
        }
        return newest.getString("title");
    }

    /** A tap on the text on screen (the nearest view around it that takes taps). */
    static void tapText(Activity a, String text) {
        View v = StartPathTest.withText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    String articleJson(String id) throws Exception {
        return call("GET", "/v1/articles/" + id + "/", null, null, null);
    }

    // ------------------------------------------------------------------------------------- jobs

    /** J29: an FCM article push shows a notification with its title; a tap opens that article. */
    @Test
    public void remotePushShowsNotificationThatOpensTheArticle() throws Exception {
        registeredUser();
        JSONObject article = new JSONObject(articleJson("en-01"));
        push("push_id", "1001", "type", "article", "language", "en", "title", article.getString("title"),
                "news", "[" + article + "]");

        Notification n = waitForNotification();
        assertEquals(Arrays.asList(article.getString("title")), shownIn(n));
        Intent open = tap(n);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("push_id"));
        assertEquals("en-01", NewsItemIntents.getNewsItemFromBundle(open.getExtras()).url);
    }

    /** J29: a Xiaomi pass-through push asking for a popup, with the app off screen, pops up over other apps. */
    @Test
    public void xiaomiPopupPushOpensTheArticle() throws Exception {
        registeredUser();
        JSONObject article = new JSONObject(articleJson("en-02"));
        JSONObject payload = new JSONObject().put("push_id", "1002").put("type", "article").put("language", "en")
                .put("title", article.getString("title")).put("pop_up", "true").put("news", "[" + article + "]");
        // The app's process is not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process));
        app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("messageId", "mi-1").putExtra("content", payload.toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Intent popup = waitForAppStart(PushPopupBackgroundActivity.class);
        PushPopupBackgroundActivity shown = Robolectric.buildActivity(PushPopupBackgroundActivity.class, popup).setup().get();
        assertTrue(screen(shown).contains(article.getString("title")));
        shown.findViewById(R.id.btn_check_in).performClick();
        Intent open = StartPathTest.waitForStart(shown, NewsDetailActivity.class);
        assertEquals("en-02", NewsItemIntents.getNewsItemFromBundle(open.getExtras()).url);
        assertTrue(shown.isFinishing());
    }

    /** J29: a push asking for a popup while the app is on screen pops up over it as well as in the bar. */
    @Test
    public void popupPushOverTheOpenApp() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        JSONObject article = new JSONObject(articleJson("en-02"));
        push("push_id", "1003", "type", "article", "language", "en", "pop_up", "true",
                "title", article.getString("title"), "news", "[" + article + "]");

        Notification n = waitForNotification();
        assertEquals(Arrays.asList(article.getString("title")), shownIn(n));
        waitFor("the popup", () -> ShadowDialog.getLatestDialog() instanceof PushPopupDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(article.getString("title"), ((TextView) popup.findViewById(R.id.tv_popup_news_title)).getText().toString());
        popup.findViewById(R.id.tv_popup_news_confirm).performClick();
        Intent open = waitForAppStart(NewsDetailActivity.class);
        assertEquals("s_push_popup", open.getStringExtra("news_source"));
        assertEquals(null, shadowOf(notifications()).getNotification(open.getIntExtra("notify_id", 0)));
    }

    /** J29: with the server's promotion switch on, a promotion push posts a notification for the Make money tab. */
    @Test
    public void promotionPushOpensMakeMoney() throws Exception {
        InfrastructureTest.firstRunAndLeave();
        waitFor("the server's config", PromConfig::isPromSwitchOn);
        MainActivity main = InfrastructureTest.returningStart();
        String link = "http://static.promo.example/p/task.html?from=push&day=2";
        push("push_id", "3001", "type", "promotion", "language", "en", "title", "Check in today for your coins",
                "param", new JSONObject().put("link", link).toString());

        Notification n = waitForNotification();
        assertEquals(Arrays.asList("Check in today for your coins"), shownIn(n));
        Intent open = tap(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(main.getString(R.string.make_money), StartPathTest.tabNames(main).get(open.getIntExtra("tab", 0)));
        // With the check-in page opened before, the push's link reaches it whole, its own query
        // included.
        View nav = main.findViewById(R.id.bottom_nav_layout);
        StartPathTest.tapText(nav, main.getString(R.string.make_money));
        waitFor("the check-in page", () -> StartPathTest.find(main.getWindow().getDecorView(), android.webkit.WebView.class) != null);
        StartPathTest.tapText(nav, StartPathTest.tabNames(main).get(0));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, open));
        android.webkit.WebView[] page = new android.webkit.WebView[1];
        waitFor("the check-in page with the push", () -> {
            page[0] = StartPathTest.find(main.getWindow().getDecorView(), android.webkit.WebView.class);
            return page[0] != null && String.valueOf(shadowOf(page[0]).getLastLoadedUrl()).contains("&push=");
        });
        String sent = android.net.Uri.parse(shadowOf(page[0]).getLastLoadedUrl()).getQueryParameter("push");
        assertEquals(link, new JSONObject(sent).getString("link"));
    }

    /** J30: the pull after start shows the newest article the user was not pushed yet. */
    @Test
    public void pulledPushShowsTheNewestArticle() throws Exception {
        registeredUser();
        String newest = newestArticle();
        // The next start of the app only marks that pulling is wanted; the pulls begin at the one after.
        newProcessStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        newProcessStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        Notification n = waitForNotification();
        assertEquals(Arrays.asList(newest), shownIn(n));
        Intent open = tap(n);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("pull_news", false));
    }

    /** J31: new FCM and Xiaomi tokens are bound to the user on the server and kept as bound. */
    @Test
    public void newPushTokenIsBoundToTheUser() throws Exception {
        String user = registeredUser();
        Robolectric.setupService(FCMessagingService.class).onNewToken("fcm-token-1");

        waitFor("the bound token", () -> "fcm-token-1".equals(PushConfig.getInstance().getGcmToken()));
        assertEquals("fcm-token-1", server.pushTokens(user).get("gcm"));

        // The Xiaomi registration result binds its token beside it.
        app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register")
                .putExtra("resultCode", 0L).putStringArrayListExtra("commandArguments", new ArrayList<>(Arrays.asList("mi-token-1"))));
        waitFor("the bound Xiaomi token", () -> "mi-token-1".equals(PushConfig.getInstance().getXiaomiToken()));
        assertEquals("mi-token-1", server.pushTokens(user).get("xiaomi"));
        assertEquals("fcm-token-1", server.pushTokens(user).get("gcm"));
    }

    /** J32: a push without its articles fetches them; the tap opens the list of all of them. */
    @Test
    public void multiArticlePushOpensTheirList() throws Exception {
        registeredUser();
        JSONObject lead = new JSONObject(articleJson("en-01"));
        push("push_id", lead.getString("timestamp"), "type", "article", "language", "en", "title", "Today");

        Notification n = waitForNotification();
        assertEquals(Arrays.asList(lead.getString("title")), shownIn(n));
        Intent open = tap(n);
        assertEquals(MultiPushNewsActivity.class.getName(), open.getComponent().getClassName());
        MultiPushNewsActivity list = Robolectric.buildActivity(MultiPushNewsActivity.class, open).setup().get();
        waitFor("the pushed articles", () -> screen(list).contains(lead.getString("title")));
        JSONArray fat = new JSONObject(call("GET", "/v1/apps/fatpush/?push_id=" + lead.getString("timestamp"),
                null, null, null)).getJSONArray("news");
        assertTrue(fat.length() > 1);
        for (int i = 0; i < fat.length(); i++) {
            assertTrue(screen(list).contains(fat.getJSONObject(i).getString("title")));
        }
    }

    /** J33: push history lists what was pushed to the user, newest push first; a tap opens it. */
    @Test
    public void pushHistoryListsWhatWasPushed() throws Exception {
        // Push history comes with the server's config (fetched once the first run registered), its
        // icon from the next start.
        InfrastructureTest.firstRunAndLeave();
        waitFor("the server's config", PushConfig.getInstance()::isPushHistoryEnabled);
        String user = DeviceConfig.getInstance().getUser().token;
        JSONObject pushed = new JSONObject(call("GET", "/v2/apps/efficientpush/", user, null, null));
        String first = pushed.getJSONArray("efficient").getJSONObject(0).getString("title");
        String second = pushed.getJSONArray("latency").getJSONObject(0).getString("title");

        MainActivity main = InfrastructureTest.returningStart();
        View icon = main.findViewById(R.id.img_push_history);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class,
                StartPathTest.waitForStart(main, PushHistoryActivity.class)).setup().get();
        waitFor("the pushed articles", () -> screen(history).contains(first) && screen(history).contains(second));
        List<String> shown = screen(history);
        assertTrue(shown.indexOf(second) < shown.indexOf(first));

        tapText(history, first);
        Intent open = StartPathTest.waitForStart(history, NewsDetailActivity.class);
        assertEquals("push_history", open.getStringExtra("news_source"));
    }

    /** J34: a reply to the user's comment comes as a comment push that opens the notification center. */
    @Test
    public void commentPushOpensTheNotificationCenter() throws Exception {
        String user = registeredUser();
        String friend = new JSONObject(call("POST", "/v7/users/", null, "application/json",
                "{\"user_info\":{\"source\":\"facebook\",\"source_uid\":\"friend-1\",\"name\":\"Dana\"}}"
                        .getBytes(StandardCharsets.UTF_8))).getJSONObject("login_info").getString("token");
        String mine = comment(user, "en-01", null, "Longer hours are welcome");
        comment(friend, "en-01", mine, "Agreed, evenings suit me too");

        push("push_id", "2001", "type", "comment", "language", "en", "title", "Dana replied to you");
        Notification n = waitForNotification();
        assertEquals(Arrays.asList("Dana replied to you"), shownIn(n));
        Intent open = tap(n);
        assertEquals(NotificationCenterActivity.class.getName(), open.getComponent().getClassName());

        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class, open).setup().get();
        String title = new JSONObject(articleJson("en-01")).getString("title");
        waitFor("the reply", () -> screen(center).containsAll(Arrays.asList("Dana", "Agreed, evenings suit me too", title)));
        assertTrue(screen(center).toString(), screen(center).contains(center.getString(R.string.notification)));
        assertEquals(1, new JSONObject(call("GET", "/v2/users/mine/notifications/count/", user, null, null)).getInt("count"));

        // Opening it marks it read, on screen and on the server.
        View unread = center.findViewById(R.id.unread_view);
        assertEquals(View.VISIBLE, unread.getVisibility());
        tapText(center, "Agreed, evenings suit me too");
        assertEquals(View.INVISIBLE, unread.getVisibility());
        waitFor("the read mark", () -> new JSONObject(call("GET", "/v2/users/mine/notifications/count/", user,
                null, null)).getInt("count") == 0);
    }

    /** J35: a first-run user who leaves the language choice gets a reminder that reopens the app. */
    @Test
    public void guestReminderAfterLeavingTheFirstRun() throws Exception {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        waitFor("the language chooser", () -> splash.get().findViewById(R.id.en_tv) != null);
        // The reminder's words are the server's.
        JSONObject words = new JSONObject(call("GET", "/v1/apps/config/", null, null, null)).getJSONObject("reminder_config");
        waitFor("the server's words", () -> words.getString("msg").equals(RemoteConfig2.getInstance().optString("msg", "")));
        splash.pause().stop(); // home

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Notification n = waitForNotification();
        assertEquals(words.getString("title"), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(Arrays.asList(words.getString("msg")), shownIn(n));
        Intent open = tap(n);
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("guest_push", false));
    }

    /** J36: the sticky quick-read notification shows the server's headline and opens it. */
    @Test
    public void quickReadNotificationShowsTheHeadline() throws Exception {
        // The reader turns quick read on in the settings.
        openSettings().findViewById(R.id.float_window_switch).performClick();
        ServiceController<QuickReadService> service = runQuickRead();

        Notification n = shadowOf(notifications()).getNotification(286361702);
        assertEquals(286361702, shadowOf(service.get()).getLastForegroundNotificationId());
        // The start may first show a story the feed stored, then the server's headlines follow.
        String headline = shownIn(n).get(0);
        assertEquals(Arrays.asList(headline, app().getString(R.string.change)), shownIn(n));
        Intent open = tap(n);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_notify", false));
        NewsItem first = NewsItemIntents.getNewsItemFromBundle(open.getExtras());
        assertEquals(headline, new JSONObject(call("GET", "/v1/articles/" + first.url, null, null, null)).getString("title"));

        // "Change" brings a headline the server has for the user.
        tapChange();
        JSONArray more = new JSONObject(call("GET", "/v1/categories/rec/articles/headline/?top_n=8", null, null, null))
                .getJSONArray("articles");
        List<String> served = new ArrayList<>();
        for (int i = 0; i < more.length(); i++) {
            served.add(more.getJSONObject(i).getString("title"));
        }
        waitFor("the next headline", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Notification now = shadowOf(notifications()).getNotification(286361702);
            NewsItem item = NewsItemIntents.getNewsItemFromBundle(tap(now).getExtras());
            // 18: a headline fetched for the notification
            return item.type == 18 && (first.type != 18 || !item.url.equals(first.url))
                    && served.contains(shownIn(now).get(0));
        });
        service.destroy();
    }

    /**
     * J36, J53: on Wi-Fi the quick read fetches the server's new release quietly; its next
     * headlines then offer the update, and a tap hands the downloaded apk to the installer.
     */
    @Test
    public void quickReadOffersTheUpdate() throws Exception {
        InfrastructureTest.onWifi();
        SettingActivity settings = openSettings();
        server.publishUpdate("99.0", 9900, "Faster pages");
        settings.findViewById(R.id.float_window_switch).performClick();
        ServiceController<QuickReadService> service = runQuickRead();
        waitFor("the quiet download", () -> new java.io.File(com.belvalin.support.ApkUpdateManager.getInstance().getApkPath()).isFile());

        tapChange();
        String offer = "Faster pages " + app().getString(R.string.apk_downloaded_tip);
        waitFor("the update offer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shownIn(shadowOf(notifications()).getNotification(286361702)).contains(offer);
        });
        shadowOf(notifications()).getNotification(286361702).contentView.apply(app(), new FrameLayout(app()))
                .findViewById(R.id.news_layout).performClick();
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
                install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        service.destroy();
    }

    /** From the launcher, the Me tab's settings, once the server's config (fetched once registered) has come. */
    static SettingActivity openSettings() throws Exception {
        MainActivity main = MeAndCommentsTest.openMeTab();
        waitFor("the server's config", DynamicConfig.getInstance()::isLockScreenNews);
        StartPathTest.tapText(main.findViewById(R.id.menu_recyclerview), main.getString(R.string.setting));
        return Robolectric.buildActivity(SettingActivity.class, StartPathTest.waitForStart(main, SettingActivity.class)).setup().get();
    }

    /** Taps "Change" on the quick-read notification after a moment to read (a tap within 500 ms of the last refresh is dropped). */
    static void tapChange() throws Exception {
        StartPathTest.pauseToRead();
        shadowOf(notifications()).getNotification(286361702).contentView.apply(app(), new FrameLayout(app()))
                .findViewById(R.id.refresh_layout).performClick();
    }

    /** Starts the quick-read service the app asked for (after the others it asked for), and waits for its headline. */
    ServiceController<QuickReadService> runQuickRead() throws Exception {
        Intent started = shadowOf(app()).getNextStartedService();
        while (!QuickReadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app()).getNextStartedService();
        }
        ServiceController<QuickReadService> service = Robolectric.buildService(QuickReadService.class, started).create().startCommand(0, 1);
        List<String> titles = StartPathTest.serverTitles();
        waitFor("the quick-read headline", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Notification n = shadowOf(notifications()).getNotification(286361702);
            return n != null && n.contentIntent != null && titles.contains(shownIn(n).get(0));
        });
        return service;
    }

    /** J37: with the quick read running, the screen going off shows a news card that opens the article. */
    @Test
    public void screenOffShowsLockScreenNews() throws Exception {
        // Lock-screen news comes with the server's config.
        SettingActivity settings = openSettings();
        // The reader turns quick read and lock-screen news on.
        settings.findViewById(R.id.float_window_switch).performClick();
        settings.findViewById(R.id.screen_news_switch).performClick();
        ServiceController<QuickReadService> service = runQuickRead();
        // The card is one of the headlines the quick read fetched and stored; a start may show a
        // stored story first, so the reader asks for the next headline.
        tapChange();
        waitFor("the fetched headlines", () -> StartPathTest.countRows("qc_news") > 0);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lock = waitForAppStart(LockScreenActivity.class);
        String title = lock.getStringExtra("title");
        assertTrue(StartPathTest.serverTitles().contains(title));
        // The wallpaper service the screen binds, as the system would hand it over.
        Intent bind = new Intent(app(), WallPaperService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), WallPaperService.class),
                Robolectric.buildService(WallPaperService.class, bind).create().get().onBind(bind));
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertTrue(screen(screen).contains(title));

        tapText(screen, title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = StartPathTest.waitForStart(screen, NewsDetailActivity.class);
        assertTrue(open.getBooleanExtra("lock_screen_news", false));
        assertTrue(screen.isFinishing());
        service.destroy();
    }

    /** J62: the app's start schedules the keep-alive job and the sync account; the job restarts the quick read. */
    @Test
    public void keepAliveSchedulesJobAndSync() throws Exception {
        // The reader turns quick read on in the settings.
        openSettings().findViewById(R.id.float_window_switch).performClick();
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        newProcessStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(QRJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], app.getString(R.string.content_authority)));

        while (shadowOf(app).getNextStartedService() != null) {
            // the services the start itself asked for
        }
        Robolectric.buildService(QRJobService.class).create().get().onStartJob(null);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(QuickReadService.class.getName(), started.getComponent().getClassName());
    }
}

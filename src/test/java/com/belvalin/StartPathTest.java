package com.belvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.api.ApiFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.BelvaLinAppWrap;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ChannelSet;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.TabsConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.net.ApiResult;
import com.belvalin.p.request.RequestManager;
import com.simple.database.DatabaseHelper;
import com.simple.database.DatabaseHelper2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.NewsServer;

/**
 * The start path (J1 app start, J2 splash, J54 registration, J5 main screen, J6 home feed) through
 * the app's own classes as the manifest joins them, against the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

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
    }

    /**
     * On a phone each start is a new process; here the app's statics outlive a test, so this
     * test's application opens its own database (as the app's start does) instead of the last one's.
     */
    static void openOwnDatabase() throws Exception {
        java.lang.reflect.Field instance = DatabaseHelper2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).setVersion(57).setDatabaseName("belvalin.db").init();
    }

    // ------------------------------------------------------------------ helpers (also StartApp's)

    /**
     * The host's part: the developer url setting, then the app's own host set-up, which reads it.
     * (Robolectric creates the application before a test can write its preferences.)
     */
    static void pointAt(NewsServer s) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("DeveloperConfig", Context.MODE_PRIVATE).edit().putString("url", s.url()).commit();
        ApiHosts.initHost(app);
    }

    /**
     * Lets the main looper and the clock run (in step with real time, so the app's background
     * threads and the server answer) until cond holds.
     */
    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A moment to read the screen: the app drops a tap within 500 ms of its last one, and in this
     * JVM the last one may be the test before's.
     */
    static void pauseToRead() throws Exception {
        long read = System.currentTimeMillis() + 600;
        waitFor("a moment", () -> System.currentTimeMillis() > read);
    }

    /** The next activity that activity starts of the given class (others it starts are skipped). */
    static Intent waitForStart(Activity activity, Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Launcher start of the splash; first run: the user picks English and allows the phone state. */
    static SplashActivity startSplashAndPickEnglish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("the language chooser", () -> splash.findViewById(R.id.en_tv) != null);
        pauseToRead();
        splash.findViewById(R.id.en_tv).performClick();
        return splash;
    }

    static MainActivity startToMainScreen() throws Exception {
        Intent main = waitForStart(startSplashAndPickEnglish(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The channel page on screen in the home tab, once it is there. */
    static BaseNewsListFragment feed(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        if (pager == null || !(pager.getAdapter() instanceof MainPagerAdapter)) {
            return null;
        }
        Object f = ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return f instanceof BaseNewsListFragment ? (BaseNewsListFragment) f : null;
    }

    static List<String> channelNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            names.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return names;
    }

    static List<String> titles(BaseNewsListFragment f) {
        List<String> out = new ArrayList<>();
        for (NewsItem item : f.getAdapter().getItems()) {
            if (item != null && !item.title.isEmpty()) {
                out.add(item.title);
            }
        }
        return out;
    }

    static List<String> shownTexts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shownTexts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static List<String> tabNames(MainActivity main) {
        return shownTexts(main.findViewById(R.id.bottom_nav_layout), new ArrayList<String>());
    }

    /** Waits for the first page of the feed on screen. */
    static List<String> firstPage(MainActivity main) throws Exception {
        waitFor("the first feed page", () -> feed(main) != null && !titles(feed(main)).isEmpty());
        return titles(feed(main));
    }

    /** Scrolls the list to its end until the next page has come in; returns the new titles. */
    static List<String> scrollToNextPage(MainActivity main) throws Exception {
        BaseNewsListFragment f = feed(main);
        List<String> before = titles(f);
        waitFor("the next feed page", () -> {
            f.getRecyclerView().scrollBy(0, 4000);
            return titles(f).size() > before.size();
        });
        List<String> added = titles(f);
        added.removeAll(before);
        return added;
    }

    /** Titles of the stand-in server's English articles, newest first. */
    static List<String> serverTitles() throws Exception {
        JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getJSONObject("languages").getJSONObject("en").getJSONArray("articles");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        list.sort((x, y) -> Integer.compare(x.optInt("age_minutes"), y.optInt("age_minutes")));
        List<String> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add(o.getString("title"));
            if (o.has("desc")) {
                // a topic's card shows its desc
                out.add(o.getString("desc"));
            }
        }
        return out;
    }

    static int countRows(String table) {
        Cursor c = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery("select count(*) from " + table, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The shown view with exactly this text. */
    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the view with this text, or on its nearest clickable parent. */
    static void tapText(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text + " not on screen: " + shownTexts(root, new ArrayList<String>()), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** One frame of the phone's display: drawing runs the screen's animations, such as a pager's slide. */
    static void drawFrame(Activity activity) {
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** A control a user can read and tap: shown, laid out inside its window, with words or a mark. */
    static boolean readable(View v) {
        return v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect())
                && (!(v instanceof TextView) || ((TextView) v).getText().length() > 0)
                && (!(v instanceof android.widget.ImageView) || ((android.widget.ImageView) v).getDrawable() != null);
    }

    /** The first view of the given class in v's tree. */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------- jobs

    /** J1: the manifest's application set up the database, the device id and the API hosts. */
    @Test
    public void appStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BelvaLinAppWrap);
        assertEquals(app, BelvaLinApp.getInstance());
        waitFor("the database", DatabaseHelper2::isReady);
        for (String table : new String[]{"news", "preload_news", "channels", "users", "readed_news"}) {
            assertTrue(table, countRows("sqlite_master where type = 'table' and name = '" + table + "'") == 1);
        }
        waitFor("the device id", () -> !DeviceConfig.getInstance().getDeviceId().isEmpty());
        assertEquals(server.url() + "/v7/", ApiHosts.apiV7Url);
    }

    /** J2: first run: the chosen language is saved, registration and channels land, main opens. */
    @Test
    public void splashFirstRun() throws Exception {
        SplashActivity splash = startSplashAndPickEnglish();
        Intent main = waitForStart(splash, MainActivity.class);
        assertNotNull(main);
        assertTrue(splash.isFinishing());
        assertEquals("en", LanguageManager.getInstance().getLanguage(splash));
        assertTrue(DeviceConfig.getInstance().isRegistered());
        waitFor("the channels in the database", () -> countRows("channels") >= 10);
        assertEquals(server.url() + "/v7/", ApiHosts.apiV7Url);
    }

    /** J54: registration stores the token where requests read it; the next request carries it. */
    @Test
    public void deviceRegistration() throws Exception {
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        ChannelSet[] reg = new ChannelSet[1];
        ApiFactory.newUserApi().register(new ResponseCallback<ChannelSet>() {
            @Override
            public void onResult(ApiResult result, ChannelSet data) {
                reg[0] = data;
            }
        });
        waitFor("the registration answer", () -> reg[0] != null);
        String token = reg[0].user.token;
        assertFalse(token.isEmpty());
        assertEquals(token, DeviceConfig.getInstance().getUser().token);
        assertTrue(DeviceConfig.getInstance().isRegistered());
        assertEquals(token, RequestManager.getSender().getAuthToken());

        // The server answers the user's chosen channels only to a request with "HIN <its token>".
        List<?>[] chosen = new List<?>[1];
        ApiResult[] error = new ApiResult[1];
        ApiFactory.newChannelApi().fetchChosen(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiResult result, List<ChannelItem> data) {
                error[0] = result;
                chosen[0] = data != null ? data : new ArrayList<ChannelItem>();
            }
        });
        waitFor("the chosen channels", () -> chosen[0] != null);
        assertEquals(null, error[0]);
        assertFalse(chosen[0].isEmpty());
    }

    /** J5: the main screen shows the bottom tabs the server gave (TabsConfig). */
    @Test
    public void mainScreenTabs() throws Exception {
        MainActivity main = startToMainScreen();
        List<String> tags = new ArrayList<>();
        for (com.belvalin.beans.MainTab t : TabsConfig.getInstance().getTabs()) {
            tags.add(t.tag);
        }
        assertEquals("[foru, video_main, me, prom]", tags.toString());
        // The selected home tab offers a refresh (Make money follows once the server's config turns it on).
        assertEquals(Arrays.asList(main.getString(R.string.refresh), main.getString(R.string.video),
                main.getString(R.string.me)), tabNames(main).subList(0, 3));
    }

    /** J6: the rec channel's first page shows, the list's end loads the next, a tap opens detail. */
    @Test
    public void homeFeed() throws Exception {
        MainActivity main = startToMainScreen();
        List<String> known = serverTitles();
        assertEquals("For You", channelNames(main).get(0));
        List<String> first = firstPage(main);
        assertTrue(first.toString(), known.containsAll(first));
        assertTrue(first.toString(), first.contains(known.get(0)));

        List<String> next = scrollToNextPage(main);
        assertFalse(next.isEmpty());
        assertTrue(next.toString(), known.containsAll(next));

        // A tap on the newest article (a plain news item) opens its detail screen.
        // Its row is looked up until it shows, as the list may still change under it.
        BaseNewsListFragment f = feed(main);
        View[] row = new View[1];
        waitFor("the tapped row", () -> {
            int pos = 0;
            while (!known.get(0).equals(f.getAdapter().getItem(pos).title)) {
                pos++;
            }
            // The list's rows: the refresh header's, then the items.
            f.getRecyclerView().scrollToPosition(pos + 1);
            RecyclerView.ViewHolder h = f.getRecyclerView().findViewHolderForAdapterPosition(pos + 1);
            row[0] = h != null && withText(h.itemView, known.get(0)) != null ? h.itemView : null;
            return row[0] != null;
        });
        row[0].performClick();
        Intent detail = waitForStart(main, NewsDetailActivity.class);
        assertNotNull(detail);
    }
}

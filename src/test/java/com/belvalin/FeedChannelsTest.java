package com.belvalin;

import static com.belvalin.StartPathTest.channelNames;
import static com.belvalin.StartPathTest.feed;
import static com.belvalin.StartPathTest.openOwnDatabase;
import static com.belvalin.StartPathTest.pointAt;
import static com.belvalin.StartPathTest.readable;
import static com.belvalin.StartPathTest.startSplashAndPickEnglish;
import static com.belvalin.StartPathTest.startToMainScreen;
import static com.belvalin.StartPathTest.titles;
import static com.belvalin.StartPathTest.waitFor;
import static com.belvalin.StartPathTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.news.NewsViewHolderDelegate;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.api.ApiFactory;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.dialog.election.ElectionShareDialog;
import com.belvalin.host.PlayServicesLocation;
import com.belvalin.mvp.ui.elections.ElectionFragment;
import com.belvalin.mvp.ui.elections.preferences.ElectionPrefs;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.viewsource.BrowserRouteActivity;
import com.belvalin.net.ApiResult;
import com.belvalin.news.parse.NewsListParser2;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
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
 * Feed and channels: the interest picker (J3), deep links (J4), channel editing (J7), the Local
 * channel's city (J8), the elections channel (J47) and the feed's card types, through the app's
 * own screens against the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedChannelsTest {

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

    // ------------------------------------------------------------------------------------ helpers

    /** The shown text views of root whose text is text. */
    static List<View> withText(View root, String text, List<View> out) {
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            withText(((ViewGroup) root).getChildAt(i), text, out);
        }
        return out;
    }

    /** Taps the row of list that shows text. */
    static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!withText(list.getChildAt(i), text, new ArrayList<View>()).isEmpty()) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(StartPathTest.shownTexts(list.getChildAt(i), new ArrayList<String>()));
        }
        return out;
    }

    static List<String> chosenOnServer() throws Exception {
        List<String> keys = new ArrayList<>();
        boolean[] done = new boolean[1];
        ApiFactory.newChannelApi().fetchChosen(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiResult result, List<ChannelItem> data) {
                for (ChannelItem item : data) {
                    keys.add(item.category);
                }
                done[0] = true;
            }
        });
        waitFor("the chosen channels", () -> done[0]);
        return keys;
    }

    static ViewPager channelPager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    static Object currentPage(MainActivity main) {
        return ((MainPagerAdapter) channelPager(main).getAdapter()).getCurrentFragment();
    }

    static void openChannel(MainActivity main, String name) throws Exception {
        waitFor("the " + name + " channel", () -> channelNames(main).contains(name));
        channelPager(main).setCurrentItem(channelNames(main).indexOf(name));
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("lang", "en");
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    // --------------------------------------------------------------------------------------- jobs

    /** J3: with the server's interest flag on, the first run asks for channels; they lead the bar. */
    @Test
    public void interestPicker() throws Exception {
        File data = File.createTempFile("news", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"show_interest\": false", "\"show_interest\": true")
                .getBytes(StandardCharsets.UTF_8));
        NewsServer interests = NewsServer.start(0, data);
        try {
            pointAt(interests);
            Intent choose = waitForStart(startSplashAndPickEnglish(), ChooseCateActivity.class);
            ChooseCateActivity picker = Robolectric.buildActivity(ChooseCateActivity.class, choose).setup().get();
            RecyclerView chips = picker.findViewById(R.id.choose_cate_list);
            waitFor("the channels to pick", () -> rowTexts(chips).contains("Travel"));
            tapRow(chips, "Travel");
            tapRow(chips, "Science");
            picker.findViewById(R.id.choose_cate_submit).performClick();

            Intent main = waitForStart(picker, MainActivity.class);
            assertNotNull(main);
            assertTrue(picker.isFinishing());
            assertEquals(Arrays.asList("rec", "science", "travel"), chosenOnServer().subList(0, 3));
        } finally {
            interests.stop();
        }
    }

    /** J4: a link followed before the first run opens its channel once a language is chosen. */
    @Test
    public void deferredChannelLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belvalin://main-tab/sports"))
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        waitFor("the language chooser", () -> splash.findViewById(R.id.en_tv) != null);
        StartPathTest.pauseToRead();
        splash.findViewById(R.id.en_tv).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(splash, MainActivity.class))
                .setup().get();
        waitFor("the sports channel", () -> channelPager(main).getAdapter() != null
                && "Sports".equals(channelNames(main).get(channelPager(main).getCurrentItem())));
    }

    /** J4: a web article link, once the app is set up, opens that article's detail page. */
    @Test
    public void articleWebLink() throws Exception {
        startToMainScreen();
        Application app = RuntimeEnvironment.getApplication();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://articlehub.example/en/article/en-05"))
                .setClassName(app, BrowserRouteActivity.class.getName());
        BrowserRouteActivity route = Robolectric.buildActivity(BrowserRouteActivity.class, web).setup().get();
        Intent toSplash = waitForStart(route, SplashActivity.class);
        assertEquals("belvalin://detail?id=en-05&type=article&lang=en", toSplash.getDataString());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(splash, MainActivity.class))
                .setup().get();
        Intent detail = waitForStart(main, NewsDetailActivity.class);
        assertEquals("deep_link", detail.getStringExtra("news_source"));
    }

    /** Sends one touch event to list at (x, y) and lets it draw. */
    static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** J7: the user drags a channel down a row, removes one and adds one; the bar and server follow. */
    @Test
    public void editChannels() throws Exception {
        MainActivity main = startToMainScreen();
        waitFor("the channels", () -> channelNames(main).contains("Tech"));
        main.findViewById(R.id.btn_edit_cate).performClick();
        EditCateActivity edit = Robolectric.buildActivity(EditCateActivity.class,
                waitForStart(main, EditCateActivity.class)).setup().get();
        RecyclerView mine = edit.findViewById(R.id.my_cate_list);
        RecyclerView others = edit.findViewById(R.id.other_cate_list);
        waitFor("my channels", () -> rowTexts(mine).contains("Tech"));

        // A long press on Video, then the finger moves down past the chip below it.
        View video = withText(mine, "Video", new ArrayList<View>()).get(0);
        while (video.getParent() != mine) {
            video = (View) video.getParent();
        }
        float x = video.getLeft() + video.getWidth() / 2f;
        float y = video.getTop() + video.getHeight() / 2f;
        touch(mine, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(video.performLongClick());
        for (int i = 1; i <= 10; i++) {
            touch(mine, MotionEvent.ACTION_MOVE, x, y + video.getHeight() * i / 8f);
        }
        touch(mine, MotionEvent.ACTION_UP, x, y + video.getHeight() * 10 / 8f);

        tapRow(mine, "Tech");
        waitFor("Tech among the others", () -> rowTexts(others).contains("Tech") && !rowTexts(mine).contains("Tech"));
        tapRow(others, "Tech");
        tapRow(mine, "Food");
        waitFor("Food among the others", () -> rowTexts(others).contains("Food"));
        edit.onBackPressed();

        List<String> expected = Arrays.asList("For You", "Local", "Funny", "Sports", "Science", "Video", "Travel",
                "Health", "Elections", "Tech");
        waitFor("the new channel bar", () -> channelNames(main).equals(expected));
        waitFor("the server's list", () -> !chosenOnServer().contains("food"));
        assertEquals(Arrays.asList("rec", "local", "funny", "sports", "science", "video", "travel", "health",
                "up-elections", "tech"), chosenOnServer());
    }

    /** Taps the row of list that shows text as a finger does, down and up on it. */
    static void touchRow(RecyclerView list, String text) throws Exception {
        StartPathTest.pauseToRead(); // the list settles (its rows laid out) before the finger comes
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!withText(row, text, new ArrayList<View>()).isEmpty()) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                touch(list, MotionEvent.ACTION_DOWN, x, y);
                touch(list, MotionEvent.ACTION_UP, x, y);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The city the server holds for the app's user, as its weather answer names it. */
    static String cityOnServer() throws Exception {
        String[] station = new String[1];
        ApiFactory.newLocationApi().fetchWeather("0", "0", "", new ResponseCallback<WeatherInfo>() {
            @Override
            public void onResult(ApiResult result, WeatherInfo data) {
                station[0] = data != null ? data.station : "";
            }
        });
        waitFor("the server's city", () -> station[0] != null);
        return station[0];
    }

    /**
     * J8: the Local channel locates the phone (its location fix, then the server's look-up) and
     * shows the located city with its weather; its header opens the city screen, whose search box
     * narrows the server's cities, and the picked city goes to the server and names the channel.
     */
    @Test
    @Config(shadows = {PlayServicesLocation.ClientBuilder.class, PlayServicesLocation.FusedProvider.class,
            PlayServicesLocation.Settings.class})
    public void localCity() throws Exception {
        MainActivity main = startToMainScreen();
        openChannel(main, "Local");
        waitFor("the local page", () -> currentPage(main) instanceof LocalNewsFragment
                && ((LocalNewsFragment) currentPage(main)).getView() != null);
        // The phone asks for the location; the user allows it, and the phone gets a fix.
        waitFor("the location prompt", () -> shadowOf(main).getLastRequestedPermission() != null);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(main.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(0, asked, new int[asked.length]);
        LocationManager gps = main.getSystemService(LocationManager.class);
        waitFor("the phone's GPS to start", () -> !shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.32);
        fix.setLongitude(82.97);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);

        waitFor("the channel named after the located city", () -> channelNames(main).contains("Rivertown"));
        assertEquals("Rivertown", cityOnServer());
        openChannel(main, "Rivertown");
        waitFor("the city's page", () -> feed(main) instanceof LocalNewsFragment && feed(main).getView() != null);
        // The user pulls the page down to load it.
        RecyclerView page = StartPathTest.find(feed(main).getView(), com.aspsine.irecyclerview.XRecyclerView.class);
        StartPathTest.pauseToRead();
        for (int i = 0; i <= 10; i++) {
            touch(page, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, page.getWidth() / 2f, 10 + 60 * i);
        }
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, 610);
        waitFor("the city's news", () -> feed(main) instanceof LocalNewsFragment && !titles(feed(main)).isEmpty());
        assertTrue(titles(feed(main)).toString(), titles(feed(main)).contains("Park path reopens after resurfacing work"));
        View header = feed(main).getView().findViewById(R.id.rl_header_location_layout);
        TextView now = feed(main).getView().findViewById(R.id.tv_weather_temp_now);
        waitFor("the city's weather", () -> now.isShown() && "31℃".equals(now.getText().toString()));
        assertEquals("Clear Sunny", ((TextView) feed(main).getView().findViewById(R.id.tv_weather_primary)).getText() + ""
                + ((TextView) feed(main).getView().findViewById(R.id.tv_weather_detail)).getText());
        waitFor("the change-city header", () -> {
            StartPathTest.drawFrame(main);
            return readable(header.findViewById(R.id.tv_header_location_change));
        });

        // The header opens the city screen; its search box narrows the list to the city typed.
        header.performClick();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class,
                waitForStart(main, SelectCityActivity.class)).setup().get();
        RecyclerView more = picker.findViewById(R.id.gd);
        waitFor("the city list", () -> rowTexts(more).contains("Lakeside"));
        // The server's "*" group comes first in its answer; the list shows it after the lettered ones.
        assertEquals(Arrays.asList("Hillcrest", "Lakeside", "Oldport", "Rivertown"), rowTexts(more));
        assertTrue(picker.findViewById(R.id.ge).isShown());
        ((TextView) picker.findViewById(R.id.city_search_et)).setText("lake");
        waitFor("the city typed", () -> rowTexts(more).equals(Arrays.asList("Lakeside")));
        touchRow(more, "Lakeside");
        waitFor("the city screen to close", picker::isFinishing);
        assertEquals("Lakeside", cityOnServer());
        waitFor("the channel renamed", () -> channelNames(main).contains("Lakeside") && !channelNames(main).contains("Rivertown"));
        assertEquals("lakeside", AutoLocationPrefs.getInstance().getCityKey());
    }

    /** J47: the elections channel lists the parties; a vote is kept, the buttons go, the result is shared. */
    @Test
    public void electionsChannel() throws Exception {
        MainActivity main = startToMainScreen();
        openChannel(main, "Elections");
        waitFor("the parties", () -> currentPage(main) instanceof ElectionFragment
                && ((ElectionFragment) currentPage(main)).getView() != null
                && !withText(((ElectionFragment) currentPage(main)).getView(), "River Alliance", new ArrayList<View>()).isEmpty());
        View page = ((ElectionFragment) currentPage(main)).getView();
        assertFalse(withText(page, "Lantern Party", new ArrayList<View>()).isEmpty());
        View party = (View) withText(page, "River Alliance", new ArrayList<View>()).get(0).getParent();
        while (!(party instanceof com.belvalin.mvp.ui.elections.widgets.VoteView)) {
            party = (View) party.getParent();
        }
        party.findViewById(R.id.vote_btn).performClick();

        waitFor("the vote kept", () -> "River Alliance".equals(ElectionPrefs.getVotedParty(main)));
        assertEquals(View.GONE, party.findViewById(R.id.vote_btn).getVisibility());
        JSONObject poll = new JSONObject(get("/v1/apps/up_election/"));
        assertEquals(36.0 / 101, poll.getJSONArray("data").getJSONObject(1).getDouble("support"), 1e-6);

        waitFor("the result to share", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ElectionShareDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.vote_result_iv)).getDrawable());
        waitFor("the share buttons on screen", () -> readable(share.findViewById(R.id.share_cancel_button))
                && readable(share.findViewById(R.id.whatsapp_vote_share_btn)) && readable(share.findViewById(R.id.fb_vote_share_btn)));
        // The phone has WhatsApp.
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.whatsapp_vote_share_btn).performClick();
        Intent sent = MeAndCommentsTest.waitForStartOf(main, "com.whatsapp");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)).contains("election_share_"));
    }

    /** Every card type of the feed's own factory is created and bound with a server article. */
    @Test
    public void feedCards() throws Exception {
        JSONObject feed = new JSONObject(get("/v9/categories/rec/articles/next/?count=40"));
        List<NewsItem> items = NewsListParser2.parseArticles(feed.getJSONArray("articles"));
        items.addAll(NewsListParser2.parseNewsArray(feed.getJSONObject("topics").getJSONArray("data")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        NewsViewHolderDelegate cards = new NewsViewHolderDelegate(new NewsViewFactory());
        int[] types = {0, 1, 3, 4, 8, 11, 17, 20, 21, 23, 30, 36, 38, 41, 42, 43};
        for (int type : types) {
            NewsItem item = null;
            for (NewsItem it : items) {
                boolean images = !it.images.isEmpty();
                if (type == 30 ? "topic".equals(it.contentType)
                        : (type == 0 || type == 4 || type == 8 || type == 23 || type == 36) != images) {
                    item = it;
                    break;
                }
            }
            item.type = type;
            if (type == 17) {
                item.appInfo = new AppInfo("2.0");
                item.appInfo.url = server.url() + "/media/app.apk";
            }
            NewsItemViewHolder card = cards.createViewHolder(list, type);
            cards.bindViewHolder(card, 0, item);
            List<View> title = withText(card.itemView, item.title, new ArrayList<View>());
            assertFalse("type " + type, title.isEmpty());
        }
        // The web banner stays hidden until its page shows itself; it loads the item's page.
        NewsItem banner = items.get(0);
        banner.type = 35;
        banner.channelName = server.url() + "/share/en-01/";
        NewsItemViewHolder card = cards.createViewHolder(list, 35);
        cards.bindViewHolder(card, 0, banner);
        assertEquals(View.GONE, ((ViewGroup) card.itemView).getChildAt(0).getVisibility());
    }
}

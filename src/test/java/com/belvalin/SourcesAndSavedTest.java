package com.belvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.api.ApiFactory;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.dialog.misc.ChannelDialog;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.search.media.MediaSearchActivity;
import com.belvalin.mvp.ui.search.news.NewsSearchActivity;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.SubscribeActivity;
import com.belvalin.net.ApiResult;
import com.belvalin.net2.VolleyManager;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.NewsServer;

/**
 * Search (J21, J22), sources and follows (J23 to J26), bookmarks (J27) and offline reading (J28)
 * through the app's own screens, against the stand-in news server. The server's tabs here include
 * the Follow tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesAndSavedTest {

    static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        data = data.replaceFirst("\"tabs\": \\[[^\\]]*\\]", "\"tabs\": [{\"name\": \"foru\", \"default\": true},"
                + " {\"name\": \"subscribe\"}, {\"name\": \"me\"}]");
        File file = File.createTempFile("news-follow", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = NewsServer.start(0, file);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        StartPathTest.openOwnDatabase();
        StartPathTest.pointAt(server);
    }

    // ------------------------------------------------------------------------------- helpers

    static List<String> texts(View v) {
        return StartPathTest.shownTexts(v, new ArrayList<String>());
    }

    /** The list row (a child of the list) that shows this text. */
    static View row(ViewGroup list, String text) {
        View v = StartPathTest.withText(list, text);
        assertNotNull(text + " not on screen: " + texts(list), v);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void tapTab(MainActivity main, int name) {
        View v = StartPathTest.withText(main.findViewById(R.id.bottom_nav_layout), main.getString(name));
        assertNotNull(main.getString(name), v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static MainActivity openMeTab() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        tapTab(main, R.string.me);
        StartPathTest.waitFor("the Me tab", () -> main.findViewById(R.id.search_news) != null
                && main.findViewById(R.id.search_news).isShown());
        return main;
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, StartPathTest.waitForStart(from, cls)).setup().get();
    }

    /** The followed sources, as the app asks the server for them. */
    static List<String> followedNames() throws Exception {
        List<?>[] out = new List<?>[1];
        ApiFactory.newMediaApi().fetchSubscribedMedias(1, new ResponseCallback<List<NewsMedia>>() {
            @Override
            public void onResult(ApiResult result, List<NewsMedia> data) {
                out[0] = data != null ? data : new ArrayList<NewsMedia>();
            }
        });
        StartPathTest.waitFor("the followed sources", () -> out[0] != null);
        List<String> names = new ArrayList<>();
        for (Object m : out[0]) {
            names.add(((NewsMedia) m).name);
        }
        return names;
    }

    static void follow(String mediaId) throws Exception {
        Boolean[] done = new Boolean[1];
        ApiFactory.newMediaApi().subscribeMedia(mediaId, null, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult result, Boolean ok) {
                done[0] = ok != null && ok;
            }
        });
        StartPathTest.waitFor("the follow", () -> done[0] != null);
        assertTrue(done[0]);
    }

    /** The same device is the same user in every test: this starts it with nothing followed. */
    static void unfollowAll() throws Exception {
        List<?>[] out = new List<?>[1];
        ApiFactory.newMediaApi().fetchSubscribedMedias(1, new ResponseCallback<List<NewsMedia>>() {
            @Override
            public void onResult(ApiResult result, List<NewsMedia> data) {
                out[0] = data;
            }
        });
        StartPathTest.waitFor("the followed sources", () -> out[0] != null);
        int[] left = {out[0].size()};
        for (Object m : out[0]) {
            ApiFactory.newMediaApi().unsubscribeMedia(((NewsMedia) m).id, null, new BooleanCallback() {
                @Override
                public void onComplete(ApiResult result, Boolean ok) {
                    left[0]--;
                }
            });
        }
        StartPathTest.waitFor("the unfollows", () -> left[0] == 0);
    }

    static int indexOfTitle(BaseNewsListFragment f, String title) {
        List<?> items = f.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && title.equals(((NewsItem) items.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    static List<String> titles(BaseNewsListFragment f) {
        return f == null || f.getAdapter() == null ? new ArrayList<String>() : StartPathTest.titles(f);
    }

    // ------------------------------------------------------------------------------------ jobs

    /**
     * J21: the Me tab's search finds the articles that hold the keyword, newest first, in pages of
     * 20.
     */
    @Test
    public void searchNews() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.search_news).performClick();
        NewsSearchActivity search = open(main, NewsSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("robot");
        search.findViewById(R.id.tv_search_news_action).performClick();
        Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.search_news_container);
        BaseNewsListFragment results = (BaseNewsListFragment) f;
        StartPathTest.waitFor("the results", () -> !titles(results).isEmpty());
        assertEquals(Arrays.asList("Build night: students make a line-following robot",
                "Small robots help sort recycling in a demo plant"), titles(results));

        // A word most articles hold: 20 results, and the rest once the list's end is reached.
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("the");
        search.findViewById(R.id.tv_search_news_action).performClick();
        StartPathTest.waitFor("the first page", () -> titles(results).size() == 20);
        StartPathTest.waitFor("the next page", () -> {
            results.getRecyclerView().scrollBy(0, 4000);
            return titles(results).size() > 20;
        });
        StartPathTest.waitFor("the last results", () -> titles(results).size() == 34);
        assertEquals(34, new java.util.HashSet<String>(titles(results)).size());

        // A word no article holds: a note says so; back and clear show their marks.
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("zebra");
        search.findViewById(R.id.tv_search_news_action).performClick();
        StartPathTest.waitFor("the no-result note", () -> titles(results).isEmpty()
                && StartPathTest.readable(results.getView().findViewById(R.id.no_news_tips_tv)));
        assertTrue(StartPathTest.readable(search.findViewById(R.id.btn_search_news_back)));
        assertTrue(StartPathTest.readable(search.findViewById(R.id.btn_search_news_clear)));
    }

    /**
     * J24: the Follow tab's button opens the source list; following a source there keeps it on
     * the list, shown followed, and the server has it followed.
     */
    @Test
    public void browseAndFollowSources() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        unfollowAll();
        tapTab(main, R.string.subscribe);
        StartPathTest.waitFor("the Follow tab", () -> main.findViewById(R.id.search_button) != null
                && main.findViewById(R.id.search_button).isShown());
        main.findViewById(R.id.search_button).performClick();
        AddSourceActivity add = open(main, AddSourceActivity.class);
        ViewGroup list = add.findViewById(R.id.news_recycler_view);
        StartPathTest.waitFor("the sources", () -> texts(list).contains("Sample Sports Wire"));
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("Demo Desk", "Demo Tech Digest")));

        row(list, "Sample Sports Wire").findViewById(R.id.media_subcribe_btn).performClick();
        StartPathTest.waitFor("the follow", () -> ShadowToast.showedToast(add.getString(R.string.subscribe) + " "
                + add.getString(R.string.successed)));
        assertTrue(((CompoundButton) row(list, "Sample Sports Wire").findViewById(R.id.media_subcribe_btn)).isChecked());
        assertTrue(followedNames().contains("Sample Sports Wire"));
    }

    /**
     * J22: the source search (from the source list) says when nothing matches, finds a source by
     * name and follows it.
     */
    @Test
    public void searchSources() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        unfollowAll();
        AddSourceActivity.start(main);
        AddSourceActivity add = open(main, AddSourceActivity.class);
        add.findViewById(R.id.news_search_header).performClick();
        MediaSearchActivity search = open(add, MediaSearchActivity.class);
        EditText input = search.findViewById(R.id.et_search_news_keyword);
        input.setText("weather");
        search.findViewById(R.id.tv_search_news_action).performClick();
        StartPathTest.waitFor("no result", () -> search.findViewById(R.id.no_data_layout).isShown());
        assertEquals(search.getString(R.string.no_search_result),
                ((TextView) search.findViewById(R.id.no_media_tv)).getText().toString());

        input.setText("kitchen");
        search.findViewById(R.id.tv_search_news_action).performClick();
        ViewGroup list = search.findViewById(R.id.news_recycler_view);
        StartPathTest.waitFor("the results", () -> !texts(list).isEmpty());
        assertEquals(Arrays.asList("Test Kitchen Notes", search.getString(R.string.subscribe)), texts(list));

        CompoundButton toggle = row(list, "Test Kitchen Notes").findViewById(R.id.media_subcribe_btn);
        StartPathTest.pauseToRead();
        toggle.performClick();
        StartPathTest.waitFor("the follow", () -> followedNames().contains("Test Kitchen Notes"));
        assertTrue(((CompoundButton) row(list, "Test Kitchen Notes").findViewById(R.id.media_subcribe_btn)).isChecked());
    }

    /** J25: a source's page lists its articles; its toggle follows it. */
    @Test
    public void mediaPage() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        unfollowAll();
        AddSourceActivity.start(main);
        AddSourceActivity add = open(main, AddSourceActivity.class);
        ViewGroup list = add.findViewById(R.id.news_recycler_view);
        StartPathTest.waitFor("the sources", () -> texts(list).contains("Example Science Notes"));
        StartPathTest.pauseToRead();
        row(list, "Example Science Notes").performClick();
        MediaDetailActivity page = open(add, MediaDetailActivity.class);
        BaseNewsListFragment news = (BaseNewsListFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        StartPathTest.waitFor("the source's articles", () -> titles(news).size() == 5);
        assertEquals("What makes the sky blue", titles(news).get(0));

        ViewGroup rows = news.getRecyclerView();
        assertTrue(texts(rows).toString(), texts(rows).containsAll(Arrays.asList("Example Science Notes",
                "Short science explainers", "Stories 5")));

        // The header's toggle follows the source; the page's own toggle shows it.
        CompoundButton toggle = page.findViewById(R.id.subscribe_tv);
        assertEquals(page.getString(R.string.subscribe), toggle.getText().toString());
        rows.findViewById(R.id.media_subcribe_btn).performClick();
        StartPathTest.waitFor("the follow", () -> page.getString(R.string.following).equals(toggle.getText().toString()));
        assertTrue(followedNames().contains("Example Science Notes"));
    }

    /** J26: the Me tab's follow entry lists the followed sources; a toggle there unfollows one. */
    @Test
    public void followedSources() throws Exception {
        MainActivity main = openMeTab();
        unfollowAll();
        follow("m-tech");
        follow("m-road");
        main.findViewById(R.id.middle_menu_follow).performClick();
        SubscribeActivity mine = open(main, SubscribeActivity.class);
        ViewGroup list = mine.findViewById(R.id.news_recycler_view);
        StartPathTest.waitFor("the followed sources", () -> texts(list).contains("Demo Tech Digest"));
        assertTrue(texts(list).toString(), texts(list).contains("Placeholder Travel Log"));
        assertFalse(texts(list).toString(), texts(list).contains("Demo Desk"));

        // Its toggle there unfollows.
        row(list, "Demo Tech Digest").findViewById(R.id.media_subcribe_btn).performClick();
        StartPathTest.waitFor("the unfollow", () -> ShadowToast.showedToast(mine.getString(R.string.unfollow) + " "
                + mine.getString(R.string.successed)));
        assertEquals(Arrays.asList("Placeholder Travel Log"), followedNames());
    }

    /**
     * J23: with nothing followed, the Follow tab offers sources; one tap follows them and the tab
     * then shows their articles.
     */
    @Test
    public void followTab() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        unfollowAll();
        tapTab(main, R.string.subscribe);
        StartPathTest.waitFor("the offered sources", () -> main.findViewById(R.id.recycler_view_follow) != null
                && texts(main.findViewById(R.id.recycler_view_follow)).contains("Sample Sports Wire"));
        assertTrue(texts(main.findViewById(R.id.recycler_view_follow)).contains("Demo Tech Digest"));

        main.findViewById(R.id.tv_one_key_follow).performClick();
        BaseNewsListFragment[] feed = new BaseNewsListFragment[1];
        StartPathTest.waitFor("the followed sources' articles", () -> {
            Fragment f = main.getTabController().getCurrentFragment();
            feed[0] = f instanceof BaseNewsListFragment ? (BaseNewsListFragment) f : null;
            return !titles(feed[0]).isEmpty();
        });
        assertFalse(main.findViewById(R.id.recycler_view_follow).isShown());
        List<String> known = StartPathTest.serverTitles();
        assertTrue(titles(feed[0]).toString(), known.containsAll(titles(feed[0])));
        assertTrue(followedNames().containsAll(Arrays.asList("Sample Sports Wire", "Demo Tech Digest")));
    }

    /**
     * J27: the bookmark button of an article saves it and the Me tab's bookmarks list it; a second
     * tap drops it.
     */
    @Test
    public void bookmarks() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        // The first plain article on the page (videos, clips and topics open other screens).
        List<String> plain = new ArrayList<>();
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getJSONObject("languages").getJSONObject("en").getJSONArray("articles");
        for (int i = 0; i < all.length(); i++) {
            if (!Arrays.asList("video", "funny", "topic").contains(all.getJSONObject(i).getString("type"))) {
                plain.add(all.getJSONObject(i).getString("title"));
            }
        }
        StartPathTest.firstPage(main);
        BaseNewsListFragment f = StartPathTest.feed(main);
        String[] first = new String[1];
        StartPathTest.waitFor("a plain article", () -> {
            for (String t : titles(f)) {
                if (plain.contains(t)) {
                    first[0] = t;
                    return true;
                }
            }
            f.getRecyclerView().scrollBy(0, 4000);
            return false;
        });
        String title = first[0];
        // The list may still change under the finger (a page coming in): the row is found by its
        // title, and tapped again if the tap missed.
        Intent[] opened = new Intent[1];
        long[] nextTap = {System.currentTimeMillis() + 600};
        StartPathTest.waitFor("the article to open", () -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                if (i.getComponent() != null && NewsDetailActivity.class.getName().equals(i.getComponent().getClassName())) {
                    opened[0] = i;
                }
            }
            if (opened[0] == null && System.currentTimeMillis() > nextTap[0]) {
                int pos = indexOfTitle(f, title);
                // The list's rows: the refresh header's, then the items.
                f.getRecyclerView().scrollToPosition(pos + 1);
                RecyclerView.ViewHolder h = f.getRecyclerView().findViewHolderForAdapterPosition(pos + 1);
                if (h != null) {
                    h.itemView.performClick();
                    nextTap[0] = System.currentTimeMillis() + 1000;
                }
            }
            return opened[0] != null;
        });
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened[0]).setup().get();
        StartPathTest.waitFor("the bookmark button", () -> detail.findViewById(R.id.layout_news_favorite) != null
                && detail.findViewById(R.id.layout_news_favorite).isShown());
        // The user reads a moment first: the opened page logs the read, and the server's answer
        // (a copy of the article) sets the page's bookmark state; a tap before it is overwritten.
        StartPathTest.pauseToRead();
        detail.findViewById(R.id.layout_news_favorite).performClick();
        StartPathTest.waitFor("the bookmark", () -> ShadowToast.showedToast(detail.getString(R.string.bookmark_tips)));
        // The app keeps its own copy of the bookmark.
        StartPathTest.waitFor("the bookmark's copy", () -> StartPathTest.countRows("favorites") == 1);

        tapTab(main, R.string.me);
        StartPathTest.waitFor("the Me tab", () -> main.findViewById(R.id.middle_menu_bookmark_tv) != null
                && main.findViewById(R.id.middle_menu_bookmark_tv).isShown());
        main.findViewById(R.id.middle_menu_bookmark_tv).performClick();
        FavoriteNewsActivity saved = open(main, FavoriteNewsActivity.class);
        BaseNewsListFragment list = (BaseNewsListFragment) saved.getSupportFragmentManager()
                .findFragmentById(R.id.favorite_fragment);
        StartPathTest.waitFor("the saved article", () -> titles(list).contains(title));

        // Tapped again, the button drops the bookmark; the open list follows.
        detail.findViewById(R.id.layout_news_favorite).performClick();
        StartPathTest.waitFor("the bookmark to go", () -> ShadowToast.showedToast(detail.getString(R.string.unbookmark_tips)));
        StartPathTest.waitFor("the list without it", () -> !titles(list).contains(title));
    }

    /**
     * J28: the Me tab's offline entry downloads the chosen channels' articles for reading without
     * a network.
     */
    @Test
    public void offlineDownload() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.middle_menu_offline_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChannelDialog);
        int details = StartPathTest.countRows("news_detail");
        dialog.findViewById(R.id.start_download_btn).performClick();
        // Not on Wi-Fi: the app asks first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.offline_mobile_network_tips), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        StartPathTest.waitFor("the downloaded guide", () -> shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().isShowing());
        String guide = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).get(0);
        int count = Integer.parseInt(guide.replaceAll("\\D+", ""));
        assertTrue(guide, count > 0);
        assertEquals(String.format(main.getString(R.string.guide_stories_downloaded), count), guide);
        // The articles' pages are kept for reading without a network.
        assertTrue(StartPathTest.countRows("news_detail") > details);
        assertTrue(VolleyManager.getInstance().isOffline());
        // The next download numbers its channels' batches after this one's.
        assertTrue(com.belvalin.config.AppSettings.getInstance().getOfflineNewsgroup() > 0);

        // The app starts again (a new process) on a phone without a network: the feed shows the
        // downloaded articles.
        List<String> shownBefore = StartPathTest.titles(StartPathTest.feed(main));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        com.belvalin.support.ChannelManager.instance = new com.belvalin.support.ChannelManager();
        MainActivity.isFirstLaunch = true;
        MainActivity again = InfrastructureTest.returningStart();
        StartPathTest.waitFor("the downloaded articles", () -> StartPathTest.feed(again) != null
                && StartPathTest.titles(StartPathTest.feed(again)).containsAll(shownBefore));
        // not only those the feed had shown: each downloaded article is kept
        assertTrue(new java.util.HashSet<>(StartPathTest.titles(StartPathTest.feed(again))).size()
                > new java.util.HashSet<>(shownBefore).size());
        // A downloaded article, tapped, reads with its text.
        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, InfrastructureTest
                .openArticle(again, n -> n.isArticle() && !shownBefore.contains(n.title))).setup().get();
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getJSONObject("languages").getJSONObject("en").getJSONArray("articles");
        String body = null;
        for (int i = 0; i < all.length(); i++) {
            if (page.getNewsItem().title.equals(all.getJSONObject(i).getString("title"))) {
                body = all.getJSONObject(i).getJSONArray("body").getString(0);
            }
        }
        String html = shadowOf(StartPathTest.find(page.findViewById(R.id.news_comment_lv), QuickView.class))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page.getNewsItem().title + ": " + html, html.contains(body));

        // A day later the alarm drops the offline copies and the app goes online again.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent[] fire = new Intent[1];
        StartPathTest.waitFor("the daily alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                Intent i = shadowOf(a.operation).getSavedIntent();
                if ("com.offline.alarm".equals(i.getAction())) {
                    fire[0] = i;
                }
            }
            return fire[0] != null;
        });
        main.sendBroadcast(fire[0]);
        StartPathTest.waitFor("online again", () -> !VolleyManager.getInstance().isOffline());
    }
}

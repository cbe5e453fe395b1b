package com.belvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.beans.ChannelSet;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.VideoAutoPlayConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controls.ControlsWrapper;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.ShortVideoStaggeredFragments;
import com.belvalin.mvp.ui.main.newslist.videotab.VideoTab;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.net.ApiResult;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.widgets.MiniPlayerViewContainer;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.milavia.video.mvp.detail.ShortVideoDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.NewsServer;

/**
 * The video jobs (J13 video article page, J14 immersive related videos, J15 video tab and in-feed
 * auto-play, J16 short-video tab and swipe player, J17 saving a video, J18 publishing a video)
 * through the app's own classes, against the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    NewsServer server;

    /** A server of its own for each test: what one test's user was given stays out of the next. */
    @Before
    public void pointAppAtServer() throws Exception {
        server = NewsServer.start(0);
        StartPathTest.openOwnDatabase();
        StartPathTest.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------------------- helpers

    /**
     * Tests that skip the splash: English, and the device registered with this test's server (as
     * the app does when a server does not know its token).
     */
    static void registerDevice() throws Exception {
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        boolean[] registered = new boolean[1];
        ApiFactory.newUserApi().register(new ResponseCallback<ChannelSet>() {
            @Override
            public void onResult(ApiResult result, ChannelSet data) {
                registered[0] = true;
            }
        });
        StartPathTest.waitFor("the registration", () -> registered[0]);
    }

    /** The article as the app loads it from the server (the way a push or a link gets it). */
    static NewsItem loadArticle(String id, String type) throws Exception {
        NewsItem item = NewsItem.create();
        item.url = id;
        item.contentType = type;
        NewsItem[] out = new NewsItem[1];
        new ArticleLoader().fetchArticle(item, new ResponseCallback<NewsItem>() {
            @Override
            public void onResult(ApiResult result, NewsItem data) {
                out[0] = data;
            }
        });
        StartPathTest.waitFor("the article " + id, () -> out[0] != null);
        return out[0];
    }

    static List<String> shown(Activity a) {
        return StartPathTest.shownTexts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The channel page on screen in the video tab. */
    static BaseNewsListFragment videoChannel(MainActivity main) {
        Fragment tab = main.getTabController().getCurrentFragment();
        if (!(tab instanceof VideoTab) || tab.getView() == null) {
            return null;
        }
        ViewPager pager = tab.getView().findViewById(R.id.pager);
        if (pager == null || !(pager.getAdapter() instanceof ChannelPagerAdapter)) {
            return null;
        }
        Object f = ((ChannelPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return f instanceof BaseNewsListFragment ? (BaseNewsListFragment) f : null;
    }

    /** The titles of the server's English articles with these ids. */
    static List<String> videoTitles(String... ids) throws Exception {
        JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(NewsServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getJSONObject("languages").getJSONObject("en").getJSONArray("articles");
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            for (int i = 0; i < a.length(); i++) {
                if (id.equals(a.getJSONObject(i).getString("id"))) {
                    out.add(a.getJSONObject(i).getString("title"));
                }
            }
        }
        return out;
    }

    /** The list row showing title, if it is on screen. */
    static View firstCardWithText(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartPathTest.withText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The phone's media store, holding one video of the user. */
    public static class PhoneMediaStore extends ContentProvider {
        static String clip;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{1, clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone decodes the clips it is given; the media players the app makes are listed, and as
     * on a phone, a player told to start once released fails rather than plays.
     */
    static List<ShadowMediaPlayer> phonePlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        return players;
    }

    /** How many of the phone's media players play. */
    static long playing(List<ShadowMediaPlayer> players) {
        return players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    /** The bytes the server answers at url. */
    static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------------------------------- jobs

    /** J13: a video article (as a push opens it) shows its title and plays its clip at once. */
    @Test
    public void videoArticlePage() throws Exception {
        registerDevice();
        NewsItem video = loadArticle("en-41", "youtube_video");
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().setClass(app, VideoDetailActivity.class);
        NewsItemIntents.putNewsItem(push, video);
        push.putExtra("list_pos", 1);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, push).setup().get();

        assertTrue(shown(page).toString(), shown(page).contains(video.title));
        ViewGroup playerArea = page.findViewById(R.id.container);
        Mp4VideoPlayer player = Mp4VideoPlayer.getSharedInstance();
        StartPathTest.waitFor("the clip to play", () -> player.getState() == 3);
        assertTrue(String.valueOf(playerArea.getChildAt(0)), playerArea.getChildAt(0) instanceof DogPlayerView);
        assertEquals(server.url() + "/media/beach.mp4", NewsItemParser.resolveVideoUrl(video));
        assertTrue(player.isCurrentUrl(NewsItemParser.resolveVideoUrl(video)));
    }

    /** J14: the immersive page plays the opened video first, then the server's related videos. */
    @Test
    public void immersiveRelatedVideos() throws Exception {
        registerDevice();
        NewsItem video = loadArticle("en-41", "youtube_video");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImmerseVideoActivity.start(host, video, false, false);
        Intent open = StartPathTest.waitForStart(host, ImmerseVideoActivity.class);
        ImmerseVideoActivity page = Robolectric.buildActivity(ImmerseVideoActivity.class, open).setup().get();

        RecyclerView list = page.findViewById(R.id.video_recycler);
        StartPathTest.waitFor("the related videos", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        List<String> titles = StartPathTest.shownTexts(list, new ArrayList<String>());
        assertEquals(video.title, titles.get(0));
        // The others are the server's other videos.
        assertTrue(titles.toString(), titles.contains(videoTitles("en-32").get(0)));
        assertFalse(titles.subList(1, titles.size()).contains(video.title));
        // An mp4 row's title reads against what is behind it; its cover shows the server's picture (kite, #e05d5d).
        View row = firstCardWithText(list, videoTitles("en-32").get(0));
        View title = StartPathTest.withText(row, videoTitles("en-32").get(0));
        int text = ((TextView) title).getCurrentTextColor();
        while (!(title.getBackground() instanceof ColorDrawable)) {
            title = (View) title.getParent();
        }
        assertTrue(Math.abs(Color.luminance(text) - Color.luminance(((ColorDrawable) title.getBackground()).getColor())) > 0.5);
        ImageView cover = row.findViewById(R.id.cover);
        StartPathTest.waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
        assertEquals(0xffe05d5d, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 10));
    }

    /**
     * J14: a tap on a clip the home feed plays in place opens it in the immersive player (playing in
     * lists comes with the server's config, which the first run fetched); a swipe up plays the
     * next clip, an mp4 of the list's own player.
     */
    @Test
    public void feedClipOpensImmersive() throws Exception {
        List<ShadowMediaPlayer> players = phonePlayers();
        InfrastructureTest.firstRunAndLeave();
        StartPathTest.waitFor("the server's config", VideoAutoPlayConfig.getInstance()::isAutoPlayInList);
        MainActivity main = InfrastructureTest.returningStart();
        StartPathTest.firstPage(main);
        RecyclerView list = StartPathTest.feed(main).getRecyclerView();
        View[] card = new View[1];
        StartPathTest.waitFor("a clip playing in the feed", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartPathTest.find(list.getChildAt(i), ControlsWrapper.class) != null) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, 300);
            return false;
        });
        List<String> cardTexts = StartPathTest.shownTexts(card[0], new ArrayList<String>());
        StartPathTest.find(card[0], ControlsWrapper.class).performClick();

        Intent open = StartPathTest.waitForStart(main, ImmerseVideoActivity.class);
        ActivityController<ImmerseVideoActivity> opened = Robolectric.buildActivity(ImmerseVideoActivity.class, open).setup();
        ImmerseVideoActivity page = opened.get();
        RecyclerView videos = page.findViewById(R.id.video_recycler);
        StartPathTest.waitFor("the tapped clip first", () -> rowAt(videos, 1) != null
                && cardTexts.containsAll(StartPathTest.shownTexts(rowAt(videos, 1), new ArrayList<String>()).subList(0, 1)));
        // The phone is turned sideways: the player stays open.
        Configuration sideways = new Configuration(page.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        opened.configurationChange(sideways);
        assertSame(page, opened.get());
        assertFalse(page.isFinishing());
        StartPathTest.waitFor("the next clip", () -> rowAt(videos, 2) != null);
        videos.smoothScrollToPosition(2);
        StartPathTest.waitFor("the next clip to play", () -> rowAt(videos, 2) != null
                && rowAt(videos, 2).findViewById(R.id.cover).getVisibility() == View.INVISIBLE
                && playing(players) == 1);
        StartPathTest.pauseToRead();
        assertEquals(1, playing(players));
    }

    /**
     * J13: a clip played by hand in a news channel goes on in the floating mini player once its row
     * scrolls away; a tap on the mini player opens the clip in the immersive player.
     */
    @Test
    public void miniPlayer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity main = StartPathTest.startToMainScreen();
        FeedChannelsTest.openChannel(main, "Travel");
        String title = videoTitles("en-44").get(0);
        View[] card = new View[1];
        StartPathTest.waitFor("the clip", () -> StartPathTest.feed(main) != null
                && (card[0] = firstCardWithText(StartPathTest.feed(main).getRecyclerView(), title)) != null);
        StartPathTest.pauseToRead();
        card[0].findViewById(R.id.video_loading_view).performClick();
        Mp4VideoPlayer player = Mp4VideoPlayer.getSharedInstance();
        StartPathTest.waitFor("the clip to play", () -> player.getState() == 3);
        RecyclerView list = StartPathTest.feed(main).getRecyclerView();
        StartPathTest.waitFor("the row scrolled away", () -> {
            list.scrollBy(0, 300);
            return card[0].getParent() == null;
        });

        MiniPlayerViewContainer mini = StartPathTest.find(main.rootLayout, MiniPlayerViewContainer.class);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertNotNull(StartPathTest.find(mini, DogPlayerView.class));
        assertEquals(3, player.getState());
        mini.performClick();
        Intent open = StartPathTest.waitForStart(main, ImmerseVideoActivity.class);
        ImmerseVideoActivity page = Robolectric.buildActivity(ImmerseVideoActivity.class, open).setup().get();
        RecyclerView videos = page.findViewById(R.id.video_recycler);
        StartPathTest.waitFor("the clip first", () -> rowAt(videos, 1) != null
                && StartPathTest.withText(rowAt(videos, 1), title) != null);
    }

    /** The row at a list position, or null; the immersive list's position 0 is its refresh header's row. */
    static View rowAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** From the launcher, the video tab, once its list has the server's videos. */
    static MainActivity openVideoTab() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        StartPathTest.firstPage(main);
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.video));
        StartPathTest.waitFor("the video list", () -> videoChannel(main) != null
                && !StartPathTest.titles(videoChannel(main)).isEmpty());
        return main;
    }

    /**
     * J15: the video tab lists the server's videos by category; the clip on screen plays in place,
     * and plays on as the list scrolls.
     */
    @Test
    public void videoTabAutoPlay() throws Exception {
        List<ShadowMediaPlayer> players = phonePlayers();
        MainActivity main = openVideoTab();
        List<String> categories = StartPathTest.shownTexts(main.getTabController().getCurrentFragment().getView(),
                new ArrayList<String>());
        assertEquals(Arrays.asList("For You", "Video", "Funny"), categories.subList(0, 3));
        List<String> titles = StartPathTest.titles(videoChannel(main));
        assertTrue(titles.toString(), videoTitles("en-32", "en-33", "en-34", "en-35", "en-41", "en-42",
                "en-36", "en-37", "en-38", "en-44").containsAll(titles));

        // On Wi-Fi the clip on screen plays in the list: its cover gives way to the video, which
        // the phone's player plays on.
        RecyclerView list = videoChannel(main).getRecyclerView();
        StartPathTest.waitFor("a clip to play", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View cover = list.getChildAt(i).findViewById(R.id.cover);
                if (cover != null && cover.getVisibility() == View.INVISIBLE) {
                    return playing(players) == 1;
                }
            }
            return false;
        });
        StartPathTest.pauseToRead();
        assertEquals(1, playing(players));

        // Scrolled on slowly, the list lays out the next clip's row while the row playing stays the
        // most visible: that row plays (again).
        View last = list.getChildAt(list.getChildCount() - 1);
        StartPathTest.waitFor("the next row", () -> {
            list.scrollBy(0, 60);
            return list.getChildAt(list.getChildCount() - 1) != last;
        });
        assertNotNull(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.cover));
        StartPathTest.waitFor("a clip to play on", () -> playing(players) == 1);
    }

    /**
     * J13: a clip the video tab plays in place lets go of the player when its row scrolls away: the
     * row's detach runs onPlayerContainerDetached, which in a list playing clips muted in place (the language's
     * auto-play) stops the clip rather than handing it to the mini player.
     */
    @Test
    public void clipScrolledAwayStops() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity main = openVideoTab();
        RecyclerView list = videoChannel(main).getRecyclerView();
        Mp4VideoPlayer player = Mp4VideoPlayer.getSharedInstance();
        View[] row = new View[1];
        StartPathTest.waitFor("a clip playing in the list", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (player.getState() == 3 && StartPathTest.find(list.getChildAt(i), DogPlayerView.class) != null) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, 200);
            return false;
        });
        // Back up, where no other clip is.
        StartPathTest.waitFor("the row scrolled away", () -> {
            list.scrollBy(0, -300);
            return row[0].getParent() == null;
        });
        assertTrue(String.valueOf(player.getState()), player.getState() != 3);
        assertEquals(null, StartPathTest.find(row[0], DogPlayerView.class));
    }

    /** J16: the short-video grid opens the swipe player on the tapped video; a swipe plays the next. */
    @Test
    public void shortVideoSwipe() throws Exception {
        registerDevice();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout tabArea = new FrameLayout(main);
        tabArea.setId(R.id.pager);
        main.setContentView(tabArea);
        main.getSupportFragmentManager().beginTransaction().add(R.id.pager, new ShortVideoStaggeredFragments()).commitNow();
        List<String> videos = videoTitles("en-32", "en-35", "en-33", "en-34");
        StartPathTest.waitFor("the short videos", () -> StartPathTest.withText(tabArea, videos.get(0)) != null);
        StartPathTest.tapText(tabArea, videos.get(0));

        Intent open = StartPathTest.waitForStart(main, ShortVideoDetailActivity.class);
        ShortVideoDetailActivity player = Robolectric.buildActivity(ShortVideoDetailActivity.class, open).setup().get();
        RecyclerView pages = player.findViewById(R.id.recyclerview);
        LinearLayoutManager pager = (LinearLayoutManager) pages.getLayoutManager();
        StartPathTest.waitFor("the first video", () -> pager.findFirstCompletelyVisibleItemPosition() == 0);
        assertNotNull(StartPathTest.withText(pager.findViewByPosition(0), videos.get(0)));
        StartPathTest.waitFor("the player on the first video", () ->
                ((ViewGroup) pager.findViewByPosition(0).findViewById(R.id.container)).getChildCount() == 1);

        // A swipe up brings the next video, which takes over the player.
        pages.smoothScrollToPosition(1);
        StartPathTest.waitFor("the next video", () -> pager.findFirstCompletelyVisibleItemPosition() == 1);
        assertNotNull(StartPathTest.withText(pager.findViewByPosition(1), videos.get(1)));
        StartPathTest.waitFor("the player on the next video", () ->
                ((ViewGroup) pager.findViewByPosition(1).findViewById(R.id.container)).getChildCount() == 1);
    }

    /** J17: the download button on a video card saves the clip to the phone's gallery folder. */
    @Test
    public void saveVideoToPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openVideoTab();
        // A video card (the clips of type youtube_video), further down the list if need be.
        BaseNewsListFragment channel = videoChannel(main);
        NewsItem[] card = new NewsItem[1];
        StartPathTest.waitFor("a video card", () -> {
            for (NewsItem item : channel.getAdapter().getItems()) {
                if (item != null && "youtube_video".equals(item.contentType)) {
                    card[0] = item;
                    return true;
                }
            }
            channel.getRecyclerView().scrollBy(0, 2000);
            return false;
        });
        RecyclerView list = channel.getRecyclerView();
        list.scrollToPosition(channel.getAdapter().getItems().indexOf(card[0]) + 2); // the row after the card's
        StartPathTest.waitFor("the card", () -> firstCardWithText(list, card[0].title) != null);
        View download = firstCardWithText(list, card[0].title).findViewById(R.id.video_download_start);
        assertTrue(download.isShown());
        // The phone has room, and its system binds the downloader's service when the app asks.
        ShadowStatFs.registerStats(VideoPreloader.getProxyCache().getCacheFile(NewsItemParser.resolveVideoUrl(card[0]))
                .getParentFile(), 100000, 50000, 50000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName service = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent().setComponent(service)));
        download.performClick();

        File saved = new File(Environment.getExternalStorageDirectory(), "BelvaLin-Media/"
                + VideoPreloader.getProxyCache().getCacheFile(NewsItemParser.resolveVideoUrl(card[0])).getName());
        StartPathTest.waitFor("the saved clip", saved::exists);
        assertTrue(Arrays.equals(download(NewsItemParser.resolveVideoUrl(card[0])), Files.readAllBytes(saved.toPath())));
        assertEquals(1, StartPathTest.countRows("downloaded_video_record where nid = '" + card[0].url + "'"));
    }

    /**
     * J18: a user taps publish in the video tab, signs in, picks a video of the phone, adds a
     * caption and posts it; the server gets the video and the notification tells of the upload.
     */
    @Test
    public void publishVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] clip = download(server.url() + "/media/waves.mp4");
        File file = new File(app.getExternalFilesDir(null), "my-clip.mp4");
        Files.write(file.toPath(), clip);
        PhoneMediaStore.clip = file.getAbsolutePath();
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);

        MainActivity main = StartPathTest.startToMainScreen();
        StartPathTest.firstPage(main);

        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.video));
        StartPathTest.waitFor("the publish button", () -> main.findViewById(R.id.publish_button) != null
                && main.findViewById(R.id.publish_button).isShown());
        // Signed out, the tap signs in first and then opens the picker.
        main.findViewById(R.id.publish_button).performClick();
        StartPathTest.waitFor("the picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gallery_view) != null);

        Dialog gallery = ShadowDialog.getLatestDialog();
        RecyclerView grid = gallery.findViewById(R.id.gallery_view);
        StartPathTest.waitFor("the phone's videos", () -> grid.getChildCount() == 1);
        StartPathTest.pauseToRead();
        grid.getChildAt(0).performClick();

        Dialog preview = ShadowDialog.getLatestDialog();
        ((EditText) preview.findViewById(R.id.category_textview)).setText("Waves from my window");
        preview.findViewById(R.id.toolbar_right_button).performClick();

        StartPathTest.waitFor("the upload", () -> {
            try {
                return Arrays.equals(clip, download(server.url() + "/media/upload-1.mp4"));
            } catch (java.io.IOException e) {
                return false;
            }
        });
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StartPathTest.waitFor("the upload notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
    }
}

package com.belvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.app.startup.AppStartup;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.mvp.ui.search.news.NewsSearchActivity;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import server.NewsServer;

/**
 * Article detail and images (J9 read an article, J10 in-app browser, J11 topic page, J19 photo
 * gallery, J20 article pictures, J48 share, J50 report) through the app's own screens against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /** A server of its own for each test: the phone's one device would be a returning user on a shared one. */
    NewsServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = NewsServer.start(0);
        StartPathTest.openOwnDatabase();
        StartPathTest.pointAt(server);
        // The process has been through the app's start (the splash clears this), so a screen
        // opened from a list is not sent back to the main screen.
        AppStartup.getInstance().resetPending();
        // Nor has it a device user yet, though one an earlier test's start registered outlives it.
        java.lang.reflect.Field user = com.belvalin.config.DeviceConfig.class.getDeclaredField("cachedUser");
        user.setAccessible(true);
        user.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        // The next test's start is a new process: its image loader begins again in its own cache
        // folder, not in this test's, which is removed.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    // ------------------------------------------------------------------------------- helpers

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The detail screen as a tap on the article's row in the home feed opens it, from the launcher. */
    static NewsDetailActivity openDetail(String title) throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        NewsDetailActivity detail = open(NewsDetailActivity.class, InfrastructureTest.openFeedItem(main, title, NewsDetailActivity.class));
        StartPathTest.waitFor("the article", () -> shown(detail).contains(title)
                && detail.findViewById(R.id.news_comment_lv).isShown());
        return detail;
    }

    static List<String> shown(Activity a) {
        return StartPathTest.shownTexts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    static List<String> listTitles(ListView list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NewsItem) {
                out.add(((NewsItem) adapter.getItem(i)).title);
            }
        }
        return out;
    }

    /** What a page's script does to call a bridge: a prompt carrying the call as JSON. */
    static void pagePrompt(WebView webView, JSONObject call) throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object noop = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver},
                (proxy, method, args) -> null);
        Constructor<JsPromptResult> c = JsPromptResult.class.getDeclaredConstructor(receiver);
        c.setAccessible(true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                call.toString(), "", c.newInstance(noop)));
    }

    // ---------------------------------------------------------------------------------- jobs

    /**
     * J9: the article opens with its title, source and body in the quick view; once the page
     * has finished, the related articles of its channel follow below. A tap on the article's clip
     * plays it above the page; J21: a tap on its keyword searches for it.
     */
    @Test
    public void readArticle() throws Exception {
        String title = "Photo walk: three corners of the old quarter";
        NewsDetailActivity detail = openDetail(title);
        assertTrue(shown(detail).toString(), shown(detail).contains("Sample Town Gazette"));

        QuickView quickView = StartPathTest.find(detail.findViewById(R.id.news_comment_lv), QuickView.class);
        assertNotNull(quickView);
        String html = shadowOf(quickView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("A morning photo walk took residents from the market"));

        // The page has rendered (the web engine's call).
        shadowOf(quickView).getWebViewClient().onPageFinished(quickView, quickView.getUrl());
        ListView list = detail.findViewById(R.id.news_comment_lv);
        StartPathTest.waitFor("the related articles", () -> !listTitles(list).isEmpty());
        List<String> related = listTitles(list);
        assertTrue(related.toString(), related.contains("Town library extends its evening hours"));
        assertTrue(related.toString(), related.contains("Park path reopens after resurfacing work"));
        assertFalse(related.toString(), related.contains(title));

        // The page's script reads the article's data: a tap on its clip, then on its keyword.
        JSONObject data = new JSONObject(html.substring(html.indexOf("var data = ") + 11, html.indexOf(" ;</script>")));
        String clip = data.getJSONArray("youtube_video_ids").getString(0);
        pagePrompt(quickView, new JSONObject().put("namespace", "detail_bridge").put("method", "playYoutube")
                .put("params", new JSONObject().put("id", clip)));
        StartPathTest.waitFor("the clip above the page", () -> detail.findViewById(R.id.article_detail_video_container) != null
                && detail.findViewById(R.id.article_detail_video_container).isShown());
        assertTrue(clip, IframeVideoPlayer.getSharedInstance().isCurrentUrl(clip));
        // On screen the clip has its full height and the article starts below it.
        View box = detail.findViewById(R.id.article_detail_video_container);
        StartPathTest.drawFrame(detail);
        int[] boxAt = new int[2], listAt = new int[2];
        box.getLocationOnScreen(boxAt);
        list.getLocationOnScreen(listAt);
        assertTrue(StartPathTest.readable(box) && box.getHeight() == com.brivotec.utils.ScreenUtils.dpToPx(210));
        assertTrue(listAt[1] + " " + boxAt[1], listAt[1] >= boxAt[1] + box.getHeight());

        // A long note the page asks for shows, and the page has its answer.
        pagePrompt(quickView, new JSONObject().put("namespace", "detail_bridge").put("method", "toast")
                .put("params", new JSONObject().put("msg", "Saved").put("long", true)).put("callbackId", "toast1"));
        StartPathTest.waitFor("the answer to the page", () -> String.valueOf(shadowOf(quickView).getLastLoadedUrl()).contains("toast1"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        pagePrompt(quickView, new JSONObject().put("namespace", "detail_bridge").put("method", "searchKeyword")
                .put("params", new JSONObject().put("keyword", data.getJSONArray("keywords").getString(0))));
        NewsSearchActivity search = open(NewsSearchActivity.class, StartPathTest.waitForStart(detail, NewsSearchActivity.class));
        BaseNewsListFragment results = (BaseNewsListFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_news_container);
        StartPathTest.waitFor("the keyword's articles", () -> SourcesAndSavedTest.titles(results).contains("Weekend market adds a row of food stalls"));
        assertEquals("market", ((TextView) search.findViewById(R.id.et_search_news_keyword)).getText().toString());
        assertFalse(SourcesAndSavedTest.titles(results).contains(title));
    }

    /**
     * J20: a tap on a picture waiting to load answers the page; a tap on a picture in the article
     * opens the picture browser at that picture; saving it reports the download and confirms the
     * save.
     */
    @Test
    public void articleImages() throws Exception {
        // From the launcher, a tap on the feed's newest article (pictures: market, park, bridge).
        NewsDetailActivity detail = openDetail(StartPathTest.serverTitles().get(0));
        StartPathTest.pauseToRead();
        QuickView quickView = StartPathTest.find(detail.findViewById(R.id.news_comment_lv), QuickView.class);
        // A tap on a picture still waiting to load: the page has its answer.
        pagePrompt(quickView, new JSONObject().put("namespace", "detail_bridge").put("method", "clickThumbImage")
                .put("params", new JSONObject().put("type", "jpg").put("old", "thumb")).put("callbackId", "thumb1"));
        StartPathTest.waitFor("the answer to the page", () -> String.valueOf(shadowOf(quickView).getLastLoadedUrl()).contains("thumb1"));
        pagePrompt(quickView, new JSONObject().put("namespace", "detail_bridge").put("method", "showImageGallery")
                .put("params", new JSONObject().put("pos", 2)).put("callbackId", "img1"));
        StartPathTest.waitFor("the picture browser", () -> ShadowDialog.getLatestDialog() instanceof com.simple.imagebrowser.ImageBrowserDialog);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        ViewPager pager = browser.findViewById(R.id.image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", ((TextView) browser.findViewById(R.id.indicator_tv)).getText().toString());

        String url = ((com.simple.imagebrowser.adapter.ImagePagerAdapter) pager.getAdapter()).getImageUrl(2);
        assertTrue(url, url.endsWith("/img/bridge.png"));
        // The reader has let the app store pictures, so the picture goes to the phone's gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(VideoTest.PhoneMediaStore.class, android.provider.MediaStore.AUTHORITY);
        browser.findViewById(R.id.save_tv).performClick();
        StartPathTest.waitFor("the saved confirmation", () ->
                detail.getString(R.string.image_saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()));
        java.io.File saved = com.belvalin.share2.ShareImageRenderer.getSharedImageFile(detail,
                com.simple.imagebrowser.util.UrlNameUtils.getFileName(url));
        assertTrue(saved.toString(), saved.length() > 0);
        // The process ends: the next test's app starts unregistered, as its preferences are new.
        PushAndQuickReadTest.setStatic(com.belvalin.config.DeviceConfig.class, "cachedUser", null);
    }

    /** J9 error path: an article the server has removed since the list loaded shows the not-found page. */
    @Test
    public void removedArticle() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        String title = "Warming lentil soup for cool evenings";
        StartPathTest.waitFor("the article's row", () -> StartPathTest.feed(main) != null
                && StartPathTest.titles(StartPathTest.feed(main)).contains(title));
        server.removeArticle("en-26");
        NewsDetailActivity detail = open(NewsDetailActivity.class, InfrastructureTest.openFeedItem(main, title, NewsDetailActivity.class));
        StartPathTest.waitFor("the not-found page", () -> shown(detail).contains(detail.getString(R.string.origin_load_failed)));
    }

    /**
     * J50: the "more" panel, from its button or the menu's settings item; its report opens the
     * reasons; a reason sent is confirmed.
     */
    @Test
    public void reportArticle() throws Exception {
        NewsDetailActivity detail = openDetail("Why regular sleep times matter");
        // The menu key's menu offers the settings item, which opens the same panel.
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_setting).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_setting);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.menu_btn).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.detail_share_report).performClick();

        Intent intent = StartPathTest.waitForStart(detail, NewsReportActivity.class);
        NewsReportActivity report = open(NewsReportActivity.class, intent);
        ListView reasons = report.findViewById(R.id.lv_report_list);
        assertEquals(report.getString(R.string.fake_news), ((TextView) reasons.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        View send = report.findViewById(R.id.btn_report_send);
        assertFalse(send.isEnabled());
        reasons.getChildAt(0).performClick();
        assertTrue(send.isEnabled());
        send.performClick();
        StartPathTest.waitFor("the confirmation",
                () -> report.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        StartPathTest.waitFor("the report screen to close", report::isFinishing);
    }

    /** J48: the bottom bar's share lists the phone's share apps; the one picked gets the link. */
    @Test
    public void shareArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A messaging app on the phone that takes shared text.
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.ShareActivity");
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = messenger.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = messenger.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        String title = "Three trips you can take by regional train";
        NewsDetailActivity detail = openDetail(title);
        detail.findViewById(R.id.more_share_iv).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        android.widget.GridView apps = chooser.findViewById(R.id.grid_system_app);
        StartPathTest.waitFor("the share apps", () -> apps.getAdapter().getCount() > 0);
        apps.getAdapter().getView(0, null, apps).performClick();

        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertNotNull(shared);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.messenger", shared.getPackage());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(title) || text.contains("/share/en-21"));
    }

    /** J19: a photo set in the feed opens the gallery: its pictures, then other picture sets. */
    @Test
    public void photoGallery() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        FeedChannelsTest.openChannel(main, "Travel");
        String title = "Photo set: a day trip by train to a coast town";
        StartPathTest.waitFor("the photo set", () -> {
            if (StartPathTest.feed(main) == null) {
                return false;
            }
            StartPathTest.feed(main).getRecyclerView().scrollBy(0, 300);
            return StartPathTest.withText(StartPathTest.feed(main).getRecyclerView(), title) != null;
        });
        StartPathTest.pauseToRead();
        StartPathTest.tapText(StartPathTest.feed(main).getRecyclerView(), title);
        GalleryBrowserActivity gallery = open(GalleryBrowserActivity.class, StartPathTest.waitForStart(main, GalleryBrowserActivity.class));

        ViewPager pager = gallery.findViewById(R.id.image_viewpager);
        TextView indicator = gallery.findViewById(R.id.indicator_tv);
        assertEquals("1/3", indicator.getText().toString());
        assertEquals("An empty beach at low tide", ((TextView) gallery.findViewById(R.id.image_desc_tv)).getText().toString());
        StartPathTest.waitFor("the other picture sets", () -> pager.getAdapter().getCount() == 4);

        pager.setCurrentItem(1);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals("Hills under a morning haze", ((TextView) gallery.findViewById(R.id.image_desc_tv)).getText().toString());
        pager.setCurrentItem(3);
        android.support.v7.widget.RecyclerView related = StartPathTest.find(pager, android.support.v7.widget.RecyclerView.class);
        assertNotNull(related);
        List<String> sets = new ArrayList<>();
        for (int i = 0; i < related.getAdapter().getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = related.getAdapter().createViewHolder(related, related.getAdapter().getItemViewType(i));
            related.getAdapter().bindViewHolder(holder, i);
            sets.add(((TextView) holder.itemView.findViewById(R.id.related_title_tv)).getText().toString());
        }
        assertTrue(sets.toString(), sets.contains("Three trips you can take by regional train"));
        assertFalse(sets.toString(), sets.contains(title));
    }

    /** J11: a topic card opens the topic page: its title above, its text on top, then its articles. */
    @Test
    public void topicPage() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        SpecialNewsActivity page = open(SpecialNewsActivity.class,
                InfrastructureTest.openFeedItem(main, "Trips, walks and night-sky watching for the cooler months", SpecialNewsActivity.class));
        assertEquals("Getting outdoors as the season turns", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // The title stands out from the bar behind it (contrast ratio of at least 4.5).
        android.graphics.Bitmap bar = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable barImage = page.findViewById(R.id.action_bar).getBackground().getConstantState().newDrawable();
        barImage.setBounds(0, 0, 1, 1);
        barImage.draw(new android.graphics.Canvas(bar));
        float title = android.graphics.Color.luminance(((TextView) page.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        float back = android.graphics.Color.luminance(bar.getPixel(0, 0));
        assertTrue(title + " on " + back, (Math.max(title, back) + 0.05f) / (Math.min(title, back) + 0.05f) >= 4.5f);
        StartPathTest.waitFor("the topic's articles", () -> topicTitles(page).size() > 1);
        assertTrue(shown(page).toString(), shown(page).contains(
                "Trips, walks and night-sky watching for the cooler months."));
        assertTrue(topicTitles(page).toString(), topicTitles(page).containsAll(java.util.Arrays.asList(
                "A slow weekend in the hills", "Cycling to work: getting started", "A beginner's guide to spotting planets")));
    }

    static List<String> topicTitles(SpecialNewsActivity page) {
        List<String> out = new ArrayList<>();
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belvalin.mvp.ui.special.fragment.SpecialNewsFragment) {
                for (NewsItem item : ((com.belvalin.mvp.ui.special.fragment.SpecialNewsFragment) f).getAdapter().getItems()) {
                    out.add(item.title);
                }
            }
        }
        return out;
    }

    /** J10: the home feed's image banner opens its web page in the app; the page's script fetches an article through the app. */
    @Test
    public void inAppBrowser() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        // The banner card (an image, no title) the server puts in the feed's older pages.
        android.support.v7.widget.RecyclerView.ViewHolder[] banner = new android.support.v7.widget.RecyclerView.ViewHolder[1];
        StartPathTest.waitFor("the banner in the feed", () -> {
            List<NewsItem> items = StartPathTest.feed(main) != null ? StartPathTest.feed(main).getAdapter().getItems() : new ArrayList<NewsItem>();
            for (int pos = 0; pos < items.size(); pos++) {
                if (items.get(pos) != null && items.get(pos).type == 43) {
                    // The list's rows: the refresh header's, then the items.
                    StartPathTest.feed(main).getRecyclerView().scrollToPosition(pos + 1);
                    banner[0] = StartPathTest.feed(main).getRecyclerView().findViewHolderForAdapterPosition(pos + 1);
                    return banner[0] != null;
                }
            }
            if (!items.isEmpty()) {
                StartPathTest.feed(main).getRecyclerView().scrollBy(0, 4000);
            }
            return false;
        });
        StartPathTest.pauseToRead();
        banner[0].itemView.performClick();
        BrowserActivity browser = open(BrowserActivity.class, StartPathTest.waitForStart(main, BrowserActivity.class));
        String url = server.url() + "/share/en-03/";
        WebView web = StartPathTest.find(browser.getWindow().getDecorView(), WebView.class);
        assertTrue(web.getUrl(), web.getUrl().startsWith(url));

        pagePrompt(web, new JSONObject().put("namespace", "browser_bridge").put("method", "get")
                .put("params", new JSONObject().put("url", "/v1/articles/en-03/")).put("callbackId", "cb1"));
        StartPathTest.waitFor("the answer to the page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb1"));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:"));
        assertTrue(answer, answer.contains("Photo walk: three corners of the old quarter"));

        // The page hands a map link to another app: only apps that take links from a browser.
        pagePrompt(web, new JSONObject().put("namespace", "browser_bridge").put("method", "startIntent")
                .put("params", new JSONObject().put("uri", "https://maps.example/?q=park&action=" + Intent.ACTION_VIEW)));
        Intent[] link = new Intent[1];
        StartPathTest.waitFor("the link handed on", () -> (link[0] = shadowOf(browser).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, link[0].getAction());
        assertTrue(link[0].hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}

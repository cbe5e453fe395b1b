package com.belvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.account.UserManager2;
import com.belvalin.api.ApiFactory;
import com.belvalin.dialog.promotions.PromBalanceDialog;
import com.belvalin.beans.ChannelSet;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.PromConfig;
import com.belvalin.dialog.LoadingDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.cooperation.PartnershipActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.subscribe.SubscribeActivity;
import com.belvalin.net.ApiResult;
import com.belvalin.config.QuickReadPrefs;
import com.belvalin.widgets.ScrollBarListView;
import com.brivotec.comment.ui.CommentsListActivity;
import com.brivotec.comment.ui.detail.CommentDetailFragment;
import com.brivotec.utils.ScreenUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.NewsServer;

/**
 * The Me tab and what hangs off it (settings, language, feedback, cooperation, login), the
 * make-money page, quiz and rewards, and comments, through the app's own classes against the
 * stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeAndCommentsTest.PageLoads.class)
public class MeAndCommentsTest {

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
        StartPathTest.openOwnDatabase();
        StartPathTest.pointAt(server);
    }

    // ------------------------------------------------------------------------------- helpers

    /** English, registered as this device's anonymous user (what the splash does on first run). */
    static ChannelSet registerDevice() throws Exception {
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        ChannelSet[] reg = new ChannelSet[1];
        ApiFactory.newUserApi().register(new ResponseCallback<ChannelSet>() {
            @Override
            public void onResult(ApiResult result, ChannelSet data) {
                reg[0] = data;
            }
        });
        StartPathTest.waitFor("the registration answer", () -> reg[0] != null);
        return reg[0];
    }

    static List<String> texts(View v) {
        return StartPathTest.shownTexts(v, new ArrayList<String>());
    }

    /** A tap on entry, then text typed in the comment box that opens and posted. */
    static void say(View entry, String text) {
        entry.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_edittext)).setText(text);
        input.findViewById(R.id.post_comment_btn).performClick();
    }

    /** The row of the comment list that shows text, or null. */
    static View row(View rows, String text) {
        for (int i = 0; i < ((ViewGroup) rows).getChildCount(); i++) {
            if (texts(((ViewGroup) rows).getChildAt(i)).contains(text)) {
                return ((ViewGroup) rows).getChildAt(i);
            }
        }
        return null;
    }

    /** The next activity that activity starts in the given app. */
    static Intent waitForStartOf(Activity activity, String pkg) throws Exception {
        Intent[] found = new Intent[1];
        StartPathTest.waitFor("an activity of " + pkg, () -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && pkg.equals(i.getPackage())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the last toast's own view (a coin toast). */
    static List<String> toastTexts() {
        List<String> out = new ArrayList<>();
        collectTexts(ShadowToast.getLatestToast().getView(), out);
        return out;
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The main screen with the Me tab selected. */
    static MainActivity openMeTab() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.me));
        StartPathTest.waitFor("the Me tab", () -> main.findViewById(R.id.menu_recyclerview) != null
                && main.findViewById(R.id.menu_recyclerview).isShown());
        return main;
    }

    /** Launcher start, on to the feed's first article: its page, once shown. */
    static NewsDetailActivity openArticlePage() throws Exception {
        MainActivity main = StartPathTest.startToMainScreen();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                InfrastructureTest.openArticle(main)).setup().get();
        StartPathTest.waitFor("the article", () -> detail.findViewById(R.id.news_comment_lv).isShown());
        return detail;
    }

    /** A tap on the article page's comment entry: the comments screen. */
    static CommentsListActivity openComments(NewsDetailActivity detail) throws Exception {
        StartPathTest.pauseToRead();
        detail.findViewById(R.id.news_comment_layout).performClick();
        return Robolectric.buildActivity(CommentsListActivity.class,
                StartPathTest.waitForStart(detail, CommentsListActivity.class)).setup().get();
    }

    // ------------------------------------------------------------------------------------ jobs

    /** J12: on an article's comments a reader posts, answers, likes and deletes comments. */
    @Test
    public void comments() throws Exception {
        NewsDetailActivity detail = openArticlePage();
        CommentsListActivity list = openComments(detail);
        StartPathTest.waitFor("the empty list", () -> list.findViewById(R.id.empty_data_tv).isShown());

        say(list.findViewById(R.id.comment_et), "Good to see the library open late");
        View rows = list.findViewById(R.id.comment_lv);
        StartPathTest.waitFor("the posted comment", () -> texts(rows).contains("Good to see the library open late"));
        say(list.findViewById(R.id.comment_et), "Parking there is free after six");
        StartPathTest.waitFor("the second comment", () -> texts(rows).contains("Parking there is free after six"));

        // The reader answers each through its Reply: the answer shows under its own comment, the
        // last comment's too, and the comment below keeps its own text.
        say(row(rows, "Good to see the library open late").findViewById(R.id.comment_reply_button), "Open on Sundays too?");
        StartPathTest.waitFor("the answer to the last comment", () ->
                texts(row(rows, "Good to see the library open late")).toString().contains("Open on Sundays too?"));
        // The answer is named as the row names its comment.
        String name = ((TextView) row(rows, "Good to see the library open late").findViewById(R.id.comment_creator_name_tv)).getText().toString();
        assertTrue(name, !name.isEmpty() && texts(row(rows, "Good to see the library open late")).contains(name + ": Open on Sundays too?"));
        say(row(rows, "Parking there is free after six").findViewById(R.id.comment_reply_button), "Thanks for the tip");
        StartPathTest.waitFor("the answer to the first comment", () ->
                texts(row(rows, "Parking there is free after six")).toString().contains("Thanks for the tip"));
        assertFalse(texts(row(rows, "Good to see the library open late")).toString().contains("Thanks for the tip"));

        // Opened again, the list comes from the server.
        list.onBackPressed();
        StartPathTest.pauseToRead();
        detail.findViewById(R.id.news_comment_layout).performClick();
        ActivityController<CommentsListActivity> opened = Robolectric.buildActivity(CommentsListActivity.class,
                StartPathTest.waitForStart(detail, CommentsListActivity.class)).setup();
        CommentsListActivity again = opened.get();
        View rows2 = again.findViewById(R.id.comment_lv);
        StartPathTest.waitFor("the comment from the server", () -> texts(rows2).contains("Good to see the library open late"));
        assertFalse(again.findViewById(R.id.empty_data_tv).isShown());
        // The phone is turned sideways: the list stays open.
        Configuration sideways = new Configuration(again.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        opened.configurationChange(sideways);
        assertSame(again, opened.get());
        assertFalse(again.isFinishing());

        TextView like = (TextView) rows2.findViewById(R.id.comment_like_tv);
        like.performClick();
        StartPathTest.waitFor("the like", () -> like.getText().toString().contains("1"));

        // A tap on the comment opens it with its replies; the reader answers it there.
        ((ViewGroup) rows2).getChildAt(((ViewGroup) rows2).getChildCount() - 1).performClick();
        View[] page = new View[1];
        StartPathTest.waitFor("the comment's page", () -> {
            for (android.support.v4.app.Fragment f : again.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommentDetailFragment && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null && texts(page[0]).contains("Good to see the library open late");
        });
        page[0].findViewById(R.id.comment_et).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.comment_edittext)).setText("Students will like the quiet room");
        reply.findViewById(R.id.post_comment_btn).performClick();
        StartPathTest.waitFor("the reply", () -> texts(page[0]).contains("Students will like the quiet room"));
        again.onBackPressed();
        StartPathTest.waitFor("the list again", rows2::isShown);

        rows2.findViewById(R.id.comment_delete_button).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        StartPathTest.waitFor("the delete dialog's buttons", () -> StartPathTest.readable(delete.findViewById(R.id.btn_delete))
                && StartPathTest.readable(delete.findViewById(R.id.btn_cancel)));
        delete.findViewById(R.id.btn_delete).performClick();
        StartPathTest.waitFor("the comment to go", () -> !texts(rows2).contains("Parking there is free after six"));
    }

    /** J12: on an article's comments the reader holds the record button, speaks, lets go: an audio comment. */
    @Test
    public void audioComment() throws Exception {
        // The reader allows the microphone. The phone's microphone gives 16-bit mono sound at 44.1 kHz
        // (silence here), and its AAC encoder is played by a pass-through codec.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("audio/mp4a-latm", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(
                1 << 16, 1 << 16, (in, out) -> out.put(in)));
        NewsDetailActivity detail = openArticlePage();
        CommentsListActivity list = openComments(detail);
        // A text comment comes first, so the audio comment's row is one that showed text.
        View rows = list.findViewById(R.id.comment_lv);
        say(list.findViewById(R.id.comment_et), "The bus was late again");
        StartPathTest.waitFor("the text comment", () -> texts(rows).contains("The bus was late again"));

        View record = list.findViewById(R.id.comment_record_btn);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 600, 1800, 0));
        long talk = System.currentTimeMillis() + 2500;
        StartPathTest.waitFor("two seconds of talk", () -> System.currentTimeMillis() > talk);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2500, android.view.MotionEvent.ACTION_UP, 600, 1800, 0));
        java.net.URL audio = new java.net.URL(server.url() + "/v5/articles/article/" + detail.getNewsItem().url
                + "/comments/?type=audio");
        StartPathTest.waitFor("the audio comment on the server", () -> new String(audio.openStream().readAllBytes(),
                "UTF-8").contains("\"audio\""));
        // Once posted, its row shows the player, with Reply below it, and no other comment's text.
        StartPathTest.waitFor("the audio row", () -> rows.findViewById(R.id.view_pause_play) != null
                && rows.findViewById(R.id.view_pause_play).isShown() && rows.findViewById(R.id.comment_reply_button).isShown());
        View player = (View) rows.findViewById(R.id.view_pause_play).getParent();
        View replyButton = ((View) player.getParent()).findViewById(R.id.comment_reply_button);
        assertEquals(1, java.util.Collections.frequency(texts(rows), "The bus was late again"));
        assertTrue(replyButton.getTop() + " above " + player.getBottom(), StartPathTest.readable(replyButton)
                && replyButton.getTop() >= player.getBottom());
    }

    /** J38: the Me tab lists cooperation, settings and feedback; a menu item opens its screen. */
    @Test
    public void meTab() throws Exception {
        MainActivity main = openMeTab();
        View menu = main.findViewById(R.id.menu_recyclerview);
        List<String> shown = texts(menu);
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.media_at_bloggers)));
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.feedback_tips)));
        StartPathTest.tapText(menu, main.getString(R.string.setting));
        assertNotNull(StartPathTest.waitForStart(main, SettingActivity.class));
        StartPathTest.tapText(menu, main.getString(R.string.feedback_tips));
        assertNotNull(StartPathTest.waitForStart(main, FeedbackActivity.class));
        // The entries above the menu show their names from the first display, and each opens its screen.
        View me = main.findViewById(R.id.change_language_layout).getRootView();
        StartPathTest.tapText(me, main.getString(R.string.notification));
        assertNotNull(StartPathTest.waitForStart(main, NotificationCenterActivity.class));
        StartPathTest.tapText(me, main.getString(R.string.bookmarks));
        assertNotNull(StartPathTest.waitForStart(main, FavoriteNewsActivity.class));
        StartPathTest.tapText(me, main.getString(R.string.subscribe));
        assertNotNull(StartPathTest.waitForStart(main, SubscribeActivity.class));
    }

    /** J39: settings show the cache size, switch quick read and lock-screen news, clear the cache. */
    @Test
    public void settings() throws Exception {
        MainActivity main = openMeTab();
        // The lock-screen switch comes with the server's config, which the app fetches once registered.
        StartPathTest.waitFor("the server's config", DynamicConfig.getInstance()::isLockScreenNews);
        StartPathTest.tapText(main.findViewById(R.id.menu_recyclerview), main.getString(R.string.setting));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                StartPathTest.waitForStart(main, SettingActivity.class)).setup().get();
        TextView size = s.findViewById(R.id.setting_cache_size_tv);
        StartPathTest.waitFor("the cache size", () -> size.getText().toString().endsWith(" MB"));

        View lockScreen = s.findViewById(R.id.screen_news_switch);
        assertNotNull(lockScreen);
        boolean before = QuickReadPrefs.getInstance().isShowLockScreen();
        lockScreen.performClick();
        assertEquals(!before, QuickReadPrefs.getInstance().isShowLockScreen());

        s.findViewById(R.id.setting_clear_cache_layout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        StartPathTest.waitFor("the cleared cache", () -> "0.0 MB".equals(size.getText().toString()));
    }

    /** J40: the Me tab's language row switches the app to Hindi. */
    @Test
    public void changeLanguage() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.change_language_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = StartPathTest.find(dialog.getWindow().getDecorView(), ListView.class);
        int hindi = com.belvalin.host.Language.HI.ordinal();
        languages.performItemClick(languages.getAdapter().getView(hindi, null, languages), hindi, hindi);
        StartPathTest.waitFor("Hindi", () -> "hi".equals(LanguageManager.getInstance().getLanguage(main)));
        TextView right = main.findViewById(R.id.menu_text_right_tv);
        // The Me tab reloads its texts in the new language.
        StartPathTest.waitFor("the reloaded Me tab", () -> main.getString(R.string.lang_title).contentEquals(right.getText()));
    }

    /** J41: five taps on the settings version open the hidden developer dialog. */
    @Test
    public void developerDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        View version = s.findViewById(R.id.app_version_tv);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        version.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The main screen with the make-money tab selected; its check-in page. The server's tabs hold
     * the tab, and its config (fetched once the first run registered) turns the promotion switch
     * on, so the tab shows from the next start.
     */
    static WebView openMakeMoney(MainActivity[] out) throws Exception {
        InfrastructureTest.firstRunAndLeave();
        StartPathTest.waitFor("the server's config", PromConfig::isPromSwitchOn);
        MainActivity main = InfrastructureTest.returningStart();
        out[0] = main;
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.make_money));
        WebView[] page = new WebView[1];
        StartPathTest.waitFor("the check-in page", () -> {
            page[0] = StartPathTest.find(main.getWindow().getDecorView(), WebView.class);
            return page[0] != null && pageUrl(page[0]) != null;
        });
        return page[0];
    }

    /** The answer slot the web view hands with a prompt. */
    static android.webkit.JsPromptResult promptResult() throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver},
                (proxy, m, args) -> null);
        return org.robolectric.util.ReflectionHelpers.callConstructor(android.webkit.JsPromptResult.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }

    /** What the page's script sends to a bridge (a prompt naming bridge, method and params). */
    static boolean pageCalls(WebView page, String bridge, String method, String params) throws Exception {
        return shadowOf(page).getWebChromeClient().onJsPrompt(page, pageUrl(page),
                "{\"namespace\":\"" + bridge + "\",\"method\":\"" + method + "\",\"params\":" + params
                        + ",\"callbackId\":\"cb1\"}", "", promptResult());
    }

    /** J42: with the promotion switch on, the make-money tab loads the check-in page; its coin toast shows. */
    @Test
    public void makeMoneyTab() throws Exception {
        MainActivity[] main = new MainActivity[1];
        WebView page = openMakeMoney(main);
        String url = pageUrl(page);
        assertTrue(url, url.startsWith(PromConfig.getCheckinUrl()));
        assertTrue(url, url.contains("&lang=en"));
        assertTrue(url, url.contains("&live=true"));
        // The page's title reads on its coloured bar.
        TextView title = main[0].findViewById(R.id.toolbar_title);
        View bar = main[0].findViewById(R.id.action_bar);
        android.graphics.Rect onBar = new android.graphics.Rect(), onTitle = new android.graphics.Rect();
        StartPathTest.waitFor("the title on its bar", () -> StartPathTest.readable(title) && bar.getGlobalVisibleRect(onBar)
                && title.getGlobalVisibleRect(onTitle) && onBar.contains(onTitle));
        assertTrue(((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor() != title.getCurrentTextColor());

        assertTrue(pageCalls(page, "checkin", "coinToast", "{\"title\":\"Check-in\",\"coin\":20}"));
        StartPathTest.waitFor("the coin toast", () -> ShadowToast.getLatestToast() != null
                && toastTexts().contains("+20"));
    }

    /** J45: the check-in page shares the app's own APK, named with the invite code, to WhatsApp. */
    @Test
    public void inviteFriends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone has WhatsApp, and the installed app has its APK file.
        android.content.ComponentName picker = new android.content.ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter sendAnything = new android.content.IntentFilter(Intent.ACTION_SEND);
        sendAnything.addCategory(Intent.CATEGORY_DEFAULT);
        sendAnything.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, sendAnything);
        java.io.File apk = new java.io.File(app.getApplicationInfo().sourceDir);
        if (!apk.exists()) {
            apk.getParentFile().mkdirs();
            java.nio.file.Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        }

        MainActivity[] main = new MainActivity[1];
        WebView page = openMakeMoney(main);
        assertTrue(pageCalls(page, "checkin", "shareApk", "{\"apkName\":\"BelvaLin_p7\"}"));
        Intent share = waitForStartOf(main[0], "com.whatsapp");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), String.valueOf(stream).endsWith("BelvaLin_p7.apk"));
    }

    /** J45: an invited phone's first run finds the shared APK and registers with its invite code. */
    @Test
    public void invitedPhoneRegisters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The APK a friend shared, as the share app saved it.
        java.io.File shared = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "SHAREit/apps/BelvaLin_AB12-7890123.apk");
        shared.getParentFile().mkdirs();
        java.nio.file.Files.write(shared.toPath(), new byte[]{'P', 'K', 3, 4});

        int before = server.registrations().size();
        StartPathTest.startSplashAndPickEnglish();
        StartPathTest.waitFor("the registration", () -> server.registrations().size() > before);
        String promotion = (String) server.registrations().get(before).get("promotion");
        JSONObject sent = new JSONObject(com.brivotec.utils.crypto.UrlUtils.decrypt(java.net.URLDecoder.decode(promotion, "UTF-8")));
        assertEquals("AB12", sent.getString("p_code"));
    }

    /**
     * A reader of the check-in page (loaded to its end) goes back to the feed, opens its first
     * article and scrolls it through to its end; the main screen.
     */
    static MainActivity readArticleThrough() throws Exception {
        MainActivity[] main = new MainActivity[1];
        WebView page = openMakeMoney(main);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        StartPathTest.tapText(main[0].findViewById(R.id.bottom_nav_layout), main[0].getString(R.string.home));
        // A long read: a story with three pictures, refreshed in if the feed holds none.
        java.util.function.Predicate<NewsItem> story = item -> item != null && item.isArticle() && item.images.size() >= 3;
        StartPathTest.firstPage(main[0]);
        while (StartPathTest.feed(main[0]).getAdapter().getItems().stream().noneMatch(story)) {
            List<String> before = StartPathTest.titles(StartPathTest.feed(main[0]));
            StartPathTest.pauseToRead();
            StartPathTest.tapText(main[0].findViewById(R.id.bottom_nav_layout), main[0].getString(R.string.refresh));
            StartPathTest.waitFor("new stories", () -> !before.containsAll(StartPathTest.titles(StartPathTest.feed(main[0]))));
        }
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                InfrastructureTest.openArticle(main[0], story)).setup().get();
        ScrollBarListView list = detail.findViewById(R.id.news_comment_lv);
        StartPathTest.waitFor("the article", list::isShown);
        // The phone's screen lays the page out.
        View screen = detail.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // The reader swipes up the page until its end.
        StartPathTest.waitFor("the article's end", () -> {
            swipeUp(list);
            return !list.canScrollList(1);
        });
        return main[0];
    }

    /** A finger's swipe up the list, half its height. */
    static void swipeUp(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 30, android.view.MotionEvent.ACTION_MOVE, x,
                    y - i * list.getHeight() / 20f, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 330, android.view.MotionEvent.ACTION_UP, x,
                y - list.getHeight() / 2f, 0));
    }

    /** J43: reading an article to its end earns coins once, shown as a coin toast. */
    @Test
    public void readingRewards() throws Exception {
        readArticleThrough();
        StartPathTest.waitFor("the coin toast", () -> ShadowToast.getLatestToast() != null
                && toastTexts().contains("+10"));
    }

    /** J49: settings' rate-us opens the app's store page and share-the-app offers the share sheet. */
    @Test
    public void rateAndShareApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        s.findViewById(R.id.setting_score_textview).performClick();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app.getPackageName()));

        StartPathTest.pauseToRead();
        s.findViewById(R.id.setting_share_textview).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.belvalin.dialog.share.SystemShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A tap on the Me tab's header signs in (with the install's Facebook account); returns the name shown. */
    static String signIn(MainActivity main) throws Exception {
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.me));
        StartPathTest.waitFor("the Me tab", () -> main.findViewById(R.id.username_tv) != null);
        TextView name = main.findViewById(R.id.username_tv);
        String guest = name.getText().toString();
        name.performClick();
        StartPathTest.waitFor("the signed-in name", () -> UserManager2.getInstance().isLoggedIn()
                && !guest.contentEquals(name.getText()));
        return name.getText().toString();
    }

    /** A post to the server as another client makes it (token may be null); its JSON answer. */
    static JSONObject post(String path, String token, String contentType, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("lang", "en");
        if (token != null) {
            c.setRequestProperty("Authorization", "HIN " + token);
        }
        c.setRequestProperty("Content-Type", contentType);
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** A text comment on en-01 (a reply when replyTo is set) by the user with this token; its id. */
    static String comment(String token, String replyTo, String text) throws Exception {
        String form = "--b\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + text + "\r\n--b--\r\n";
        return post("/v5/articles/news/en-01/comments/" + (replyTo != null ? replyTo + "/" : ""), token,
                "multipart/form-data; boundary=b", form).getString("id");
    }

    /** The last page (not script) the web view was told to load. */
    static String pageUrl(WebView view) {
        List<String> urls = PageLoads.loaded.get(view);
        for (int i = urls == null ? -1 : urls.size() - 1; i >= 0; i--) {
            if (!urls.get(i).startsWith("javascript:")) {
                return urls.get(i);
            }
        }
        return null;
    }

    /** Keeps every url a web view is told to load (the page's own scripts run as javascript: urls). */
    @Implements(WebView.class)
    public static class PageLoads extends ShadowWebView {
        static final Map<WebView, List<String>> loaded = new WeakHashMap<>();

        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            synchronized (loaded) {
                loaded.computeIfAbsent(real, k -> new ArrayList<>()).add(url);
            }
            super.loadUrl(url);
        }

        /**
         * Robolectric's web view lays out no page: one holding an article measures as tall as the
         * phone lays it out (main.js shows its pictures at the page's width, its text in 17px lines
         * 1.6 apart, about 0.5em a letter).
         */
        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) throws org.json.JSONException {
            float dp = real.getResources().getDisplayMetrics().density;
            int width = View.MeasureSpec.getSize(widthSpec);
            int height = real.getMinimumHeight();
            LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
            int at = page == null ? -1 : page.data.indexOf("var data = ");
            if (at >= 0) {
                JSONObject article = (JSONObject) new org.json.JSONTokener(page.data.substring(at + 11)).nextValue();
                String text = article.optString("title") + article.optString("content").replaceAll("<[^>]*>", "");
                int lines = 2 + (int) (text.length() * 8.5f * dp / (width - 32 * dp));
                int pageHeight = (int) (lines * 27 * dp);
                org.json.JSONArray pictures = article.has("related_images") ? article.getJSONArray("related_images")
                        : article.optJSONArray("top_images");
                for (int i = 0; pictures != null && i < pictures.length(); i++) {
                    JSONObject p = pictures.getJSONObject(i);
                    pageHeight += (width - 32 * dp) * p.getInt("height") / p.getInt("width") + 24 * dp;
                }
                height = Math.max(height, pageHeight);
            }
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(height, heightSpec)));
        }
    }

    /** J46: the quiz page (a developer test url here) loads with the user's language and type. */
    @Test
    public void quiz() throws Exception {
        registerDevice();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("test_url_config", 0).edit().putString("quiz_url", server.url() + "/quiz").commit();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent(app, QuizActivity.class)).setup().get();
        WebView[] page = new WebView[1];
        StartPathTest.waitFor("the quiz page", () -> {
            page[0] = StartPathTest.find(quiz.getWindow().getDecorView(), WebView.class);
            return page[0] != null && pageUrl(page[0]) != null;
        });
        String url = pageUrl(page[0]);
        assertTrue(url, url.startsWith(server.url() + "/quiz?"));
        assertTrue(url, url.contains("lang=en&user_type=device"));

        // The page asks for a vibration through its bridge.
        boolean handled = shadowOf(page[0]).getWebChromeClient().onJsPrompt(page[0], url,
                "{\"namespace\":\"quiz_bridge\",\"method\":\"vibrate\",\"params\":{\"duration\":300}}", "",
                promptResult());
        assertTrue(handled);
        StartPathTest.waitFor("the vibration", () -> shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

        // The page asks the user to sign in; once signed in, the page hears back.
        assertTrue(pageCalls(page[0], "quiz_bridge", "login", "{}"));
        StartPathTest.waitFor("the page's login answer", () -> PageLoads.loaded.get(page[0]).stream()
                .anyMatch(u -> u.contains("onResult(\"cb1\"")));
        assertTrue(UserManager2.getInstance().isLoggedIn());
    }

    /** J44: a login with coins left on the device account opens the balance dialog, which pays them out. */
    @Test
    public void cashOut() throws Exception {
        // The reader has earned coins on this install before signing in (J43).
        MainActivity main = readArticleThrough();
        StartPathTest.waitFor("the coins", () -> ShadowToast.getLatestToast() != null && toastTexts().contains("+10"));

        signIn(main);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof PromBalanceDialog);
        PromBalanceDialog dialog = (PromBalanceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The device account's coins: this read's, with any the install earned before.
        String held = texts(dialog.findViewById(R.id.device_cash_info_tv)).get(0);
        assertTrue(held, Float.parseFloat(held.substring(held.lastIndexOf(": ") + 2)) >= 10);
        StartPathTest.waitFor("the choice and the withdraw button", () -> StartPathTest.readable(dialog.findViewById(R.id.device_radio_imageview))
                && StartPathTest.readable(dialog.findViewById(R.id.withdraw_btn)));
        assertTrue(texts(dialog.findViewById(R.id.device_info_layout)).contains(main.getString(R.string.anony_account)));
        dialog.findViewById(R.id.withdraw_btn).performClick();
        StartPathTest.waitFor("the payout", dialog::isWithdrawn);
        assertFalse(dialog.isShowing());

        // Paid out, the device account holds nothing: the next login offers no dialog.
        TextView name = main.findViewById(R.id.username_tv);
        name.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        StartPathTest.waitFor("the sign-out", () -> !UserManager2.getInstance().isLoggedIn());
        signIn(main);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PromBalanceDialog);
    }

    /** J51: feedback with a screenshot is sent and the form closes; an empty message is not sent. */
    @Test
    public void feedback() throws Exception {
        registerDevice();
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup().get();
        f.findViewById(R.id.feedback_submit_btn).performClick();
        assertFalse(f.isFinishing());

        // The user picks a screenshot from the gallery; it is uploaded.
        java.io.File shot = new java.io.File(app.getCacheDir(), "screenshot.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(240, 400, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.findViewById(R.id.feedback_add_image_btn).performClick();
        Intent pick = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(shot)));
        TextView count = f.findViewById(R.id.feedback_image_count_tv);
        StartPathTest.waitFor("the uploaded screenshot", () -> "1".contentEquals(count.getText()));

        ((EditText) f.findViewById(R.id.feedback_content_et)).setText("Videos stop after ten seconds");
        ((EditText) f.findViewById(R.id.feedback_contact_et)).setText("reader@example.com");
        f.findViewById(R.id.feedback_submit_btn).performClick();
        StartPathTest.waitFor("the form to close", f::isFinishing);
        assertEquals(f.getString(R.string.feedback_tips), latestToast());

        // The user sends another and leaves the form at once, before the server answers.
        org.robolectric.android.controller.ActivityController<FeedbackActivity> again = Robolectric.buildActivity(
                FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup();
        ((EditText) again.get().findViewById(R.id.feedback_content_et)).setText("Text size resets after a restart");
        int toasts = ShadowToast.shownToastCount();
        again.get().findViewById(R.id.feedback_submit_btn).performClick();
        again.pause().stop().destroy();
        StartPathTest.waitFor("the sent note", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(f.getString(R.string.feedback_tips), latestToast());
    }

    /** J52: the cooperation page shows the server's statement and sends a partnership request. */
    @Test
    public void mediaCooperation() throws Exception {
        registerDevice();
        Application app = RuntimeEnvironment.getApplication();
        MediaCooperationActivity m = Robolectric.buildActivity(MediaCooperationActivity.class,
                new Intent(app, MediaCooperationActivity.class)).setup().get();
        TextView statement = m.findViewById(R.id.tv_statement_content);
        StartPathTest.waitFor("the statement", () -> statement.getText().toString().startsWith("Publishers and bloggers"));
        m.findViewById(R.id.cooperation_btn).performClick();
        Intent form = StartPathTest.waitForStart(m, PartnershipActivity.class);
        PartnershipActivity p = Robolectric.buildActivity(PartnershipActivity.class, form).setup().get();
        ((EditText) p.findViewById(R.id.et_cooperation_web)).setText("http://www.valleynews.in");
        ((EditText) p.findViewById(R.id.et_cooperation_mail)).setText("not an email");
        p.findViewById(R.id.btn_cooperation_send).performClick();
        assertEquals(p.getString(R.string.invalid_email), latestToast());
        ((EditText) p.findViewById(R.id.et_cooperation_mail)).setText("desk@valleynews.in");
        p.findViewById(R.id.btn_cooperation_send).performClick();
        StartPathTest.waitFor("the sent request", () -> p.getString(R.string.success_to_send).equals(latestToast()));
        StartPathTest.waitFor("the form to close", p::isFinishing);
    }

    /**
     * J55: a tap on the Me tab's header signs in; the header shows the name, the badge counts the
     * replies the server holds unread for the user; the header signs out again.
     */
    @Test
    public void loginAndLogout() throws Exception {
        MainActivity main = openMeTab();
        TextView name = main.findViewById(R.id.username_tv);
        String guest = name.getText().toString();
        String signedIn = signIn(main);
        assertEquals(UserManager2.getInstance().getUser().name, signedIn);
        assertEquals(main.getString(R.string.login_success), latestToast());

        // A friend answers the user's comment; back on the Me tab, the badge shows it.
        String mine = comment(UserManager2.getInstance().getUser().token, null, "Longer hours are welcome");
        String friend = post("/v7/users/", null, "application/json",
                "{\"user_info\":{\"source\":\"facebook\",\"source_uid\":\"friend-1\",\"name\":\"Dana\"}}")
                .getJSONObject("login_info").getString("token");
        comment(friend, mine, "Agreed, evenings suit me too");
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.home));
        StartPathTest.tapText(main.findViewById(R.id.bottom_nav_layout), main.getString(R.string.me));
        TextView badge = main.findViewById(R.id.notification_circle_view);
        StartPathTest.waitFor("the badge", () -> badge.isShown() && "1".contentEquals(badge.getText()));

        name.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        StartPathTest.waitFor("the sign-out", () -> !UserManager2.getInstance().isLoggedIn());
        assertEquals(guest, name.getText().toString());
    }
}

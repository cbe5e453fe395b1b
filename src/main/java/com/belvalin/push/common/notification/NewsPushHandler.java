/*
 * Turns news pushes into notifications and optional in-app popups. handlePush parses the bundle
 * into a PushNewsItem and logs and drops any bundle that fails to parse. Urgent items go straight
 * to notifyNews. Other items go to handleItem, which either fetches a multi-news list from the
 * server first or shows a single item unless it is a duplicate. showNotification posts the
 * notification through the base image loader. When the item is visible and an activity is on top,
 * it also shows a popup sharing the notify id stored in the intent. Subclasses change the target
 * screen, the parsing and the source tag through the protected hooks.
 */
package com.belvalin.push.common.notification;

import com.belvalin.R;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brivotec.utils.rom.DeviceUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.mvp.ui.push.manager.PushHistoryCache;
import com.belvalin.mvp.ui.push.popup.PushPopupDialog;
import com.belvalin.net.ApiResult;
import com.belvalin.api.PushApi;
import com.belvalin.news.parse.NewsListParser2;
import com.belvalin.news.parse.PushNewsParser;
import com.belvalin.push.PushUtils;
import com.belvalin.push.log.PushLogger;
import com.belvalin.statistics.EventReporter;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.statistics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPushHandler extends NewsNotifier {
    private static NewsPushHandler instance;
    /**
     * A static parser shared by every instance and subclass. It is used only for multi-news server
     * responses.
     */
    private static NewsListParser2 newsParser = new NewsListParser2();

    protected NewsPushHandler() {
    }

    public static NewsPushHandler getInstance() {
        if (instance == null) {
            instance = new NewsPushHandler();
        }
        return instance;
    }

    public void handleItem(PushNewsItem pushItem) {
        // Top (multi-news) items are always fetched from the server, and their own newsItem is not
        // checked. Other items without a newsItem are dropped.
        if (pushItem.isTop) {
            fetchNewsAndNotify(pushItem);
        } else if (pushItem.newsItem == null) {
            return;
        } else {
            // Silent mode skips the duplicate check. Otherwise a duplicate that is not a cached
            // message is not shown.
            if (silent || !shouldSuppressPopup(pushItem)) {
                showNotification(pushItem);
            }
        }
    }

    /**
     * This is the path for urgent items. Unlike showNotification it sets no notify_id and shows no
     * popup, and it posts with withSummary true, which gives the big-picture expanded view.
     */
    private void notifyNews(PushNewsItem pushItem) {
        if (!pushItem.isCachedMessage) {
            logNotificationShown(pushItem.subtitle, "article");
        }
        Bundle newsExtras = pushItem.toBundle();
        Intent intent = buildNewsIntent(pushItem);
        intent.putExtra("news_source", getNewsSource());
        loadImageAndNotify(newsExtras, intent, true);
    }

    // Fetches the news list of a multi-news push before showing it
    private void fetchNewsAndNotify(final PushNewsItem pushItem) {
        new PushApi()
                .fetchFatPush(
                        pushItem.subtitle,
                        new ResponseCallback<JSONObject>() {
                            @Override
                            public void onComplete(ApiResult error, JSONObject result) {
                                JSONArray jsonArray;
                                PushLogger.logResult(error);
                                // The list is used only when the response holds a non-empty "news"
                                // array. Otherwise nothing is shown and the push ends after its
                                // result is logged.
                                if (result != null && result.has("news") && (jsonArray = result.optJSONArray("news")) != null && jsonArray.length() != 0) {
                                    // optString gives "" for a missing key, so a response without
                                    // these fields blanks the item's image link and title.
                                    pushItem.imageLink = result.optString("img_url");
                                    pushItem.title = result.optString("title");
                                    List<NewsItem> items = newsParser.parseArticles(jsonArray);
                                    if (items != null && items.size() > 0) {
                                        for (NewsItem item : items) {
                                            item.expand();
                                        }
                                    }
                                    // Setting relatedNews decides the target in buildNewsIntent: a
                                    // list of more than one item opens the multi-news screen.
                                    pushItem.relatedNews = items;
                                    showNotification(pushItem);
                                }
                            }
                        },
                        null);
    }

    protected boolean shouldSuppressPopup(PushNewsItem item) {
        // This reads item.newsItem.url, so callers must pass an item with a non-null newsItem.
        // Cached messages are never treated as duplicates.
        return PushHistoryCache.isDuplicate(item.newsItem.url) && !item.isCachedMessage;
    }

    protected PushNewsItem parsePushItem(Bundle pushExtras) {
        return PushNewsParser.parsePushBundle(pushExtras);
    }

    protected String getNewsSource() {
        return "s_push";
    }

    @Override
    protected void handlePush(Bundle pushExtras, boolean resetPull) {
        PushNewsItem pushItem = parsePushItem(pushExtras);
        if (pushItem == null) {
            PushLogger.logInvalidPush();
            return;
        }
        // A reset pull clears visible. The notification is still posted, but showNotification
        // skips the popup.
        if (resetPull) {
            pushItem.visible = false;
        }
        if (pushItem.isUrgent) {
            if (shouldSuppressPopup(pushItem)) {
                return;
            }
            notifyNews(pushItem);
        } else {
            handleItem(pushItem);
        }
    }

    public void showNotification(PushNewsItem pushItem) {
        trackPushShow(pushItem);
        Bundle newsExtras = pushItem.toBundle();
        Intent intent = buildNewsIntent(pushItem);
        intent.putExtra("pull_news", pushItem.isPullNews());
        // The truncated clock value becomes the notify id. showPopup reads it back so the popup
        // can cancel this notification.
        intent.putExtra("notify_id", (int) System.currentTimeMillis());
        // The notification is posted, through the asynchronous image load, before the popup is
        // considered.
        prepareNewsIntent(pushItem, newsExtras, intent);
        Activity topAct = getTopActivity();
        // A popup needs three things: the item must be visible, an activity must be on top, and
        // the item must not be a cached message.
        if (pushItem.visible && topAct != null && !pushItem.isCachedMessage) {
            showPopup(pushItem, newsExtras, intent, topAct);
        }
    }

    @Override
    public Intent buildIntent(Bundle pushData) {
        return buildNewsIntent(parsePushItem(pushData));
    }

    private void prepareNewsIntent(PushNewsItem pushItem, Bundle newsExtras, Intent intent) {
        // The source tag is "m_push" for top (multi-news) items and "s_push" otherwise. Accepting
        // the popup later rewrites the tag with a "_popup" suffix.
        intent.putExtra("news_source", pushItem.isTop ? "m_push" : "s_push");
        // withSummary false makes buildNotification use the big item layout for the expanded view.
        loadImageAndNotify(newsExtras, intent, false);
        if (!pushItem.isCachedMessage) {
            logNotificationShown(pushItem.subtitle, "article");
        }
    }

    private void showPopup(
            PushNewsItem pushItem, Bundle newsExtras, Intent intent, Activity topAct) {
        logPopupShown(pushItem.subtitle, "article");
        // The clock default applies only if notify_id is missing. Intents coming from
        // showNotification always carry it.
        showPopupWindow(
                intent.getIntExtra("notify_id", (int) System.currentTimeMillis()),
                newsExtras,
                intent,
                topAct,
                "article",
                new PushPopupDialog.OnPopupActionListener() {
                    @Override
                    public void onPopupResult(boolean isYes, int notifyId) {
                        // Accepting the popup cancels the notification with the same id and retags
                        // the source. For example, "s_push" becomes "s_push_popup". Any other tag
                        // is left unchanged.
                        if (isYes) {
                            cancelNotification(notifyId);
                            String source = intent.getStringExtra("news_source");
                            if (source.equals("s_push")) {
                                intent.putExtra("news_source", "s_push_popup");
                            } else if (source.equals("m_push")) {
                                intent.putExtra("news_source", "m_push_popup");
                            }
                        }
                    }
                });
    }

    private void trackPushShow(PushNewsItem pushItem) {
        // QR news is reported to both analytics and the event reporter, then returns early. It is
        // never also counted as a pull-news show.
        if (pushItem.isQrNews()) {
            Analytics.logEvent("push_qr_show");
            EventReporter.getInstance().report(EventFactory.pushQrEvent(pushItem.imageUrl, "show"));
            return;
        }
        if (pushItem.isPullNews()) {
            Analytics.logPullNewsShow();
        }
    }

    /**
     * The item's subtitle serves as the push id throughout.
     */
    protected Intent buildNewsIntent(PushNewsItem pushItem) {
        Intent intent = new Intent();
        intent.putExtra("push_id", pushItem.subtitle);
        intent.putExtra("push_news_type", pushItem.pushType);
        intent.putExtra("ignore_status", true);
        List<NewsItem> relatedNews = pushItem.relatedNews;
        putPushSdk(intent, pushItem.subtitle);
        // Any size other than one, including zero, opens the multi-news screen with the whole
        // list. For example, three related items go to MultiPushNewsActivity together.
        if (relatedNews.size() != 1) {
            intent.setClass(context, MultiPushNewsActivity.class);
            intent.putParcelableArrayListExtra("news", (ArrayList) relatedNews);
        } else {
            // The target screen is chosen from the first related item. The news item attached is
            // the push's own newsItem when present, and that first related item otherwise.
            setTargetActivity(intent, relatedNews.get(0));
            NewsItemIntents.putNewsItem(intent, pushItem.newsItem != null ? pushItem.newsItem : relatedNews.get(0));
            intent.putExtra("list_pos", 1);
            intent.putExtra("category", pushItem.category);
        }
        intent.setPackage(context.getPackageName());
        intent.setData(Uri.parse("article://" + System.currentTimeMillis()));
        return intent;
    }

    protected void setTargetActivity(Intent intent, NewsItem item) {
        // Video and YouTube items open the video detail screen, and everything else opens the
        // article detail screen. Subclasses override this hook to pick another screen.
        Class<?> target = !item.isVideo() && !item.isYoutube() ? NewsDetailActivity.class : VideoDetailActivity.class;
        intent.setClass(context, target);
    }

    @Override
    protected Notification buildNotification(
            Bitmap bitmap, Bundle newsExtras, Intent intent, boolean withSummary) {
        Notification notification = super.buildNotification(bitmap, newsExtras, intent, withSummary);
        // bigContentView exists only from Jelly Bean on, so older platforms, and a null base
        // notification, are returned unchanged.
        if (notification == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return notification;
        }
        String title = newsExtras.getString("title");
        boolean isYoutube = newsExtras.getBoolean("youtube_news");
        // withSummary picks the big-picture layout, which is the urgent path through notifyNews.
        // Otherwise it picks the big item layout, which is the showNotification path.
        notification.bigContentView =
                withSummary
                        ? buildBigPictureView(bitmap, title, isYoutube)
                        : buildBigItemView(bitmap, title, isYoutube);
        return notification;
    }

    /**
     * Uses the same ROM-dependent layout choice as the collapsed item view, plus a play icon for
     * YouTube news.
     */
    private RemoteViews buildBigItemView(Bitmap bitmap, String title, boolean isYoutube) {
        int layoutId;
        if (DeviceUtils.isMiui()) {
            layoutId = R.layout.notification_news_big_item_mi;
        } else if (PushUtils.isRestrictedRom()) {
            layoutId = R.layout.notification_news_big_item_bg;
        } else {
            layoutId = R.layout.notification_news_big_item;
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.news_imageview, bitmap);
            contentView.setImageViewResource(R.id.news_pic_icon, R.drawable.push_news_bottom_icon);
        }
        contentView.setTextViewText(R.id.news_item_title_tv, title);
        if (isYoutube) {
            contentView.setImageViewResource(R.id.news_play_icon, R.drawable.news_video_play);
        }
        return contentView;
    }

    /**
     * This view uses a single layout on every ROM. Without a bitmap, the picture view keeps the
     * layout's default content.
     */
    private RemoteViews buildBigPictureView(Bitmap bitmap, String title, boolean isYoutube) {
        RemoteViews contentView =
                new RemoteViews(context.getPackageName(), R.layout.notification_news_big_picture);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.iv_big_picture, bitmap);
        }
        contentView.setTextViewText(R.id.tv_big_title, title);
        if (isYoutube) {
            contentView.setImageViewResource(R.id.news_play_icon, R.drawable.news_video_play);
        }
        return contentView;
    }
}

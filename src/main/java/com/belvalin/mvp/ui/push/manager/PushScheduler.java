/*
 * Pulls pushes from the server after a random delay and routes them by kind. Efficient pushes are
 * dispatched at once, latency pushes are stored in the history repository, and comment pushes are
 * sent as bundles. Pulls are posted on a main-thread handler one to three minutes ahead, each one
 * is gated by shouldPull's interval check, and each runs with an hourly app-update check.
 * resendLatestPush later takes stored items out of the repository one at a time and dispatches
 * them. Parsers, APIs and the repository are static and created lazily on first use.
 */
package com.belvalin.mvp.ui.push.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushArticle;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.push.storage.PushHistoryRepository;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.api.PushApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.PushArticleParser;
import com.belvalin.news.parse.PushNewsParser;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.timeago.RelativeTimeFormatter;
import com.belvalin.update.UpdatePresenter;
import com.simple.database.callback.ResultCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushScheduler {
    private static final Random random = new Random();
    private static PushHistoryRepository historyRepository;
    /**
     * Bound to the main looper, so delayed pulls start on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static PushNewsParser pushNewsParser;
    private static PushApi pushListRequest;
    private static PushArticleParser commentParser;

    private static AutoUpdateApi appInfoRequest;


    public static void start() {
        boolean isPrepared = PushConfig.getInstance().isNeedPull();
        // The very first call only sets the need-pull flag and returns, so pulling starts from the
        // second call on, since nothing here clears the flag.
        if (!isPrepared) {
            PushConfig.getInstance().setNeedPull();
            return;
        }

        String current = LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
        // If no language is set, no pull is scheduled.
        if (TextUtils.isEmpty(current)) {
            return;
        }
        ApiHosts.initHost(BelvaLinApp.getInstance());
        DeviceConfig deviceConfig = DeviceConfig.getInstance();
        // Only a registered device schedules a pull.
        if (deviceConfig.isRegistered()) {
            scheduleRepeatingPull();
        }
    }

    public static void scheduleDelayedPull() {
        // Outside daytime nothing is posted.
        if (QuickReadManager.isDaytime()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hosts are initialised before the update check and the pull, which both send
                    // requests.
                    ApiHosts.initHost(BelvaLinApp.getInstance());
                    checkAppUpdate();
                    pullNow();
                }
            }, randomPullDelay());
        }
    }

    private static void fillNewsItem(final PushNewsItem item, long maxIndex) {
        NewsItem newsItem = item.newsItem;
        // Every item in one batch gets the same sortTime, one above the newest stored value.
        newsItem.type = 19;
        newsItem.source = "pullpush";
        newsItem.sortTime = maxIndex + 1;
        try {
            // These keys match the ones resendLatestPush reads back from payloadJson; if putting
            // an extra fails, the error is printed and the item is still stored.
            item.putExtra("push_id", item.subtitle);
            item.putExtra("img_url", item.imageLink);
            item.putExtra("preview", item.preview);
            item.putExtra("title", item.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void resendLatestPush() {
        if (historyRepository == null)
            historyRepository = new PushHistoryRepository();
        // queryAll passes on at most one stored item and doesn't call back when none is left,
        // which ends the recursion below.
        historyRepository.queryAll(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                if(newsItem == null){
                    return;
                }
                if(newsItem.payloadJson == null){
                    return;
                }
                String pushIdStr = newsItem.payloadJson.optString("push_id");
                // An empty push_id leaves pushId at 0, which dates the push at the epoch, so the
                // item is dropped as too old.
                long pushId = 0;
                if(!TextUtils.isEmpty(pushIdStr)){
                    pushId = Long.parseLong(pushIdStr);
                }
                // the push id is the push time in seconds; drop pushes older than a week
                long hours = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), pushId*1000);
                // Example: a push from 200 hours ago is deleted, and the method calls itself to
                // look at the next stored item.
                if(hours > 168){
                    historyRepository.deleteById(newsItem.url);
                    resendLatestPush();
                    return;
                }
                List<PushNewsItem> pushList = new ArrayList<>();
                List<NewsItem> relatedList = new ArrayList<>();
                // The item is its own and only related news entry.
                relatedList.add(newsItem);
                PushNewsItem pushNewsItem = PushNewsItem.newInstance();
                pushNewsItem.newsItem = newsItem;
                pushNewsItem.relatedNews = relatedList;
                pushNewsItem.preview = newsItem.payloadJson.optBoolean("preview");
                pushNewsItem.imageLink = newsItem.payloadJson.optString("img_url");
                pushNewsItem.title = newsItem.payloadJson.optString("title");
                pushNewsItem.subtitle = newsItem.payloadJson.optString("push_id");
                pushList.add(pushNewsItem);
                PushDispatcher.getInstance().onNewsList(pushList);
                // The item is deleted after dispatch, so each stored item is resent at most once.
                historyRepository.deleteById(newsItem.url);
            }
        });
    }

    static void pullNow() {
        requestPush();
    }

    private static void dispatchEfficientPushes(JSONArray efficients) {
        if (pushNewsParser == null) {
            pushNewsParser = new PushNewsParser();
        }
        List<PushNewsItem> pushes = pushNewsParser.parse(efficients);
        if (pushes == null || pushes.size() == 0) {
            return;
        }
        // The first parsed item's subtitle is kept as the last pulled push id.
        PushConfig.getInstance().setPullPushId(pushes.get(0).subtitle);
        PushDispatcher.getInstance().onNewsList(pushes);
    }

    private static void dispatchLatencyPushes(final JSONArray latencies) {
        if (pushNewsParser == null) {
            pushNewsParser = new PushNewsParser();
        }
        final List<PushNewsItem> pushes = pushNewsParser.parse(latencies);
        if (pushes == null || pushes.size() == 0) {
            return;
        }
        // Latency pushes are not shown now: the first one's id is kept as the offline id, and the
        // items are stored for resendLatestPush.
        PushConfig.getInstance().setOfflinePullPushId(pushes.get(0).subtitle);
        if (historyRepository == null)
            historyRepository = new PushHistoryRepository();
        historyRepository.loadLast(new ResultCallback2<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                // Example: if the newest stored item has sortTime 41, every item in this batch
                // gets 42; with nothing stored, they get 1.
                long maxIndex = newsItem == null? 0:newsItem.sortTime;
                List<NewsItem> cache = new ArrayList<>();
                for (PushNewsItem item : pushes) {
                    // Entries without a news item are skipped and not stored.
                    if (item.newsItem != null) {
                        fillNewsItem(item, maxIndex);
                        cache.add(item.newsItem);
                    }
                }
                historyRepository.insertAll(cache);
            }
        });
    }

    private static void dispatchCommentPushes(JSONArray array) {
        if (commentParser == null) {
            commentParser = new PushArticleParser();
        }
        List<PushArticle> articles = commentParser.parse(array);
        if (articles == null || articles.size() == 0) {
            return;
        }
        PushDispatcher.getInstance().sendBundles(articles);
    }

    private static void scheduleRepeatingPull() {
        // Posts one delayed run of a pull followed by the update check; another run needs another
        // call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullNow();
                checkAppUpdate();
            }
        }, randomPullDelay());
    }

    private static int randomPullDelay() {
        // The delay ranges from 60000 to 179999 milliseconds.
        return 60000 + random.nextInt(120000);
    }

    private static void requestPush() {
        // The interval gate comes first, so a refused pull never creates the API or sends a
        // request.
        if (!shouldPull()) {
            return;
        }
        if (pushListRequest == null) {
            pushListRequest = new PushApi();
        }
        pushListRequest.fetchEfficientPush(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(ApiResult apiResult, JSONObject result) {
                // The three arrays are handled independently, and analytics records a push for
                // each non-empty efficient or latency array, so up to twice per response.
                final JSONArray efficients = result.optJSONArray("efficient");
                if (efficients != null && efficients.length() != 0) {
                    dispatchEfficientPushes(efficients);
                    Analytics.recordPush();
                }
                final JSONArray latencies = result.optJSONArray("latency");
                if (latencies != null && latencies.length() != 0) {
                    dispatchLatencyPushes(latencies);
                    Analytics.recordPush();
                }
                final JSONArray comments = result.optJSONArray("comment");
                if (comments != null && comments.length() != 0) {
                    dispatchCommentPushes(comments);
                }
            }

        },null);
    }


    private static boolean shouldPull() {
        boolean should = true;
        long lastPullTime = PushConfig.getInstance().getPullTime();
        // With no recorded pull, the pull is always allowed.
        if (lastPullTime > 0) {
            int dMinutes = RelativeTimeFormatter.minutesFromMillis(System.currentTimeMillis() - lastPullTime);
            // Example: with an interval of 30, a last pull 25 minutes ago gives false and one 31
            // minutes ago gives true.
            should = PushConfig.getInstance().getPullInterval() <= dMinutes;
        }
        if (should) {
            // The time is recorded before the request is sent, so a failed request still counts as
            // a pull for the interval.
            PushConfig.getInstance().setPullTime(System.currentTimeMillis());
        }
        return should;
    }

    private static void checkAppUpdate() {
        long previousScheduleTime = PushConfig.getInstance().getUpdateTime();
        long now = System.currentTimeMillis();
        // check for an app update at most once an hour
        if ((now - previousScheduleTime) < 3600000L) {
            return;
        }

        // Recorded before the request, so a failed check also waits the full hour.
        PushConfig.getInstance().recordUpdateTime();

        if (appInfoRequest == null) {
            appInfoRequest = ApiFactory.newAutoUpdateApi();
        }
        appInfoRequest.fetchAppInfo(new ResponseCallback<AppInfo>() {
            @Override
            public void onResponse(ApiResult apiResult, AppInfo info) {
                if (info == null) {
                    return;
                }
                boolean isNew = UpdatePresenter.isNewVersion(BelvaLinApp.getInstance(), info);
                if (isNew) {
                    // When the update manager reports the update handled, the dispatcher is not
                    // told; otherwise the new app info is passed to it.
                    boolean updated = ApkUpdateManager.getInstance().checkAndUpdate(info);
                    if (updated) {
                        return;
                    }
                    PushDispatcher.getInstance().notifyAppInfo(info);
                }
            }
        });

    }
}

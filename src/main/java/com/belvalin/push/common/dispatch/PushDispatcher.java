/*
 * Receives push Bundles and runs each one on the main looper, spacing queued dispatches ten
 * seconds apart. receive schedules the bundle with a delay of pendingCount × 10 s. When it runs,
 * dispatch checks the push id, language, type and duplicate status, then hands the bundle to the
 * notifier that PushHandlerFactory picks for its type. Fresh messages are stored through
 * PushMsgDao, and the row count the DAO returns drives the launcher badge. restoreCached replays
 * stored rows through receive, flagged as cached_msg, so they skip the duplicate check and are not
 * stored twice. A separate chain on the same handler pops news items ten seconds apart, and
 * cancelAll clears both chains.
 */
package com.belvalin.push.common.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.push.PushArticle;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.push.manager.PushHistoryCache;
import com.belvalin.push.PushUtils;
import com.belvalin.push.log.PushLogger;
import com.belvalin.push.common.notification.AppUpdatePush;
import com.belvalin.push.common.notification.BasePushNotifier;
import com.belvalin.push.common.notification.CommentPush;
import com.belvalin.push.common.notification.NewsPushHandler;
import com.belvalin.push.common.notification.PushHandlerFactory;
import com.belvalin.storage.PushMsgDao;
import com.belvalin.support.debug.ErrorReporter;
import com.simple.database.callback.ResultCallback2;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class PushDispatcher {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PushDispatcher instance;

    /**
     * Every delayed dispatch and news pop is posted here, which is why cancelAll can drop them all
     * with one removeCallbacksAndMessages call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PushMsgDao cacheStore = new PushMsgDao();
    private AppUpdatePush appInfoNotifier;
    /**
     * Number of dispatches posted and not yet run. It sets the delay of the next one, so it is
     * only changed while holding this dispatcher's lock.
     */
    private volatile int pendingCount = 0;

    private PushDispatcher() {super();}

    public static PushDispatcher getInstance() {
        if (instance == null) {
            synchronized (PushDispatcher.class) {
                if (instance == null) {
                    instance = new PushDispatcher();
                }
            }
        }
        return instance;
    }

    private void cacheMessage(Bundle bundle, String pushId) {
        // Stores the push id together with the bundle as JSON, then sets the badge to the row
        // count that the DAO reports back.
        getCacheStore().insertAndCount(new String[]{pushId, PushUtils.bundleToJson(bundle).toString()}, new ResultCallback2<Integer>() {
            @Override
            public void onResult(Integer count) {
                updateBadge(count);
            }
        });
    }

    private void updateBadge(Integer count) {
        // A null count becomes 0, which clears the badge.
        ShortcutBadger.applyCount(BelvaLinApp.getInstance(), count != null ? count : 0);
    }

    private void consumeItem(final List<PushNewsItem> list, final PushNewsItem item) {
        // An item is shown only if it has a newsItem whose title is not already in the history
        // cache. It is removed from the list either way, and the next pop is scheduled, so the
        // chain stops once the list is empty.
        if (item.newsItem != null && !PushHistoryCache.isDuplicate(item.newsItem.title)) {
            item.pushType = "pull";
            NewsPushHandler.getInstance().handleItem(item);
        }
        list.remove(item);
        scheduleNewsPop(list);
    }

    private void scheduleDispatch(final Bundle bundle) {
        // The counter is raised before the delay is computed, so three bundles arriving together
        // run at 10 s, 20 s and 30 s. If the first has already run when a fourth arrives, the
        // count goes 2 → 3 and the fourth waits 30 s.
        pendingCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Taken under the same lock as the synchronized receive, which increments the
                // counter. The floor keeps the count from going below zero.
                synchronized (PushDispatcher.this) {
                    if (pendingCount > 0) {
                        pendingCount--;
                    }
                }
                if (bundle != null) {
                    dispatch(bundle);
                }
            }
        }, pendingCount * 10000);
    }

    private void reportError(String data) {
        if (BelvaLinSdk.isEnabled()) {
            ErrorReporter.getInstance().report(new Throwable(data));
        }
    }

    private void dispatch(Bundle bundle) {
        // Checks run in a fixed order. An empty push id is logged and also reported; a language
        // mismatch and an empty type are only logged. Each of these ends the dispatch before any
        // notifier is chosen.
        Log.e("psh_data", "data: " + bundle.toString());

        String pushId = PushUtils.getPushId(bundle);
        if (TextUtils.isEmpty(pushId)) {
            PushLogger.logEmptyPushId();
            reportError(bundle.toString());
            return;
        }

        if (!PushUtils.isCurrentLanguage(bundle)) {
            PushLogger.logLanguageMismatch(bundle, "");
            return;
        }

        String pushType = PushUtils.getType(bundle);
        if (TextUtils.isEmpty(pushType)) {
            PushLogger.logEmptyType();
            return;
        }

        // Duplicates are dropped unless the type is topic (in any letter case) or the bundle is a
        // cached replay.
        if (!"topic".equalsIgnoreCase(pushType) && (PushHistoryCache.isDuplicate(pushId) && !bundle.getBoolean("cached_msg"))) {
            PushLogger.logDuplicate();
            return;
        }

        // A null notifier means the type is unknown: nothing is shown or stored, and only the log
        // below runs.
        BasePushNotifier notifier = PushHandlerFactory.forType(pushType);

        if (notifier != null) {
            notifier.show(bundle);
            // Cached replays are not stored again, because restoreCached deletes each replayed
            // row.
            if (!bundle.getBoolean("cached_msg")) {
                cacheMessage(bundle, pushId);
            }
        }

        // Log
        if (notifier == null) {
            PushLogger.logUnknownType();
        }
    }

    private void scheduleNewsPop(final List<PushNewsItem> list) {
        // Each pop takes the head of the shared list after 10 s. consumeItem removes that item and
        // schedules the next pop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushNewsItem item = CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
                if (item != null) {
                    consumeItem(list, item);
                }
            }
        }, 10000);
    }

    private PushMsgDao getCacheStore() {
        // Recreates the DAO if the field was ever cleared, so callers never receive null.
        if (cacheStore == null) {
            cacheStore = new PushMsgDao();
        }
        return cacheStore;
    }

    /**
     * Synchronized so the counter increment and its delay happen under the lock that the dispatch
     * runnable and cancelAll also take.
     */
    public final synchronized void receive(final Bundle bundle) {
        if (bundle == null) {
            PushLogger.logNullBundle();
            return;
        }
        scheduleDispatch(bundle);
    }

    public void notifyAppInfo(AppInfo appInfo) {
        // The update notifier is created on the first call and reused afterwards.
        if (appInfoNotifier == null) {
            appInfoNotifier = new AppUpdatePush();
        }
        appInfoNotifier.loadAndShowUpdate(appInfo);
    }

    public void removeCached(String id) {
        // Deletes the stored row by id, then sets the badge to the remaining count.
        getCacheStore().deleteAndCount(id, new ResultCallback2<Integer>() {
            @Override
            public void onResult(Integer count) {
                updateBadge(count);
            }
        });
    }

    public synchronized void onNewsList(List<PushNewsItem> list) {
        // A list longer than two is cut to a view of its first item, so 5 items give one pop.
        // Lists of up to two items are popped whole, ten seconds apart, and are emptied in place.
        scheduleNewsPop(list.size() > 2 ? list.subList(0, 1) : list);
    }

    public void cancelAll() {
        // Drops every pending dispatch and news pop posted on this handler and resets pendingCount.
        synchronized (this) {
            handler.removeCallbacksAndMessages(null);
            pendingCount = 0;
        }
    }

    public void sendBundles(List<PushArticle> articleList) {
        // Each article becomes a Bundle holding only its title, and CommentPush handles it with an
        // empty second argument.
        for (PushArticle article : articleList) {
            Bundle bundle = new Bundle();
            bundle.putString("title", article.title);
            CommentPush.getInstance().handleCommentPush(bundle, "");
        }
    }

    public void restoreCached() {
        LanguagePresenter.cancelPushNotification(BelvaLinApp.getInstance());
        // Once old messages are trimmed, the badge is set to the number of rows left. Each row is
        // then replayed through receive, so replays are spaced ten seconds apart like fresh
        // pushes.
        getCacheStore().trimOldMessages(new ResultCallback2<List<String[]>>() {
            @Override
            public void onResult(List<String[]> data) {
                if (data != null) {
                    updateBadge(data.size());
                }
                try {
                    /* 遍历集合进行restoreCached */
                    for (String[] cache : data) {
                        // Rows with fewer than two columns are skipped and kept. Any other row is
                        // deleted by its id in column 0, whether or not its JSON parsed into a
                        // Bundle.
                        if (cache.length > 1) {
                            Bundle bundle = PushUtils.parseJsonToBundle(cache[1]);
                            if (bundle != null) {
                                bundle.putBoolean("cached_msg", true);
                                receive(bundle);
                            }
                            // 删除对应的缓存数据
                            getCacheStore().deleteAndCount(cache[0], null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

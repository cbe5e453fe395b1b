/*
 * Decides when reading an article counts as complete and then uploads a read record for promotion
 * rewards. beginRead stores the list, quick view and item and starts a 3-second timer.
 * checkReadComplete is called with the scroll state and again by the timer. It lets a report
 * through only if the timer has fired, progress is past 0.95, the web content is at least one
 * screen tall, no report is scheduled yet and anonymous promotion is on. The record is built 200
 * ms later from the item and the list's scroll and touch data, and a coin toast appears when the
 * response grants coins. detach dismisses the dialog, drops the views and cancels pending handler
 * tasks.
 */
package com.belvalin.mvp.ui.newsdetail.presenter2;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.read.ReadRecord;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.PromConfig;
import com.belvalin.dialog.promotions.PromDetailGuideDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.promotion.widget.CoinToaster;
import com.belvalin.mvp.ui.promotion.util.PromTracker;
import com.belvalin.net.ApiResult;
import com.belvalin.api.PromotionApi;
import com.belvalin.account.UserManager2;
import com.belvalin.widgets.ScrollBarListView;

import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class PromotionPresenter extends BasePresenter<NewsDetailView> {
    /**
     * These hold the last values passed to checkReadComplete. The 3-second timer reuses them, and
     * they go into the read record.
     */
    float scrollProgress;
    int scrollOffset;
    private PromotionApi promotionApi = new PromotionApi();
    private ScrollBarListView listView;
    private QuickView quickView;
    private NewsItem newsItem;
    private boolean readTimerFinished = false;
    /**
     * Set by scheduleReadCheck and never reset here, so each presenter schedules at most one
     * report.
     */
    private boolean promotionScheduled = false;
    private PromDetailGuideDialog promotionDialog;
    /**
     * Runs its tasks on the main thread. detach removes every pending task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void reportReadRecord(ReadRecord record) {
        if (getContext() == null || record == null) {
            return;
        }

        // Adds the screen height in pixels just before upload.
        record.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        promotionApi.uploadPromotionStats(record, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(ApiResult apiResult, JSONObject result) {
                if (!isAttached()) {
                    return;
                }

                // The promotion config is parsed from every response that arrives while attached.
                // The toast and tracking happen only when apiResult is null, a result exists and
                // gain_coins is above 0.
                PromConfig.parsePromotion(result);
                if (apiResult == null && result != null && result.optInt("gain_coins") > 0) {
                    CoinToaster.show(getContext(), result.optInt("gain_coins"));
                    PromTracker.track("read_gain_coins");
                }
            }
        });
    }

    private void scheduleReadCheck() {
        promotionScheduled = true;
        // The record is built when the task runs, 200 ms after scheduling, so it holds the scroll
        // and touch data of that moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadRecord record = buildReadRecord();
                reportReadRecord(record);
            }
        }, 200);
    }

    private boolean canShowPromotion() {
        if (quickView == null) {
            return false;
        }

        if (!PromConfig.isPromSwitchOn()) {
            return false;
        }

        int height = getWebHeight();
        // Progress must exceed 0.95 by at least 0.0001. At 0.95 the difference is 0 and the check
        // fails; at 0.96 it is 0.01 and the checks go on.
        if (scrollProgress - 0.95F < 0.0001F) {
            return false;
        }
        if (promotionScheduled) {
            return false;
        }
        if (!readTimerFinished) {
            return false;
        }
        // A page shorter than the screen never qualifies, whatever its progress.
        if (height < ScreenUtils.getScreenHeight()) {
            return false;
        }

        return true;
    }

    private ReadRecord buildReadRecord() {
        // Returns null when no read has begun or the list was dropped by detach, and
        // reportReadRecord then skips the upload.
        if (newsItem == null || listView == null) {
            return null;
        }

        ReadRecord record = new ReadRecord();
        record.newsId = newsItem.url;
        record.category = newsItem.category;
        record.contentType = newsItem.contentType;
        record.scrollOffset = scrollOffset;
        record.articleHeight = getWebHeight();
        record.words = countWords();
        record.scrollTimes = listView.getScrollTime();

        List<Point> touchUpRecords = listView.getTouchUpRecords();
        // touchTimes is the number of recorded touch-ups. Coordinates are set only if there is at
        // least one, and with a single touch the first and last are the same point.
        record.touchTimes = touchUpRecords.size();
        if (touchUpRecords.size() > 0) {
            Point firstTouch = touchUpRecords.get(0);
            record.firstTouchCoordinate = new int[]{firstTouch.x, firstTouch.y};
            Point lastTouch = touchUpRecords.get(touchUpRecords.size() - 1);
            record.lastTouchCoordinate = new int[]{lastTouch.x, lastTouch.y};
        }
        return record;
    }

    private int countWords() {
        String text = newsItem.getDetailText();
        // Counts whitespace-separated tokens; for example, "a b  c" gives 3.
        StringTokenizer tokenizer = new StringTokenizer(text);
        return tokenizer.countTokens();
    }

    public static void enterCheckInPage() {
        enterCheckInPage("");
    }

    public static void enterCheckInPage(String url) {
        Bundle param = new Bundle();
        // A null or empty url leaves the key out, so the event carries an empty bundle.
        if (!TextUtils.isEmpty(url)) {
            param.putString("url", url);
        }
        de.greenrobot.event.EventBus.getDefault().post(NavigationEvent.create(param));
    }

    public static boolean isPromotionUser(Context context) {
        // The context argument is not used.
        return UserManager2.getInstance().isPromotionUser();
    }

    protected int getWebHeight() {
        return quickView != null ? quickView.getWebViewHeight() : 0;
    }

    public void beginRead(ScrollBarListView listView, QuickView quickView, NewsItem newsItem) {
        this.listView = listView;
        this.quickView = quickView;
        this.newsItem = newsItem;

        // After 3000 ms the timer marks reading time as done and rechecks with the last stored
        // progress, so a reader who stopped scrolling at the end still qualifies.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readTimerFinished = true;
                checkReadComplete(scrollProgress, scrollOffset);
            }
        }, 3000);
    }

    public void checkPromotionCode() {
        if (!TextUtils.isEmpty(PromConfig.getPromotionCode())) {
            return;
        }
        fetchPromotionCode();
    }

    public void checkReadComplete(float readProgress, int scrollOffset) {
        this.scrollProgress = readProgress;
        this.scrollOffset = scrollOffset;

        if (!canShowPromotion()) {
            return;
        }

        if (PromConfig.isAnonymousProm()) {
            scheduleReadCheck();
        }
    }

    @Override
    public void detach() {
        super.detach();
        DialogUtils.dismiss(promotionDialog);
        this.quickView = null;
        this.listView = null;
        // A null token removes every pending callback and message, including the read timer and a
        // scheduled report.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void fetchPromotionCode() {
        PromConfig.savePromotionCode("");
    }
}

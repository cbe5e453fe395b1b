/*
 * Times one article read from startRead to endRead. A stopped flag lets only one session run at a
 * time. startRead creates a ReadTracker and begins a Flurry timed "detail_duration" event. endRead
 * finishes the record, sends an Analytics read event with the quick view and scroll flags, and
 * ends the Flurry event.
 */
package com.belvalin.mvp.ui.newsdetail.tracker;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.p.news.ReadTracker;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.NewsEventFactory;

import java.util.HashMap;
import java.util.Map;

public class ReadDurationTracker {
    /**
     * Starts true, so endRead does nothing until startRead has run; a second startRead before
     * endRead is ignored.
     */
    private boolean stopped = true;
    /**
     * These two flags are not reset by startRead or endRead, so each stays as set until it is set
     * again.
     */
    private boolean quickViewMode;
    private boolean scrolled;
    private NewsItem newsItem;
    private ReadTracker readRecordTracker;
    private long startTime;

    private void logDuration() {
        final Map<String, String> hashMap = new HashMap<String, String>();
        if (this.newsItem != null) {
            // A null item sends the event with no category.
            hashMap.put("category", this.newsItem.source);
        }
        FlurryAgent.logEvent("detail_duration", hashMap, true);
    }

    public void endRead(final NewsItem newsItem, final float progress, final String source, final String pushSdk) {
        this.endRead(newsItem, progress, source, pushSdk, null);
    }

    public void endRead(final NewsItem newsItem, final float progress, final String source, final String pushSdk, final Boolean isCompleteRead) {
        if (this.stopped) {
            return;
        }
        // The session is marked ended before the null checks, so a null item ends it without
        // tracking and without ending the Flurry timed event.
        this.stopped = true;
        this.newsItem = newsItem;
        if (this.readRecordTracker == null || this.newsItem == null) {
            return;
        }
        final NewsReadRecord record = this.readRecordTracker.finish(progress, source);
        // Writes into the item's own extras: news_source always, push_sdk only when pushSdk is
        // non-empty.
        this.newsItem.extras.putString("news_source", source);
        if (!TextUtils.isEmpty(pushSdk)) {
            this.newsItem.extras.putString("push_sdk", pushSdk);
        }
        final Event event = NewsEventFactory.readEvent(this.newsItem, record, this.startTime);
        event.putObject("quickview_mode", Boolean.valueOf(this.quickViewMode));
        event.putObject("scrolled", Boolean.valueOf(this.scrolled));
        // is_complete_read is sent only for articles and only when isCompleteRead is given; the
        // four-argument overload passes null.
        if (newsItem.isArticle() && isCompleteRead != null) {
            event.putObject("is_complete_read", isCompleteRead);
        }
        Analytics.getInstance().track(event);
        FlurryAgent.endTimedEvent("detail_duration");
    }

    public void startRead(final NewsItem newsItem, final int listPosition) {
        if (!this.stopped) {
            return;
        }
        this.stopped = false;
        this.newsItem = newsItem;
        this.readRecordTracker = new ReadTracker(newsItem, listPosition);
        // The same start time goes to the record tracker and, later, to the read event.
        this.startTime = System.currentTimeMillis();
        this.readRecordTracker.setStartTime(this.startTime);
        this.logDuration();
    }

    public void setQuickViewMode(final boolean quickViewMode) {
        this.quickViewMode = quickViewMode;
    }

    public void setScrolled(final boolean scrolled) {
        this.scrolled = scrolled;
    }

    public ReadDurationTracker() {
        this.stopped = true;
        this.scrolled = false;
        this.quickViewMode = false;
    }
}

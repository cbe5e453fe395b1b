/*
 * Builds and reports reading records for single articles. A tracker is created for one item and
 * list position and given a start time with setStartTime. finish then turns the elapsed time and
 * read ratio into a NewsReadRecord and sends it through the shared statistics API without a
 * callback.
 */
package com.belvalin.p.news;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.StatisticApi;

import java.sql.Timestamp;

public class ReadTracker {

    private static StatisticApi tracker = ApiFactory.newStatisticApi();

    private long startTime;
    private NewsItem item;
    private int position;
    private NewsReadRecord record;

    public ReadTracker(NewsItem item, int position) {
        this.item = item;
        this.position = position;
    }

    public static NewsReadRecord buildRecord(NewsItem item, int position, long startTime, float readRatio, Bundle extras) {
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = item.url;
        record.readPosition = position;
        // duration holds the current wall-clock time in milliseconds, not a span.
        record.duration = new Timestamp(System.currentTimeMillis()).getTime();
        // A ratio above 1 is capped: 1.3 is recorded as 1.0.
        record.readRatio = Math.min(readRatio, 1.0f);
        record.category = item.contentType;
        // Elapsed seconds: the millisecond difference is cast to int and then integer-divided,
        // e.g. 125400 ms gives 125. The next line caps it at 7200 seconds, so a 3-hour read
        // records 7200.
        record.readSpeed = (int) (System.currentTimeMillis() - startTime) / 1000;
        record.readSpeed = Math.min(record.readSpeed, 2.0f * 60 * 60); //max read second limited to 2h;
        record.timestamp = item.sortTime;
        record.channel = item.videoTitle;
        record.source = item.articleUrl;

        // Caller extras are copied first, so the from_source and from_category entries below
        // overwrite any same keys they carry.
        if (null != extras) {
            record.extras.putAll(extras);
        }

        // An item without a channel tag reuses the origin stored in its own extras; a tagged item
        // reports its news source and uses the channel as category.
        if (TextUtils.isEmpty(item.source)) {
            record.extras.putString("from_source", item.extras.getString("from_source"));
            record.extras.putString("from_category", item.extras.getString("from_category"));
        } else {
            record.extras.putString("from_source", item.getNewsSource());
            record.extras.putString("from_category", item.source);
        }

        return record;
    }

    public NewsReadRecord finish(float readRatio, Bundle extras) {
        record = buildRecord(item, this.position, startTime, readRatio, extras);

        submit(record);

        return record;
    }

    public NewsReadRecord finish(float readRatio, String from){
        Bundle extras = new Bundle();
        // The caller's origin label is sent under the "source" extra.
        extras.putString("source", from);

        return finish(readRatio, extras);
    }

    public void setStartTime(long start) {
        startTime = start;
    }

    public void submit(NewsReadRecord record) {
        tracker.reportStayingTime(record, null);
    }
}

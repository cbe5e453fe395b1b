/*
 * Decides whether a news list should refresh, by time stamps kept per id in the refresh_strategy
 * SharedPreferences. recordRefresh stores the current time in DateUtils' format. shouldRefresh
 * compares it with now and returns true after ten minutes, when nothing is stored or when the
 * difference is negative. clearRefreshRecords wipes every stored time.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.support;

import android.content.Context;

import com.belvalin.timeago.DateUtils;

import java.util.Date;

public class RefreshTimer {

    /**
     * Returns -1 when s2 is the fake_time placeholder or either string fails to parse. Division
     * truncates, so 9 minutes 59 seconds counts as 9.
     */
    protected long minutesBetween(String s1, String s2) {
        if(s2.equals("fake_time")) return -1;
        try {
            final Date d1 = DateUtils.getDateTimeFormat().parse(s1);
            final Date d2 = DateUtils.getDateTimeFormat().parse(s2);
            return (d1.getTime()-d2.getTime())/(1000*60);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    protected String currentTime() {
        final Date date = new Date();
        return DateUtils.getDateTimeFormat().format(date);
    }

    public void clearRefreshRecords(final Context context) {
        context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE)
            .edit().clear().apply();
    }

    public void recordRefresh(final Context context, String newsId) {
        final Date date = new Date();
        context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE)
                .edit().putString(newsId, DateUtils.getDateTimeFormat().format(date)).apply();
    }

    /**
     * fake_time is returned when no time is stored for the id.
     */
    protected String getRecordedTime(final Context context, String newsId) {
        return context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE)
                .getString(newsId, "fake_time");
    }

    public boolean shouldRefresh(final Context context, String newsId) {
        // refresh again once ten minutes have passed since the recorded time, or when nothing is recorded
        final String now = currentTime();
        final String recordedTime = getRecordedTime(context, newsId);
        long minutes = minutesBetween(now, recordedTime);
        // Example: stored 12:00:00 and now 12:10:30 gives 10, so the list refreshes. A parse
        // failure or a stored time later than now gives a negative value and also refreshes.
        return minutes>=10 || minutes<0 || recordedTime.equals("fake_time");
    }
    
}

/*
 * Holds shared date helpers. Two lazily built SimpleDateFormat templates are handed out only as
 * clones, so no caller mutates a shared formatter. daysBetween counts calendar days by zeroing the
 * time of day on both dates before subtracting. isOlderThanFiveDays combines the date-time pattern
 * with that day count.
 */
package com.belvalin.timeago;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static volatile SimpleDateFormat dateFormat;
    private static volatile SimpleDateFormat dateTimeFormat;

    private static int toDays(long millis) {
        // The 1L forces long arithmetic, and the division truncates toward zero.
        return (int) (millis / (1L * 86400 * 1000));
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Counts calendar-day boundaries: 23:50 one day against 00:10 the next gives 1, while
     * RelativeTimeFormatter.daysBetween gives 0 for the same pair.
     */
    public static int daysBetween(Date currentDate, Date lastDate) {
        return toDays(dayMillisDiff(currentDate, lastDate));
    }

    /**
     * Returns false for null or empty input, for a parse failure, and for five calendar days or
     * fewer. Only six or more calendar days give true.
     */
    public static boolean isOlderThanFiveDays(Date currentDate, String timeStr) {
        if (currentDate == null || TextUtils.isEmpty(timeStr)) {
            return false;
        }
        try {
            Date timestamp = getDateTimeFormat().parse(timeStr);
            int daysBetween = daysBetween(currentDate, timestamp);
            if (daysBetween > 5) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    private static long dayMillisDiff(Date currentDate, Date lastDate) {
        Calendar currentC = Calendar.getInstance();
        currentC.setTime(currentDate);

        Calendar lastC = Calendar.getInstance();
        lastC.setTime(lastDate);

        // Both calendars use the default zone, so midnight is local midnight for each date.
        clearTime(currentC);
        clearTime(lastC);

        long currentTs = currentC.getTimeInMillis();
        long lastTs = lastC.getTimeInMillis();

        return (currentTs - lastTs);
    }

    /**
     * Created lazily on first use; each caller gets its own copy.
     */
    public static SimpleDateFormat getDateFormat() {
        // Volatile plus a second null check inside the lock creates exactly one template.
        if (dateFormat == null) {
            synchronized (DateUtils.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                }
            }
        }

        return (SimpleDateFormat) dateFormat.clone();
    }

    public static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            synchronized (DateUtils.class) {
                if (dateTimeFormat == null) {
                    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
            }
        }

        return (SimpleDateFormat) dateTimeFormat.clone();
    }

    public static Date getNow() {
        Date now = new Date();
        getDateTimeFormat().format(now);

        return now;
    }
}

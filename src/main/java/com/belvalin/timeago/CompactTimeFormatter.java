/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings, parsed in the device time zone through a DateUtils clone,
 * into compact ages: the just-now text under a minute, then whole minutes "m", hours "h", or days
 * "d". formatTimestamp measures the days since the getNow time in whole 24-hour periods. A count
 * of zero goes to formatElapsed, and any other count goes to joinCountUnit with no separator. The
 * instance is a lazily created, double-checked singleton.
 */
package com.belvalin.timeago;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

public class CompactTimeFormatter extends RelativeTimeFormatter {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CompactTimeFormatter instance;

    private CompactTimeFormatter() {
    }

    public static CompactTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (CompactTimeFormatter.class) {
                if (instance == null)
                    instance = new CompactTimeFormatter();
            }
        }
        return instance;
    }

    @Override
    protected String formatElapsed(long millis) {
        // Floors to whole units: 90,000 ms gives "1m" and 7,200,000 ms gives "2h".
        if (millis < 60 * 1000)
            return getJustNowText();
        else if (millis < 60 * 60 * 1000)
            return millis / (60 * 1000) + getMinuteUnit();
        else
            return millis / (60 * 60 * 1000) + getHourUnit();
    }

    /*
         * less than 1 hour,like this:30m
         * more than 1 hour less than 1 day,like this:5h
         * more than 1 day,like this 2d
         * */
    @Override
    public String formatTimestamp(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return "";
        } else {
            try {
                Date dateGmt = getDateFormat().parse(timeStamp);
                Date now = getNow();
                // Truncates to whole 24-hour periods, so 30 hours ago gives 1 and the result is
                // "1d". Anything less than a day away in either direction gives 0.
                int daysBetween = daysBetween(now, dateGmt);
                if (daysBetween == 0) {
                    long millis = elapsedMillis(now, dateGmt);
                    return formatElapsed(millis);
                } else {
                    // A future timestamp more than a day ahead gives a negative count, such as
                    // "-2d".
                    return joinCountUnit(daysBetween, "", getDayUnit());
                }
            } catch (Exception e) {
                // A parse failure or any other exception ends in the empty string below.
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public DateFormat getDateFormat() {
        // Returns a new clone on each call, with no time zone set, so parsing uses the device
        // default zone.
        return DateUtils.getDateTimeFormat();
    }

    @Override
    protected String getMinuteUnit() {
        return "m";
    }

    @Override
    protected String getHourUnit() {
        return "h";
    }

    @Override
    protected String getDayUnit() {
        return "d";
    }

    @Override
    protected String getYearUnit() {
        return " years ";
    }
}

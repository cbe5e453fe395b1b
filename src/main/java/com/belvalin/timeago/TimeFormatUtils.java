/*
 * Chooses between relative ages and trimmed absolute timestamps according to TimeDisplayConfig.
 * formatRelativeTime always uses FullTimeFormatter, and once the age passes the configured limit
 * in minutes it returns the timestamp shifted from UTC to the device zone with the current year
 * and the seconds removed. formatRelativeTimeWithFallback picks both the input string and the
 * formatter from the time-ago flag, and trims only when the flag is on.
 */
package com.belvalin.timeago;

import android.text.TextUtils;

import com.belvalin.config.TimeDisplayConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtils {

    /**
     * The UTC input is converted to the device zone, a leading current-year prefix is dropped, and
     * "HH:mm:ss" is cut to "HH:mm".
     */
    public static String trimYearAndSeconds(int year, String timeStamp) {
        if (timeStamp == null) {
            return "";
        }
        
        // No locale is given, so the default locale is used.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputFormat.parse(timeStamp);
            inputFormat.setTimeZone(TimeZone.getDefault());
            timeStamp = inputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean needTrimYear = timeStamp.startsWith(String.valueOf(year));
        if (needTrimYear) {
            String yearPrefix = year + "-";
            // replace removes every occurrence of the year followed by "-", not only the leading
            // one.
            timeStamp = timeStamp.replace(yearPrefix, "");
        }

        String[] times = timeStamp.split(":");
        // Seconds are cut only when the text holds exactly two colons, by dropping everything from
        // the last one.
        if (times != null && times.length == 3) {
            int position = timeStamp.lastIndexOf(":");
            if (position > 0) {
                timeStamp = timeStamp.substring(0, position);
            }
        }

        return timeStamp;
    }

    ///  2 hour ago ...
    public static String formatRelativeTime(Date nowDate, String timeStampStr) {
        RelativeTimeFormatter formatter = FullTimeFormatter.getInstance();
        try {
            Date pastDate = null;
            String timeStr = timeStampStr;
            if (TimeDisplayConfig.getInstance().isTimeAgoEnabled()) {
                // Both branches parse with FullTimeFormatter's UTC parser.
                pastDate = formatter.getDateFormat().parse(timeStr);
            } else {
                pastDate = formatter.getDateFormat().parse(timeStr);
            }

            long millis = RelativeTimeFormatter.millisBetween(nowDate, pastDate);
            // With a limit of 60, an age of 7,200,000 ms is 120 minutes, which exceeds it, so the
            // trimmed absolute time is returned.
            if (isOverMinutes(millis, TimeDisplayConfig.getInstance().getTimeAgoLimitMinutes())) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                return trimYearAndSeconds(currentYear, timeStampStr);
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return formatter.formatTimestamp(timeStampStr);
    }

    public static boolean isOverMinutes(long millis, int limitMinutes) {
        // A limit of zero or less turns trimming off.
        if (limitMinutes <= 0) {
            return false;
        }

        // Compares fractional minutes, so 60.5 minutes counts as over a limit of 60.
        float minutes = (millis * 1.0f / 1000 / 60);
        return minutes > limitMinutes;
    }

    public static String formatRelativeTimeWithFallback(Date nowDate, String timeAgoStr, String timeStampStr) {
        String usedTimeStr = timeAgoStr;
        // The time-ago flag picks timeAgoStr, otherwise timeStampStr is used.
        if (!TimeDisplayConfig.getInstance().isTimeAgoEnabled()) {
            usedTimeStr = timeStampStr;
        }

        String formmatedTime = "";
        if (TextUtils.isEmpty(usedTimeStr)) {
            return formmatedTime;
        }

        RelativeTimeFormatter formatter;
        if (TimeDisplayConfig.getInstance().isTimeAgoEnabled()) {
            // When enabled, the UTC-parsing NoSeparatorTimeFormatter is used; otherwise
            // CompactTimeFormatter parses in the device zone.
            formatter = NoSeparatorTimeFormatter.getInstance();
        } else {
            formatter = CompactTimeFormatter.getInstance();
        }

        try {
            Date pastDate = null;
            String timeStr = usedTimeStr;
            if (TimeDisplayConfig.getInstance().isTimeAgoEnabled()) {
                pastDate = formatter.getDateFormat().parse(timeStr);
            } else {
                pastDate = formatter.getDateFormat().parse(timeStr);
            }

            long millis = RelativeTimeFormatter.millisBetween(nowDate, pastDate);
            if (TimeDisplayConfig.getInstance().isTimeAgoEnabled() && isOverMinutes(millis, TimeDisplayConfig.getInstance().getTimeAgoLimitMinutes())) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                return trimYearAndSeconds(currentYear, usedTimeStr);
            }
        } catch (ParseException ex) {
        }
        // When disabled, this gives compact output such as "5m" or "2d", or "" on a failure.
        return formatter.formatTimestamp(usedTimeStr);
    }
}

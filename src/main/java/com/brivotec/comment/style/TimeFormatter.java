/*
 * Turns server timestamps in yyyy-MM-dd HH:mm:ss, read as UTC, into relative labels. Under a day
 * they read as just now, minutes ago or hours ago; up to a week as days ago; beyond that as a
 * month-day form with an optional years-ago prefix. Static helpers also compute day differences
 * and format a seconds count as mm:ss or hh:mm:ss for the recording timer. All parsing goes
 * through one static SimpleDateFormat.
 */
package com.brivotec.comment.style;

import android.content.Context;
import android.text.TextUtils;

import com.brivotec.comment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Note that it's not thread safe, shall not
 * be invoked in other thread except main thread.
 */
public class TimeFormatter implements TimeTextProvider {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Incoming strings carry no zone, so they are interpreted as UTC; the relative math then
        // compares raw millisecond instants.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String separator = " ";

    /**
     * A calendar difference by day of year that counts every year as 365 days; for example, Jan 2
     * this year against Dec 31 of last year gives 2 - 365 + 365 = 2.
     */
    public static int daysSince(Date date) {
        Calendar calendar = Calendar.getInstance();
        int now_days = calendar.get(Calendar.DAY_OF_YEAR);
        int now_year = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        return now_days - day + (now_year - year) * 365;
    }

    /**
     * Return days different from lhs to rhs, lhs - rhs.
     */
    public static int daysBetween(Date lhs, Date rhs) {
        // Truncates toward zero, so 47 hours gives 1 and a date less than a day in the future
        // gives 0.
        return millisToDays(diffMillis(lhs, rhs));
    }

    /**
     * For an elapsed value of 1 or less, every 's' is dropped from the unit; for example, 1 with
     * "hours ago" gives "1 hour ago".
     */
    static String formatUnitAgo(int elapsed, String separator, String unit) {
        String amount = elapsed + separator;
        String label;
        if (elapsed > 1) {
            label = amount + unit;
        } else {
            label = amount + unit.replace("s", "");
        }
        return label;
    }

    /**
     * Converts seconds to a clock string: 59 gives 00:59, 125 gives 02:05, 3725 gives 01:02:05,
     * and zero or a negative value gives 00:00.
     */
    public static String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        } else if (duration < 60) {
            return String.format(Locale.getDefault(), "00:%02d", duration % 60);
        } else if (duration < 3600) {
            long minutes = duration / 60;
            long seconds = duration % 60;
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else {
            long hours = duration / 3600;
            long remain = duration % 3600;
            long minutes = remain / 60;
            long seconds = remain % 60;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private String formatRelative(Context context, Date datetime) {
        Date now = now();
        // The argument order, now minus datetime, makes past dates positive. A date less than a
        // day ahead gives 0 and reads as just now; dates further ahead give negative days and use
        // the absolute form.
        int days = daysBetween(now, datetime);
        String label;
        if (days == 0) { // within 24 hours
            long diff = elapsedMillis(now, datetime);
            label = formatElapsed(context, diff);
        } else if (days >= 1 && days <= 7) { // less then week
            label = formatUnitAgo(days, separator, context.getString(R.string.days_ago));
        } else {
            label = formatAbsolute(context, datetime);
        }
        return label;
    }

    private static int millisToDays(long millis) {
        return (int) (millis / (1000 * 60 * 60 * 24));
    }

    private String formatAbsolute(Context context, Date date) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        int days = daysSince(date);
        String prefix = "";
        // Example: 800 days since the date gives the prefix 2 plus the years-ago string and only
        // the month and day; under 365 days shows the month, day and time.
        if (days >= 365) {
            format.applyPattern("MM-dd");
            prefix = (days / 365) + context.getString(R.string.years_ago) + " ";
        } else {
            format.applyPattern("MM-dd HH:mm");
        }
        return prefix + format.format(date);
    }

    public static long diffMillis(Date lhs, Date rhs) {
        return lhs.getTime() - rhs.getTime();
    }

    protected String formatElapsed(Context context, long elapsed) {
        String label;
        // Boundaries: under 60 s reads as just now, and up to exactly 60 min counts minutes, so 60
        // min reads as 60; beyond that it counts whole hours, so 150 min gives 2.
        if (elapsed < 1000 * 60) {
            label = context.getString(R.string.just_now);
        } else if (elapsed <= 1000 * 60 * 60) { // within hour
            int mins = (int) (elapsed / (1000 * 60));
            label = formatUnitAgo(mins, separator, context.getString(R.string.minutes_ago));
        } else { // hours
            int hours = (int) (elapsed / (1000 * 60 * 60));
            label = formatUnitAgo(hours, separator, context.getString(R.string.hours_ago));
        }

        return label;
    }

    @Override
    public String formatTimestamp(Context context, String datetime) {
        // On a null context, empty input or a parse failure, the string is returned as given,
        // which can be null.
        if (context != null && !TextUtils.isEmpty(datetime)) {
            try {
                Date date = DATE_FORMAT.parse(datetime);
                return formatRelative(context, date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return datetime;
    }

    public Date now() {
        Date now = new Date();
        DATE_FORMAT.format(now);
        return now;
    }

    protected long elapsedMillis(Date now, Date datetime) {
        return now.getTime() - datetime.getTime();
    }
}

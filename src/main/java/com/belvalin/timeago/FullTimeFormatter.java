/*
 * Parses UTC "yyyy-MM-dd HH:mm:ss" strings and renders localized relative ages from string
 * resources. Under 24 hours it gives just-now, minutes or hours; from 1 to 7 days it gives days;
 * otherwise it gives a month-day form, with a year count added past 365 days. formatTimestamp
 * first applies the app language, then formatDate picks the branch. The count-to-unit separator is
 * a protected field so NoSeparatorTimeFormatter can clear it. Unparseable input comes back
 * unchanged.
 */
package com.belvalin.timeago;

import android.text.TextUtils;

import com.belvalin.resources.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FullTimeFormatter extends RelativeTimeFormatter {

    private static volatile FullTimeFormatter instance;

    /**
     * One parser per instance, set to UTC by the constructor and shared by every caller of the
     * singleton, including through getDateFormat.
     */
    private final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    protected String separator = " ";

    /**
     * Package-private so the subclass can construct through it and keep the UTC setup.
     */
    FullTimeFormatter() {
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static FullTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (FullTimeFormatter.class) {
                if (instance == null) {
                    instance = new FullTimeFormatter();
                }
            }
        }

        return instance;
    }

    private String formatDays(int days) {
        return joinCountUnit(days, separator, getDayUnit());
    }

    private String formatDate(Date timestamp /*gmt*/) {
        Date now = getNow();
        // Whole 24-hour periods: 30 hours ago gives 1, which joinCountUnit makes singular. A
        // future timestamp more than a day ahead is negative and falls to formatOlderDate.
        int daysDiff = daysBetween(now, timestamp);
        if (daysDiff == 0) {
            long millis = elapsedMillis(now, timestamp);
            return formatElapsed(millis);
        } else if (daysDiff >= 1 && daysDiff <= 7)
            return formatDays(daysDiff);
        else {
            return formatOlderDate(timestamp);
        }
    }

    private String formatOlderDate(Date date) {
        // The default-locale formatter's pattern is replaced below, and it prints in the device
        // zone.
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        int daysSince = daysSince(date);
        String yearPart = "";
        // daysSince counts 365-day years by day of year. For example, 400 days gives "1" plus the
        // year unit plus a space, then "MM-dd".
        if (daysSince >= 365) {
            dateFormat.applyPattern("MM-dd");
            int years = daysSince / 365;
            yearPart = String.valueOf(years) + getYearUnit() + " ";
        } else
            dateFormat.applyPattern("MM-dd HH:mm");
        return yearPart + dateFormat.format(date);
    }

    @Override
    protected String formatElapsed(long millis) {
        if (millis < 60 * 1000)
            return getJustNowText();
        else if (millis <= 60 * 60 * 1000)
            return joinCountUnit(minutesFromMillis(millis), separator, getMinuteUnit());
        else
            return joinCountUnit(hoursBetween(millis, 0), separator, getHourUnit());
    }

    @Override
    public String formatTimestamp(String GMTTime) {
        applyLocale();

        if (TextUtils.isEmpty(GMTTime)) {
            // Null or empty input is returned as it is.
            return GMTTime;
        } else {
            try {
                Date dateGmt = utcFormat.parse(GMTTime);
                return formatDate(dateGmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return GMTTime;
        }
    }

    @Override
    public DateFormat getDateFormat() {
        return utcFormat;
    }

    @Override
    protected String getMinuteUnit() {
        // Resource text; joinCountUnit removes every "s" from it when the count is 1 or less.
        return getContext().getString(R.string.minutes_ago);
    }

    @Override
    protected String getHourUnit() {
        return getContext().getString(R.string.hours_ago);
    }

    @Override
    protected String getDayUnit() {
        return getContext().getString(R.string.days_ago);
    }

    @Override
    protected String getYearUnit() {
        return getContext().getString(R.string.years_ago);
    }
}

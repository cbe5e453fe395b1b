/*
 * Base class for the relative-time formatters. Subclasses supply the parser and unit strings and
 * override formatElapsed and formatTimestamp, whose defaults return null and the input. The base
 * adds millisecond and day arithmetic, singular forms by dropping "s", a context that falls back
 * to the SDK context, and locale application. todayLabel builds the current date with a raised,
 * shrunk ordinal suffix.
 */
package com.belvalin.timeago;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.brivotec.utils.LocaleUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.host.LanguageManager;
import com.belvalin.resources.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class RelativeTimeFormatter {

    /**
     * Null until setContext runs or getContext fills it in.
     */
    private Context context;

    protected String formatElapsed(long millis) {
        return null;
    }

    public String formatTimestamp(String timeStamp) {
        return timeStamp;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Always parses with the device-zone DateUtils pattern, whatever the subclass format is. Empty
     * or unparseable input gives 0, and a future time gives a negative value.
     */
    public long getElapsedMillis(String gmtTimeStr) {
        if (!TextUtils.isEmpty(gmtTimeStr)) {
            try {
                Date dateGmt = DateUtils.getDateTimeFormat().parse(gmtTimeStr);
                return System.currentTimeMillis() - dateGmt.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String formatEpoch(long epochSeconds) {
        // Seconds become milliseconds and are printed in the device zone. The subclass
        // formatTimestamp then parses the text with its own format and zone.
        return formatTimestamp(DateUtils.getDateTimeFormat().format(new Date(epochSeconds * 1000L)));
    }

    public abstract DateFormat getDateFormat();

    protected abstract String getMinuteUnit();

    protected abstract String getHourUnit();

    protected abstract String getDayUnit();

    protected abstract String getYearUnit();

    public Date getNow() {
        Date now = new Date();
        DateUtils.getDateTimeFormat().format(now);

        return now;
    }

    protected String getJustNowText() {
        return getContext().getString(R.string.just_now);
    }

    /**
     * joinCountUnit(1, " ", "minutes ago") gives "1 minute ago". A count of 0 or a negative count
     * is also made singular, and every "s" in the unit is removed.
     */
    static String joinCountUnit(int amount, String joiningText, String unit) {
        if (amount > 1)
            return amount + joiningText + unit;
        else
            return amount + joiningText + unit.replace("s", "");
    }

    protected long elapsedMillis(Date reference, Date date) {
        return reference.getTime() - date.getTime();
    }

    public static long millisBetween(Date from, Date to) {
        return from.getTime() - to.getTime();
    }

    /**
     * Whole 24-hour periods, not calendar days as in DateUtils.daysBetween. 86,400,000 fits in an
     * int.
     */
    public static int daysBetween(Date reference, Date date) {
        return toDays(millisBetween(reference, date));
    }

    private static int toDays(long millis) {
        return (int) (millis / (1000 * 60 * 60 * 24));
    }

    public static int hoursBetween(long firstMillis, long secondMillis) {
        return toHours(firstMillis - secondMillis);
    }

    private static int toHours(long millis) {
        return (int) (millis / (1000 * 60 * 60));
    }

    public static int minutesFromMillis(long millis) {
        return (int) (millis / (1000 * 60));
    }

    /**
     * Uses day of year and 365-day years, ignoring leap days. Day 10 against day 360 of the
     * previous year gives 10 - 360 + 365 = 15.
     */
    public static int daysSince(Date timestamp) {
        Calendar calendar = Calendar.getInstance();
        int days = calendar.get(Calendar.DAY_OF_YEAR),
                years = calendar.get(Calendar.YEAR);
        calendar.setTime(timestamp);
        int days2 = calendar.get(Calendar.DAY_OF_YEAR),
                years2 = calendar.get(Calendar.YEAR);

        return days - days2 + (years - years2) * 365;
    }

    public Context getContext() {
        // Lazily falls back to the SDK context, so unit lookups work without setContext.
        if (context == null) {
            context = BelvaLinSdk.getContext();
        }
        return context;
    }

    protected void applyLocale() {
        // Looks up the language on each call and applies it before the resource strings are read.
        String localeCode = LanguageManager.getInstance().getLanguage(getContext());
        LocaleUtils.applyLanguage(getContext(), localeCode);
    }

    public static SpannableString todayLabel() {
        Date now = new Date();
        // %td gives a two-digit, zero-padded day, such as "01" or "21".
        String day = String.format("%td", now);
        String suffix = "th";
        // "11", "12" and "13" keep "th", while "01", "21" and "31" get "st".
        if (day.endsWith("1") && !"11".equals(day))
            suffix = "st";
        else if (day.endsWith("2") && !"12".equals(day))
            suffix = "nd";
        else if (day.endsWith("3") && !"13".equals(day))
            suffix = "rd";
        String dateArgument = String.format("%tA", now) + ", " + day + suffix + " " + String.format("%tB", now) + " " + String.format("%tY", now);
        // Skips the comma, the space and the two-digit day. In "Monday, 03rd", ", " sits at 6, so
        // the suffix starts at 10.
        int suffixPos = dateArgument.indexOf(", ") + 4;
        SpannableString spannableString = new SpannableString(dateArgument);
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        spannableString.setSpan(superscriptSpan, suffixPos, suffixPos + suffix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Draws the superscript suffix at 60% of the text size.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
        spannableString.setSpan(relativeSizeSpan, suffixPos, suffixPos + suffix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}

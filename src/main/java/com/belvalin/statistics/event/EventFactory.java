/*
 * Builds the app-level analytics events, such as session duration, settings changes, push
 * activity, landscape switches and first open, as fresh Event objects. Their payloads usually hold
 * the session id, a date string and a seconds timestamp. Share events are forwarded to
 * NewsEventFactory. Helpers also stash values in a NewsItem's extras bundle, which
 * NewsEventFactory.readEvent reads later.
 */
package com.belvalin.statistics.event;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.timeago.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 事件对象的工厂类
 */
public class EventFactory {

    /**
     * 获得当前秒数
     *
     * @return second
     */
    public static long currentSeconds() {
        // Integer division truncates, so 12,999 ms gives 12 seconds.
        long time = System.currentTimeMillis();
        return time / 1000;
    }

    /**
     * duration event
     *
     * @param duration duration
     * @return object
     */
    public static Event durationEvent(long duration) {
        Event event = new Event("duration");
        // The session id is duplicated into the payload so the stored JSON carries it alongside
        // the session_id column.
        event.putString("session_id", event.session);
        // the max value of duration is 4 hours
        long maxDuration = 4 * 60 * 60;
        // The cap is 14,400 seconds, so 20,000 is reported as 14,400; negative values pass
        // unchanged through Math.min.
        event.putObject("duration", Math.min(duration, maxDuration));
        event.putString("date", getDateString());
        return event;
    }

    /**
     * font size
     *
     * @param fontSize string
     * @return event
     */
    public static Event fontSizeEvent(String fontSize) {
        Event event = new Event("font_size");
        event.putString("session_id", event.session);
        event.putString("type", "font_size");
        event.putString("size", fontSize);
        event.putObject("ts", currentSeconds());
        return event;
    }

    public static Event pushEvent(String pushSdk, String pushId) {
        Event event = new Event("push");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("push_sdk", pushSdk);
        event.putString("push_id", pushId);
        event.putObject("ts", currentSeconds());
        return event;
    }

    /**
     * @param newsId    newsId
     * @param shareArea share area
     * @param platform  share platform
     * @return event
     */
    public static Event shareEvent(String newsId, String shareArea, String platform) {
        // Delegates to NewsEventFactory, whose share payload has no session_id or date.
        return NewsEventFactory.shareEvent(newsId, shareArea, platform);
    }

    public static Event pushClickEvent(String pushId, String pushType, String pushSdk,
                                       String aid) {
        Event event = new Event("push_click");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("push_id", pushId);
        event.putString("push_type", pushType);
        event.putString("push_sdk", pushSdk);
        // aid is only added when present, so push clicks without an article carry no aid key.
        if (!TextUtils.isEmpty(aid)) {
            event.putString("aid", aid);
        }
        event.putObject("ts", currentSeconds());
        return event;
    }

    public static Event landscapeEvent(String newsId, String newsSource, String category,
                                       String newsCategory, String refreshId, boolean isBtnLand) {
        Event event = new Event("landscape");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("aid", newsId);
        event.putString("source", newsSource);
        event.putString("refresh_id", refreshId);
        event.putString("article_type", newsCategory);
        event.putString("category", category);
        // Uses milliseconds under ts_ms, unlike the seconds-based ts in the other builders here.
        event.putObject("ts_ms", System.currentTimeMillis());
        // Records whether landscape came from the button or, otherwise, from the player.
        event.putString("land_from", isBtnLand ? "button" : "player");
        return event;
    }

    public static Event noPicModeEvent(boolean isNoPic) {
        Event event = new Event("no_pic_mode");
        event.putString("session_id", event.session);
        event.putObject("no_pic", isNoPic);
        event.putObject("ts", currentSeconds());
        return event;
    }

    public static void putStringArray(NewsItem item, String key, ArrayList<String> value) {
        // A null item, missing extras or empty key makes this a no-op, so callers must make sure
        // extras exist first.
        if (item == null || item.extras == null || TextUtils.isEmpty(key)) {
            return;
        }

        item.extras.putStringArrayList(key, value);
    }

    public static void putBoolean(NewsItem item, String key, boolean value) {
        // Same guards as putStringArray; readEvent reads boolean flags like is_comment, is_report
        // and click_ad from these extras.
        if (item == null || item.extras == null || TextUtils.isEmpty(key)) {
            return;
        }

        item.extras.putBoolean(key, value);
    }

    /**
     * Carries only session and date, with no timestamp.
     */
    public static Event firstOpenEvent() {
        Event event = new Event("first_open");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        return event;
    }

    public static Event pushShowTypeEvent(String pushId, String pushShowType) {
        Event event = new Event("push_show_type");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("push_show_type", pushShowType);
        event.putString("push_id", pushId);
        event.putObject("ts", currentSeconds());
        return event;
    }

    private static String getDateString() {
        String todayDate = DateUtils.getDateFormat().format(new Date());
        // Falls back to "unknown" when formatting yields a null or empty string or one without a
        // dash, so the date key is never empty.
        return TextUtils.isEmpty(todayDate) || !todayDate.contains("-")
                ? "unknown"
                : todayDate;
    }

    public static Event pushQrEvent(String newsId, String action) {
        Event event = new Event("push_qr");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("push_qr_action", action);
        event.putString("news_id", newsId);
        event.putObject("ts", currentSeconds());
        return event;
    }

    public static Event newsLockScreenEvent(String newsId, String newsAction) {
        Event event = new Event("news_lock_screen");
        event.putString("session_id", event.session);
        event.putString("date", getDateString());
        event.putString("scr_news_action", newsAction);
        event.putString("news_id", newsId);
        event.putObject("ts", currentSeconds());
        return event;
    }
}

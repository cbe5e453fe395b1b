package com.belvalin.statistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.log.LogSendCallback;
import com.belvalin.log.LogSender;
import com.belvalin.statistics.db.EventLogTable;
import com.belvalin.statistics.event.Event;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Named events go to Flurry, the way the rest of the app logs its events. The app's own
 * statistic events (statistics.event.Event) are collected through getInstance() and written to
 * the "logs" table when flushed, from where they are sent to the log host.
 */
public final class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    /**
     * Collected events are written once this many are waiting.
     */
    private static final int FLUSH_SIZE = 20;

    private final List<Event> pending = new ArrayList<>();
    private final Executor writer = Executors.newSingleThreadExecutor();
    private EventLogTable eventTable;
    private LogSender sender;
    /**
     * Events of the table on their way to the log host (session and serial number).
     */
    private final Set<String> sending = new HashSet<>();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------
    // Flurry events

    public static void logEvent(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        FlurryAgent.logEvent(name);
    }

    /**
     * Bundle values are sent as their string form. A null bundle sends the name alone.
     */
    public static void logEvent(String name, Bundle params) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (params == null) {
            FlurryAgent.logEvent(name);
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            map.put(key, String.valueOf(value));
        }
        FlurryAgent.logEvent(name, map);
    }

    public static void logEvent(String name, Map<String, String> params) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (params == null) {
            FlurryAgent.logEvent(name);
        } else {
            FlurryAgent.logEvent(name, params);
        }
    }

    public static void logEvent(Context context, String name) {
        logEvent(name);
    }

    /**
     * One value under the key "value".
     */
    public static void logEvent(String name, String value) {
        logEvent(name, params("value", value));
    }

    /**
     * Where a news item was shared, the platform and the item's content type.
     */
    public static void logEvent(String where, String platform, String contentType) {
        logShare(where, platform, contentType);
    }

    /**
     * An action on a news item (for example "favorite" or its source), with the item's type.
     */
    public static void logEvent(NewsItem newsItem, String action) {
        if (newsItem == null) {
            return;
        }
        logEvent("news_action", params("action", action, "content_type", newsItem.contentType));
    }

    public static void track(String name, Map<String, String> params) {
        logEvent(name, params);
    }

    public static void trackEvent(String name) {
        logEvent(name);
    }

    public static void trackEvent(String name, Bundle params) {
        logEvent(name, params);
    }

    public static void setUserProperty(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        FlurryAgent.addSessionProperty(key, value);
    }

    public static void setChannel(String channel) {
        setUserProperty("channel", channel);
    }

    public static void setUserLanguage(String language) {
        setUserProperty("lang", language);
    }

    public static void logClick(String what) {
        logEvent(what);
    }

    public static void trackClick(String page) {
        logEvent("click", params("page", page));
    }

    public static void trackItemClick(String page) {
        logEvent("click_item", params("page", page));
    }

    public static void logChooseCity(String city) {
        logEvent("choose_city", params("city", city));
    }

    public static void logCommentClick() {
        logEvent("click_to_comment");
    }

    public static void logMark() {
        logEvent("mark");
    }

    public static void logPullNewsShow() {
        logEvent("pull_news_show");
    }

    public static void logQuickView(String where) {
        logEvent("quick_view", params("where", where));
    }

    public static void logImageClick(String where, String contentType) {
        logEvent("click_image", params("where", where, "content_type", contentType));
    }

    public static void logShare(String where, String platform, String contentType) {
        logEvent("share", params("where", where, "platform", platform, "content_type", contentType));
    }

    public static void logShareClick(String where, String platform, String contentType) {
        logEvent("click_share", params("where", where, "platform", platform, "content_type", contentType));
    }

    public static void trackShare(Context context, String language) {
        logEvent("share_" + language);
    }

    public static void logMediaClick(String where) {
        logEvent("click_media", params("where", where));
    }

    public static void trackMediaClick(String where) {
        logMediaClick(where);
    }

    public static void trackSubscribeClick(String where) {
        logEvent("click_subscribe", params("where", where));
    }

    public static void logOpenMediaDetail(String from) {
        logEvent("open_media_detail", params("from", from));
    }

    public static void logFbAdClick(Context context, String language) {
        logEvent("click_fb_ad", params("lang", language));
    }

    public static void logPlayClick(Context context, String language) {
        logEvent("click_play", params("lang", language));
    }

    public static void logPageView(Context context, Object locale) {
        logEvent("page_view", params("page", context != null ? context.getClass().getSimpleName() : "",
                "lang", String.valueOf(locale)));
    }

    public static void reportNewsPage(Context context, String language, String channel) {
        logEvent("news_page", params("lang", language, "channel", channel));
    }

    public static void logGifLoading(String mode) {
        logEvent("gif_loading", params("mode", mode));
    }

    public static void logGifPlaying(String mode) {
        logEvent("gif_playing", params("mode", mode));
    }

    public static void reportVideoLoading(boolean loading) {
        logEvent("video_loading", params("value", String.valueOf(loading)));
    }

    public static void reportVideoPlaying(boolean playing) {
        logEvent("video_playing", params("value", String.valueOf(playing)));
    }

    public static void logWeatherShown() {
        logEvent("weather_show");
    }

    public static void logWeatherClicked() {
        logEvent("weather_click");
    }

    public static void recordPush() {
        logEvent("pull_push");
    }

    public static void trackQuickReadShow(String func, boolean update) {
        logEvent("quickread_show", params("func", func, "update", String.valueOf(update)));
    }

    public static void trackAppImpression(String packageName, String from) {
        logEvent("app_impression", params("package", packageName, "from", from));
    }

    public static void logItemEvent(String url, String from) {
        logEvent("app_item_show", params("url", url, "from", from));
    }

    public static void logDownloadRequest(String packageName, String from) {
        logEvent("apk_download_request", params("package", packageName, "from", from));
    }

    public static void logDownloadShown(String packageName, String from) {
        logEvent("apk_download_show", params("package", packageName, "from", from));
    }

    public static void trackUpdateFound(String version, String from) {
        logEvent("update_found", params("version", version, "from", from));
    }

    public static void logUpdateShow(String version, String from) {
        logEvent("update_show", params("version", version, "from", from));
    }

    public static void logUpdateAction(String version, String from) {
        logEvent("update_action", params("version", version, "from", from));
    }

    public static void logUpdateChoice(String version, boolean accepted) {
        logEvent("update_choice", params("version", version, "accept", String.valueOf(accepted)));
    }

    public static void trackLocationRequest() {
        logEvent("location_request");
    }

    public static void trackLocationReceived() {
        logEvent("location_received");
    }

    public static void trackLocatedCity(String city) {
        logEvent("located_city", params("city", city));
    }

    public static void trackIpLocation() {
        logEvent("ip_location");
    }

    public static void trackIpCity(String city) {
        logEvent("ip_city", params("city", city));
    }

    /**
     * Pairs of key and value; a null value is sent as "".
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] != null ? keyValues[i + 1] : "");
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------
    // statistic events, kept in the "logs" table

    /**
     * Queues the event; the queue is written once FLUSH_SIZE events wait, or on flush.
     */
    public void track(Event event) {
        if (event == null) {
            return;
        }
        boolean full;
        synchronized (pending) {
            pending.add(event);
            full = pending.size() >= FLUSH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    public void report(Event event) {
        track(event);
    }

    public void log(Event event) {
        track(event);
    }

    public void post(Event event) {
        track(event);
    }

    public void send(Event event) {
        track(event);
    }

    public void sendEvent(Event event) {
        track(event);
    }

    public void logEvent(Event event) {
        track(event);
    }

    public void trackEvent(Event event) {
        track(event);
    }

    public void trackShareEvent(Event event) {
        track(event);
    }

    /**
     * Queues the event and writes the queue at once.
     */
    public void trackNow(Event event) {
        track(event);
        flush();
    }

    /**
     * Writes every queued event to the "logs" table on a background thread, then sends the
     * table's waiting events.
     */
    public void flush() {
        final List<Event> events;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(pending);
            pending.clear();
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                EventLogTable table = getEventTable();
                for (Event event : events) {
                    table.saveEvent(event);
                }
                sendStored();
            }
        });
    }

    /**
     * Sends the events waiting in the "logs" table with LogSender; the events of every batch the
     * log host takes leave the table. Events already on their way are not sent twice.
     */
    private void sendStored() {
        final EventLogTable table = getEventTable();
        List<Event> waiting = new ArrayList<>();
        synchronized (sending) {
            for (Object row : table.queryAll()) {
                Event event = (Event) row;
                if (sending.add(event.session + "/" + event.serialNum)) {
                    waiting.add(event);
                }
            }
        }
        if (waiting.isEmpty()) {
            return;
        }
        if (sender == null) {
            sender = new LogSender(BelvaLinSdk.getContext());
        }
        sender.sendAll(waiting, new LogSendCallback() {
            @Override
            public void onSent(final List<Event> sent) {
                writer.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Event event : sent) {
                            table.deleteEvent(event);
                            synchronized (sending) {
                                sending.remove(event.session + "/" + event.serialNum);
                            }
                        }
                    }
                });
            }
        });
    }

    public void report() {
        flush();
    }

    public void commit() {
        flush();
    }

    public void flushEvents() {
        flush();
    }

    public void onPause() {
        flush();
    }

    public void onFavoritesRefreshed() {
        logEvent("favorites_refresh");
    }

    public void trackLanguageDialog() {
        logEvent("show_language_dialog");
    }

    private synchronized EventLogTable getEventTable() {
        if (eventTable == null) {
            eventTable = new EventLogTable();
        }
        return eventTable;
    }
}

/*
 * Reports each news impression once. Callers enqueue shown items, and a background thread started
 * at class load takes them from a blocking queue. dispatch filters them, deduplicates against an
 * in-memory list, tracks an event, saves the item to the render key table and records banner
 * stats. If the thread is not running, dispatch runs on the caller's thread instead.
 * refreshCategory seeds the list from stored rows so earlier items are not reported again.
 */
package com.belvalin.statistics.impression;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsItemTypes;
import com.belvalin.share.NewsTagUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.EventDbHelper;
import com.belvalin.statistics.banner.BannerStats;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.statistics.render.RenderItem;
import com.belvalin.timeago.DateUtils;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ImpressionDispatcher extends Thread {

    private static final ImpressionDispatcher instance;
    static {
        instance = new ImpressionDispatcher();
        instance.start();
    }

    private BlockingQueue<RenderItem> pending;
    private volatile boolean stopped;
    private EventDbHelper store;
    /**
     * Already-reported items; the list only grows until clear empties it, and membership uses
     * RenderItem.equals.
     */
    private List<RenderItem> impressions;

    private ImpressionDispatcher() {
        pending = new LinkedBlockingQueue<>();
        stopped = false;
        store = new EventDbHelper();
        impressions = new LinkedList<>();

        setName("ImpressionDispatcher");
    }

    public static ImpressionDispatcher getInstance() {
        return instance;
    }

    private void enqueue(NewsItem item, int pos, boolean restored) {
        // Items without a url are dropped before any RenderItem is created.
        if (item == null || TextUtils.isEmpty(item.url)) return;

        RenderItem renderItem = RenderItem.create(item, pos, restored);
        if (isAlive() && !stopped && !isInterrupted()) {
            pending.offer(renderItem);
            return;
        }

        // otherwise process impression in calling thread
        dispatch(renderItem);
    }

    /**
     * Synchronized because it runs on both the worker and caller threads and mutates impressions.
     * The item is added to the list before the event is built, so a later duplicate is ignored
     * even if tracking throws.
     */
    private synchronized void dispatch(RenderItem renderItem) {
        NewsItem item = renderItem.newsItem;

        // do nothing on invalid or media items.
        if (shouldSkip(item)) return;

        // skip news over five days
        if (DateUtils.isOlderThanFiveDays(DateUtils.getNow(), item.sourceLabel)) {
            return;
        }
        
        if (impressions.contains(renderItem)) return;
        impressions.add(renderItem);

        Event event = buildEvent(renderItem);
        Analytics.getInstance().track(event);
        getStore().saveRenderItem(renderItem);
        BannerStats.record(item);
    }

    private static boolean shouldSkip(NewsItem item) {
        return item == null ||
                TextUtils.isEmpty(item.url) ||
                TextUtils.isEmpty(item.contentType) ||
                NewsItemTypes.isMediaType(item);
    }

    private Event buildEvent(RenderItem renderItem) {
        NewsItem item = renderItem.newsItem;

        Event e = new Event(renderItem.getRenderType());
        e.putString("aid", item.url);
        e.putString("refresh_id", item.videoTitle);
        try {
            // If URL encoding throws, ext_params is left out and the rest of the event is still
            // built.
            e.putString("ext_params", URLEncoder.encode(item.articleUrl, "utf-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String source = NewsTagUtils.resolveFromType(item, item.getNewsSource());
        // Restored items omit category, list position and article type.
        if (!renderItem.restored) {
            String category = NewsEventFactory.getCategory(item, source);
            e.putString("category", category);
            e.putObject("list_pos", renderItem.position);
            e.putString("article_type", item.contentType);
        }

        e.putObject("preload", item.hasDuration() ? 1 : 0);
        e.putObject("ts_ms", System.currentTimeMillis());
        e.putString("source", source);

        String tag = NewsEventFactory.buildTag(item);
        // Unlike fillCommon, the tag is written even when empty.
        e.putString("tag", tag);

        return e;
    }

    private EventDbHelper getStore() {
        if (store == null) {
            store = new EventDbHelper();
        }

        return store;
    }

    public final void enqueue(NewsItem newsInfo, int pos) {
        enqueue(newsInfo, pos, false);
    }

    /**
     * Reports that the item was shown at pos; each item is reported once.
     */
    public final void recordImpression(NewsItem newsInfo, int pos) {
        // Same as enqueue(newsInfo, pos); both report non-restored impressions.
        enqueue(newsInfo, pos, false);
    }
    
    public void refreshCategory(String categoryName) {
        // Loads stored impressions whose category column, which holds NewsItem.source, matches
        // categoryName.
        List<RenderItem> categorysImpressions = getStore().getRenderKeyTable().queryList("category=?", new String[] {categoryName});
        for (RenderItem ri : categorysImpressions) {
            // Rows older than five days by sourceLabel are deleted from the table by nid.
            if (DateUtils.isOlderThanFiveDays(DateUtils.getNow(), ri.newsItem.sourceLabel)) {
                Log.e("", "@@@ impression over 5 days , news id = " + ri.newsItem.url);
                // delete from db
                getStore().getRenderKeyTable().delete("nid=?", new String[] {ri.newsItem.url});
            }
        }
        // removeAll before addAll keeps one copy of each loaded item, so dispatch skips them as
        // already reported.
        synchronized (this) {
            // avoid duplicates
            impressions.removeAll(categorysImpressions);
            impressions.addAll(categorysImpressions);
        }
    }
    
    public synchronized void clear() {
        impressions.clear();
    }

    @Deprecated
    public final void recordLegacy(NewsItem newsInfo, int position) {
    }

    @Override
    public final void run() {
        Process.setThreadPriority(5);
        while (true) {
            RenderItem item;
            // take blocks until an item arrives. Any throwable, including interruption, ends the
            // loop only if stopped is set; otherwise waiting resumes.
            try {
                do {
                    item = pending.take();
                } while (item == null);
            } catch (Throwable ignored) {
                if (stopped) return;
                continue;
            }
            // dispatch runs outside the try, so an exception from it ends the worker thread. Later
            // enqueue calls then fall back to the caller thread because isAlive is false.
            dispatch(item);
        }
    }

}

/*
 * Parses news JSON off the main thread with BackgroundTask and hands the result to a callback.
 * doInBackground does the parsing and any extra work, and onResult passes the value on with a null
 * ApiResult. Channel feeds go through parseFeed, are tagged with the channel name, and post a
 * NoSubscriptionEvent when the subscribe channel reports zero subscriptions. Both list loaders
 * then preload images for the parsed items into the SDK image cache. The parsers are static
 * instances shared by every task.
 */
package com.belvalin.p.news;

import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.news.parse.NewsListParser2;
import com.belvalin.event.NoSubscriptionEvent;
import com.belvalin.support.image.ImagePreloader;
import com.belvalin.asynctask.BackgroundTask;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class NewsLoader {


    public static NewsItemParser itemParser = new NewsItemParser();
    private static NewsListParser2 parser = new NewsListParser2();


    private NewsLoader() {
    }

    public static void loadChannelNews(final String channel, final JSONObject data, final boolean fromCache, final ListCallback callback) {
        new BackgroundTask<List<NewsItem>>() {
            @Override
            protected List<NewsItem> doInBackground() {
                // The subscription check runs on the raw data before parsing, so the event is
                // posted even if the feed holds no items.
                notifySubscribe(channel, data);
                List<NewsItem> result = parser.parseFeed(data, fromCache,false);
                // Items are tagged before image preload, so every item already carries its channel
                // when it is returned.
                result = tagChannel(channel, result);
                ImagePreloader.preload(result, BelvaLinSdk.getImageCache(), 3);
                return result;
            }

            @Override
            protected void onResult(List<NewsItem> result) {
                // The list loaders need a non-null callback; only loadNewsItem checks for null.
                callback.onResult(null, result);
            }
        }.execute();
    }

    public static void loadNewsList(final JSONObject data, final ListCallback callback) {
        new BackgroundTask<List<NewsItem>>() {
            @Override
            protected List<NewsItem> doInBackground() {
                List<NewsItem> result = parser.parse(data);
                ImagePreloader.preload(result, BelvaLinSdk.getImageCache(), 3);
                return result;
            }

            @Override
            protected void onResult(List<NewsItem> result) {
                callback.onResult(null, result);
            }
        }.execute();
    }

    public static void loadNewsItem(final JSONObject data, final ResponseCallback<NewsItem> callback) {
        new BackgroundTask<NewsItem>(){

            @Override
            protected NewsItem doInBackground() {
                return itemParser.parse(data);
            }

            @Override
            protected void onResult(NewsItem newsItem) {
                if (callback != null) {
                    callback.onResult(null, newsItem);
                }
            }
        }.execute();
    }

    /**
     * Mutates the items in place and returns the same list; syncState runs after source is set so
     * each item is updated with the new value.
     */
    private static List<NewsItem> tagChannel(String channel, List<NewsItem> newsList) {
        for (NewsItem item : newsList) {
            item.source = channel;
            item.syncState();
        }
        return newsList;
    }

    // Posts an event when the subscribe channel reports no subscriptions
    private static void notifySubscribe(String channel, JSONObject data) {
        // Example: channel "Subscribe" with {"subscribe_count":0} posts the event. Data without
        // the key posts nothing, even though optInt would return 0, because has() is checked
        // first.
        if (!TextUtils.isEmpty(channel) &&
                "subscribe".equalsIgnoreCase(channel) &&
                null != data &&
                data.has("subscribe_count") &&
                data.optInt("subscribe_count") == 0) {
            EventBus.getDefault().post(new NoSubscriptionEvent());
        }
    }

}

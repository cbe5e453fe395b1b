/*
 * Talks to the favorites endpoint under the v4 API host to list, add and remove the current user's
 * saved articles. Listing goes through fetchFavorites, which parses the returned array into
 * articles. Adding turns a NewsReadRecord into a JSON body with recordToJson and posts it, with
 * channel, source and the record's from_source/from_category extras folded into the URL by
 * buildUrl. Removing sends a DELETE with the article id and type as parameters. Each response
 * reaches the caller's callback with a null first argument, and the callback is also handed to the
 * request helper alongside each listener.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ListCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.news.parse.NewsListParser2;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteApi extends BaseApi {
    NewsListParser2 newsParser = new NewsListParser2();
    DataCache responseParser = DataCache.getInstance();

    private String favoritesUrl() {
        return ApiHosts.apiV4Url + "users/mine/favorites/";
    }

    /**
     * Builds the favorite event body. newsId fills both article_id and news_id, event_type is
     * always COLLECT, and time is the current epoch milliseconds. A JSONException is only printed,
     * so a partly filled object can still be returned and posted.
     */
    public static JSONObject recordToJson(NewsReadRecord record) {
        JSONObject object = new JSONObject();
        try {
            object.put("article_type", record.category);
            object.put("article_id", record.newsId);
            object.put("event_type", "COLLECT");
            object.put("news_id", record.newsId);
            object.put("rank", record.readPosition);
            object.put("duration", record.readSpeed);
            object.put("page_pos", record.readRatio);
            object.put("time", new Timestamp(System.currentTimeMillis()).getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Shared GET for both list variants: a null map from listFavorites adds no filter, while
     * listFavoritesByTag passes read_tag. With a null callback the request is still sent, but the
     * array is never parsed.
     */
    private void fetchFavorites(Map<String, String> map, final ListCallback callback) {
        sendArrayParamsRequest(Method.GET,
                favoritesUrl(),
                map,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        if (callback != null) {
                            callback.onResult(null, newsParser.parseArticles(response));
                        }
                    }
                },
                callback);

    }

    public void listFavorites(final ListCallback callback) {
        fetchFavorites(null, callback);
    }

    public void listFavoritesByTag(String tag, final ListCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("read_tag", tag);
        fetchFavorites(map, callback);
    }

    public void addFavorite(final String tag, final NewsReadRecord record, final BooleanCallback callback) {
        // An empty or null newsId ends the call before any request is built, and the callback is
        // never invoked.
        if (TextUtils.isEmpty(record.newsId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // These two extras end up in the URL through buildUrl, not in the JSON body.
        map.put("from_source", record.extras.getString("from_source"));
        map.put("from_category", record.extras.getString("from_category"));
        JSONObject object = recordToJson(record);
        postFavoriteRecord(record.channel, record.source, object, map, callback);
    }

    public void postFavoriteRecord(String channel,
                                   String source,
                                   JSONObject object,
                                   Map<String, String> map,
                                   final BooleanCallback callback) {
        String url = favoritesUrl();
        url = buildUrl(url, channel, source, map);
        sendJsonBodyRequest(Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                if (callback != null) {
                    callback.onResult(null, responseParser.parseResult(obj));
                }
            }
        }, callback);

    }

    /**
     * The article id and type travel as DELETE parameters, while channel, source and the extras
     * map are merged into the URL by buildUrl.
     */
    public void deleteFavorite(String newsId, String channel, String source, String category, Map<String, String> extras, final BooleanCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("article_id", newsId);
        map.put("article_type", category);
        String url = favoritesUrl();
        url = buildUrl(url, channel, source, extras);
        sendParamsRequest(Method.DELETE, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                if (callback != null) {
                    callback.onResult(null, responseParser.parseResult(obj));
                }
            }
        }, callback);
    }

    public void removeFavorite(String newsId, final NewsReadRecord record, final BooleanCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("from_source", record.extras.getString("from_source"));
        map.put("from_category", record.extras.getString("from_category"));
        // The id to delete comes from the newsId argument, not record.newsId; only channel,
        // source, category and the two extras are read from the record.
        deleteFavorite(newsId, record.channel, record.source, record.category, map, callback);
    }

}

/*
 * Manages media subscriptions and browsing: listing subscribed, recommended, tagged and searched
 * medias, fetching one media's articles, and subscribing or unsubscribing. Read calls build Volley
 * GET requests, several of them with a count of 20, and hand the parsed lists to the callback.
 * Every write call goes through postWithParams, which posts a JSON body, attaches optional article
 * parameters from buildArticleParams and reports parseResult's boolean. Paging of subscribed
 * medias relies on the per-instance hasNext flag, so the same MediaApi instance has to be used
 * across pages.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivotec.utils.JsonBuilder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.parser.NewsMediaParser;
import com.belvalin.news.parse.NewsListParser2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaApi extends BaseApi {

    /**
     * Mirrors the last pagination.has_next seen by fetchSubscribedMedias. It starts as true, so
     * the first page requests always go out.
     */
    private boolean hasNext = true;

    private static NewsMediaParser mediaParser = new NewsMediaParser();
    private static NewsListParser2 articleParser = new NewsListParser2();

    /**
     * Turns the news item the action came from into request parameters: its url becomes article_id
     * and its videoTitle becomes article_refresh_id. A null item gives null, which postWithParams
     * treats as no parameters.
     */
    private static Map<String, String> buildArticleParams(NewsItem newsItem) {
        if (newsItem != null) {
            Map<String, String> params = new HashMap<>();
            params.put("article_id", newsItem.url);
            params.put("article_refresh_id", newsItem.videoTitle);
            return params;
        } else {
            return null;
        }
    }

    private void postWithParams(final String url, JSONObject body, Map<String, String> params, final BooleanCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(Method.POST,
                url,
                body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                if (callback != null) {
                    callback.onResult(null, DataCache.getInstance().parseResult(obj));
                }
            }
        }, new ApiErrorListener<>(callback, url));
        // An AuthFailureError from getParams is only printed. The request is still queued, just
        // without the extra parameters.
        try {
            if (params != null) {
                request.getParams().putAll(params);
            }
        } catch (AuthFailureError ex) {
            ex.printStackTrace();
        }
        addRequest(request);
    }

    public void fetchSubscribedMedias(int page, final ResponseCallback<List<NewsMedia>> callback) {

        // For example, if page 1 comes back with has_next false, a later call for page 2 returns
        // an empty list at once without any request. Page 1 always goes to the network and so
        // refreshes the flag.
        if (page > 1 && !hasNext) {
            if (callback != null) {
                callback.onResult(null, Collections.<NewsMedia>emptyList());
            }
            return;
        }

        String url = ApiHosts.apiV3Url + "medias/subscribed/";

        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject object) {
                        if (callback != null) {
                            // A response without pagination leaves hasNext as it was. A response
                            // with pagination but no has_next sets it to false, because optBoolean
                            // defaults to false.
                            JSONObject pageInfo = object.optJSONObject("pagination");
                            if (pageInfo != null) {
                                hasNext = pageInfo.optBoolean("has_next");
                            }
                            JSONArray array = object.optJSONArray("data");
                            callback.onResult(null, mediaParser.parse(array));
                        }
                    }
                },
                new ApiErrorListener<>(callback, url));
        request.addParam("count", String.valueOf(20));
        request.addParam("page", String.valueOf(page));
        addRequest(request);
    }

    public void fetchRecommendedMedias(final ResponseCallback<List<NewsMedia>> callback) {
        String url = ApiHosts.apiV3Url + "medias/recommend/";

        sendObjectRequest(Method.GET,
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // This endpoint wraps the list in a medias array inside an object,
                            // unlike fetchMediasByTag, which gets a bare array.
                            callback.onResult(null, new NewsMediaParser().parse(response.optJSONArray("medias")));
                        }
                    }
                },
                callback);
    }

    public void cancelRequest(String tag) {
        // Passing the same query string that searchMedias used targets that request, because the
        // request is tagged with it.
        cancelRequests((Object) tag);
    }

    public void subscribeMedia(String mediaId, final NewsItem newsItem, BooleanCallback callback) {
        // A single id is wrapped in a list, so subscribing to one media uses the same path as
        // subscribing to many.
        List<String> ids = Arrays.asList(mediaId);
        Map<String, String> params = buildArticleParams(newsItem);
        subscribeMedias(ids, params, callback);
    }

    public void fetchMediasByTag(String tag, final ResponseCallback<List<NewsMedia>> callback) {
        String url = ApiHosts.apiV2Url + "medias/";

        JsonArrayRequest request = new JsonArrayRequest(url,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        if (callback != null) {
                            callback.onResult(null, mediaParser.parse(jsonArray));
                        }
                    }
                },
                new ApiErrorListener<>(callback, url));
        request.addParam("count", String.valueOf(20));
        // read_tag is sent only for a non-empty tag, so a call without a tag lists medias without
        // that filter.
        if (!TextUtils.isEmpty(tag)) {
            request.addParam("read_tag", tag);
        }

        addRequest(request);
    }

    public void fetchMediaArticles(String mediaId, String tag, final ResponseCallback<List<NewsItem>> callback) {
        // mediaId is placed into the path as given.
        String url = ApiHosts.apiV4Url + "medias/" + mediaId + "/articles/";

        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        if (callback != null) {
                            callback.onResult(null, articleParser.parse(obj));
                        }
                    }
                },
                new ApiErrorListener<>(callback, url));
        request.addParam("count", String.valueOf(20));
        if (!TextUtils.isEmpty(tag)) {
            request.addParam("read_tag", tag);
        }

        addRequest(request);
    }

    public void subscribeMedias(List<String> ids, Map<String, String> params, BooleanCallback callback) {
        JSONArray array = new JSONArray();
        // Ids are sent in list order as the media_ids array.
        for (String id : ids) {
            array.put(id);
        }
        JsonBuilder body = JsonBuilder.create().put("media_ids", array);

        String url = ApiHosts.apiV2Url + "medias/subscribing/";
        postWithParams(url, body.build(), params, callback);
    }

    public void unsubscribeMedia(String mediaId, NewsItem newsItem, BooleanCallback callback) {
        // Unlike subscribing, a single id is sent under the singular media_id key.
        JsonBuilder body = JsonBuilder.create().put("media_id", mediaId);

        Map<String, String> params = buildArticleParams(newsItem);
        String url = ApiHosts.apiV2Url + "medias/unsubscribing/";
        postWithParams(url, body.build(), params, callback);
    }

    public void searchMedias(String query, final ResponseCallback<List<NewsMedia>> callback) {
        String url = ApiHosts.apiV2Url+ "medias/search/?name=" + query;

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray array) {
                        if (callback != null) {
                            callback.onResult(null, mediaParser.parse(array));
                        }
                    }
                },
                new ApiErrorListener<>(callback, url));
        // Tagging the request with the query string lets cancelRequest(query) cancel this search
        // later.
        request.setTag(query);
        addRequest(request);
    }
}

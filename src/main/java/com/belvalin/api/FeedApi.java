/*
 * Loads category feed pages, single articles, topics and thesaurus results through Volley and
 * reports feed timings. Each feed page goes through loadFeed, which wraps the caller's
 * ListCallback so that after each result it records load time, saves the refresh in CateRefreshDao
 * and fires a refresh or load_more success/failed event. buildCategoryUrl picks the feed URL from
 * the videoMode and localEnabled flags, so those setters must be called before loading. Article
 * requests add a "mode" parameter of "offline" or "reonline", and parsing is handed to NewsLoader,
 * NewsItemParser or DataCache.
 */
package com.belvalin.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.BundleEventCallback;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.host.LanguageManager;
import com.belvalin.net3.VolleyClient;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.p.news.NewsLoader;
import com.belvalin.parser.DataCache;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.net.volley.HighPriorityJsonRequest;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedApi extends BaseApi {
    private static DataCache dataCache = DataCache.getInstance();
    private static CateRefreshDao statsHelper = new CateRefreshDao();
    /**
     * Volley's DefaultRetryPolicy takes a 20000 ms initial timeout, 1 retry and a backoff
     * multiplier of 1.0, so the retry keeps the same timeout.
     */
    private static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
    private boolean localEnabled = false;
    private boolean videoMode = false;

    public void setVideoMode(boolean enabled) {
        this.videoMode = enabled;
    }

    public void setLocalEnabled(boolean enabled) {
        this.localEnabled = enabled;
    }

    /**
     * Example: "a=1&b=2" adds a=1 and b=2. A pair with no "=" throws on keyValue[1]; the exception
     * is caught and printed, pairs added before it stay, and the rest are skipped. For "a=b=c" the
     * value is "b".
     */
    private static void addParamsFromQuery(JsonObjectRequest jsonObjectRequest, String query) {
        try {
            String[] pairs = query.split("&");
            int count = pairs.length;
            int index = 0;
            while (index < count) {
                String pair = pairs[index];
                String[] keyValue = pair.split("=");
                String key = keyValue[0];
                String value = keyValue[1];
                jsonObjectRequest.addParam(key, value);
                ++index;
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Example: contentType "news" and url "abc" give apiV6Url + "articles/news/abc/".
     */
    public static String getArticleUrl(NewsItem item) {
        return ApiHosts.apiV6Url + "articles/" + item.contentType + "/" + item.url + "/";
    }

    private String buildCategoryUrl(String subUrl, String category) {
        // Later matches take precedence over earlier ones
        String volleyUrl = getCategoryHost(category) + "categories/" + this.encodeCategory(category) + "/articles/" + subUrl + "/";
        // Video mode uses the raw category, not encodeCategory, so spaces and case are left as
        // they are.
        if (this.videoMode) {
            volleyUrl = ApiHosts.apiV9Url + "categories/" + category + "/videos/" + subUrl + "/";
        }
        if ("subscribe".equalsIgnoreCase(category)) {
            volleyUrl = ApiHosts.apiV9Url + "categories/rec/subscribe/" + subUrl + "/";
        }
        if ("shortvideos".equalsIgnoreCase(category)) {
            volleyUrl = ApiHosts.apiV9Url + "categories/rec/shortvideos/" + subUrl + "/";
        }
        // localEnabled wins over every branch above, and the category is sent as the city query
        // value. Example: "subscribe" with localEnabled gives
        // ".../categories/local/articles/next/?city=subscribe".
        if (this.localEnabled) {
            volleyUrl = this.getCategoryHost(category) + "categories/local/articles/next/?city=" + this.encodeCategory(category);
        }
        return volleyUrl;
    }

    /**
     * Returns apiV9Url whatever category is passed.
     */
    public static String getCategoryHost(String category) {
        return ApiHosts.apiV9Url;
    }

    /**
     * If the lowercased category equals the for_you string, the rec string replaces it. Spaces
     * then become "%20" and the result is lowercased, so "Top News" becomes "top%20news".
     */
    private String encodeCategory(String category) {
        String lowerCategory = category.toLowerCase();
        String forYou = BelvaLinSdk.getContext().getString(R.string.for_you);
        if (lowerCategory.equals(forYou)) {
            category = BelvaLinSdk.getContext().getString(R.string.rec);
        }
        return category.replace(" ", "%20").toLowerCase();
    }

    public static String getCommonQuery() {
        return HostSelector.getCommonQuery();
    }

    public static String getAuthToken() {
        return HostSelector.getAuthToken();
    }

    /**
     * Example: "id;r1;a=1" gives ["id","r1","a=1"], and "id" gives ["id",""]. "id;" gives just
     * ["id"], because String.split drops trailing empty parts.
     */
    private static String[] splitSourceParts(String source) {
        if (source.contains(";")) {
            return source.split(";");
        }
        return new String[]{source, ""};
    }

    private static void reportLoadTime(final String category, final boolean loadMore, final long startTime) {
        // Elapsed milliseconds since loadFeed started. A negative value, which can happen if the
        // clock moved back, drops the whole report, including the rf_load_time toggle-off.
        int duration = (int)(System.currentTimeMillis() - startTime);
        if (duration < 0) {
            return;
        }
        Analytics.getInstance().track(NewsEventFactory.refreshEvent(category, loadMore, duration));
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", String.valueOf(duration));
        params.put("loadmore", String.valueOf(loadMore));
        BelvaLinSdk.getDataProvider().onEventWithParams("rf_load_time_raw", params);
        // Turns off the rf_load_time toggle that loadFeed turned on.
        BelvaLinSdk.getDataProvider().onEventToggle("rf_load_time", false);
    }

    private void putLastRefresh(long lastRefresh, Map<String, String> params) {
        // Sends whole seconds since the last refresh, or "-1" for never. Example: lastRefresh
        // 12500 ms ago gives "12".
        String value = lastRefresh == -1 ? "-1" : String.valueOf((System.currentTimeMillis() - lastRefresh) / 1000);
        params.put("last_refresh", value);
    }

    private void reportLoadResult(String url, String category, ApiResult error) {
        int n = 0;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cate", category);
        String lang = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        bundle.putString("lang", lang);
        // Chosen only by whether the URL contains "next". Next, offline and local URLs report
        // refresh; prev URLs report load_more, such as "load_more_failed" when error is non-null.
        String event = (url.contains("next")) ? "refresh" : "load_more";
        BundleEventCallback listener = BelvaLinSdk.getListener();
        StringBuilder builder = new StringBuilder().append(event);
        if (error == null) n = 1;
        StringBuilder builder2 = (n != 0) ? builder.append("_success") : builder.append("_failed");
        listener.onEventBundle(builder2.toString(), bundle);
    }

    public void loadNextPage(long lastRefresh, String category, ListCallback callback) {
        String subUrl = buildCategoryUrl("next", category);
        Map<String, String> params = new HashMap<String, String>();
        // last_refresh lets the server see how long it has been since this category was refreshed.
        this.putLastRefresh(lastRefresh, params);
        this.loadFeed(category, subUrl, params, false, callback);
    }

    public void loadPrevPage(String category, String readId, ListCallback callback) {
        String url = this.buildCategoryUrl("prev", category);
        Map<String, String> params = new HashMap<String, String>();
        // read_tag tells the server where to page back from.
        params.put("read_tag", readId);
        this.loadFeed(category, url, params, false, callback);
    }

    public void preloadNextPage(long lastRefresh, String category, ListCallback callback) {
        String url = buildCategoryUrl("next", category);
        Map<String, String> params = new HashMap<String, String>();
        // preload=1 is the only difference from loadNextPage.
        params.put("preload", String.valueOf(1));
        putLastRefresh(lastRefresh, params);
        loadFeed(category, url, params, false, callback);
    }

    public void loadCategoryOffline(String category, ListCallback callback) {
        // The offline path uses apiV8Url and a fixed next URL, so videoMode and localEnabled are
        // ignored. The page size comes from ApiHosts.offlinePerCount.
        String url = ApiHosts.apiV8Url + "categories/" + this.encodeCategory(category) + "/articles/next/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", "offline");
        int perCount = ApiHosts.offlinePerCount;
        params.put("count", "" + perCount);
        this.loadFeed(category, url, params, true, callback);
    }

    private void loadFeed(final String category, final String url, Map<String, String> params, final boolean offline, final ListCallback callback) {
        // An empty category or URL returns without a request, and the callback is never called.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(url)) return;
        final long startTime = System.currentTimeMillis();
        BelvaLinSdk.getDataProvider().onEventToggle("rf_load_time", true);
        final ListCallback callback2 = new ListCallback() {
            @Override
            public void onResult(ApiResult error, List<NewsItem> feedItems) {
                // The caller is notified first, then load time, the refresh record and the result
                // event are logged, on success and on error alike.
                if (callback != null) {
                    callback.onResult(error, feedItems);
                }
                // Only URLs ending in "prev/" count as load-more for timing. Local URLs end with
                // the city query, so they count as a refresh.
                boolean loadMore = url.endsWith("prev/");
                FeedApi.reportLoadTime(category, loadMore, startTime);
                FeedApi.statsHelper.saveRefresh(category);
                FeedApi.this.reportLoadResult(url, category, error);
            }
        };
        // The error listener gets the wrapping callback, so failures are timed and reported too.
        // setRequest ties the listener to this request.
        ApiErrorListener errorListener = new ApiErrorListener<List<NewsItem>>(callback2, url);
        HighPriorityJsonRequest request = new HighPriorityJsonRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With a null caller callback the response is dropped, and the wrapper never runs,
                // so a successful load is not timed or reported.
                if (callback != null) {
                    NewsLoader.loadChannelNews(category, response, offline, callback2);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        // Feed pages are never served from Volley's cache, and the shared 20 s single-retry policy
        // applies.
        request.setShouldCache(false);
        request.setRetryPolicy(retryPolicy);
        addParams(request, params);
        enqueue(request);
    }

    public void cancelRequests(String tag) {
        this.cancel(tag);
    }

    private void requestArticle(final NewsItem newsItem, String url, final boolean offline, final ListCallback callback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A "topic" object in the reply is merged into the passed newsItem before the list
                // is parsed.
                if (response.has("topic")) {
                    JSONObject topic = response.optJSONObject("topic");
                    NewsItemParser newsItemParser = new NewsItemParser();
                    newsItemParser.mergeDetail(newsItem, topic);
                }
                // Offline replies are parsed as channel news with an empty category; otherwise
                // they are parsed as a plain news list.
                if (offline) {
                    NewsLoader.loadChannelNews("", response, offline, callback);
                    return;
                }
                NewsLoader.loadNewsList(response, callback);
            }
        }, new ApiErrorListener(callback, url));
        this.enqueue(jsonObjectRequest);
    }

    public void loadSimilarArticles(String cate, ListCallback callback) {
        String url = ApiHosts.apiV4Url + "articles/galary/" + cate + "/similar_articles/";
        // No NewsItem is passed, so the reply's topic has nothing to merge into.
        this.requestArticle(null, url, false, callback);
    }

    public void loadTopic(NewsItem newsItem, ListCallback callback) {
        String url = ApiHosts.apiV4Url + "topics/" + newsItem.url + "/";
        this.requestArticle(newsItem, url, false, callback);
    }

    public void loadArticleBackground(NewsItem item, ResponseCallback<NewsItem> callback) {
        new ArticleLoader().fetchArticleOnPool(item, callback);
    }

    public void loadArticleDetail(NewsItem newsItem, ResponseCallback<NewsItem> requestListener) {
        // Uses the article URL with appended params and VolleyClient's shared queue, and is sent
        // in offline mode like loadArticleOffline.
        this.requestOfflineArticle(this.appendParams(getArticleUrl(newsItem), newsItem.videoTitle, newsItem.articleUrl), VolleyClient.getInstance().getRequestQueue(), requestListener);
    }

    public void loadArticleAsync(NewsItem newsItem, ResponseCallback<NewsItem> requestListener) {
        new ArticleLoader().fetchArticle(newsItem, requestListener);
    }

    public void loadArticleExtras(NewsItem newsItem, ListCallback callback) {
        new RelatedArticleApi().fetchPreviousRelatedArticles(newsItem, callback);
    }

    public void loadArticleOffline(RequestQueue requestQueue, String url, ResponseCallback<NewsItem> requestListener) {
        // The url argument is the article path segment, which becomes apiV1Url +
        // "articles/<url>/".
        url = ApiHosts.apiV1Url + "articles/" + url + "/";
        this.requestOfflineArticle(url, requestQueue, requestListener);
    }

    private void requestOfflineArticle(String url, RequestQueue requestQueue, final ResponseCallback<NewsItem> requestListener) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestListener != null) {
                    NewsLoader.loadNewsItem(response, requestListener);
                }
            }
        }, new ApiErrorListener(requestListener, url));
        // Every request made through this helper carries mode=offline, including
        // loadArticleDetail's.
        jsonObjectRequest.addParam("mode", "offline");
        this.enqueue(jsonObjectRequest, requestQueue);
    }

    public void searchThesaurus(String wordId, String oid, String source, String count, String offset, final ListCallback callback) {
        // Each optional argument is appended only when non-empty, and none are URL-encoded.
        // Example: wordId "w1", count "20", others empty gives "...?words=w1&size=20".
        String url = ApiHosts.apiV3Url + "thesaurus/words/?words=" + wordId;
        url = url + (TextUtils.isEmpty(oid) ? "" : "&oid=" + oid);
        url = url + (TextUtils.isEmpty(source) ? "" : "&where=" + source);
        url = url + (TextUtils.isEmpty(count) ? "" : "&size=" + count);
        url = url + (TextUtils.isEmpty(offset) ? "" : "&from=" + offset);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    NewsLoader.loadNewsList(response, callback);
                }
            }
        }, new ApiErrorListener(callback, url));
        // Tagged with wordId, the same kind of tag that cancelRequests passes to cancel.
        jsonObjectRequest.setTag(wordId);
        this.enqueue(jsonObjectRequest);
    }

    public void reloadArticle(String source, final ResponseCallback<Boolean> callback) {
        // source has the form "id;refreshId;query". "id" alone still yields a second, empty part.
        String[] params = FeedApi.splitSourceParts(source);
        String url = ApiHosts.apiV1Url + "articles/" + params[0] + "/";
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, dataCache.parse(response));
                }
            }
        }, new ApiErrorListener(callback, url));
        request.addParam("mode", "reonline");
        // For a source without ";" this sends refresh_id as "". For "id;" the array has one
        // element, so refresh_id is left out.
        if (params.length >= 2) {
            request.addParam("refresh_id", params[1]);
        }

        if (params.length >= 3) {
            addParamsFromQuery(request, params[2]);
        }

        this.enqueue(request);
    }

}

/*
 * Fetches headline articles for a category from the v1 API. loadHeadlines builds the URL and query
 * parameters; sendRequest attaches an ApiErrorListener, queues the request and parses successful
 * replies with the shared NewsListParser2 into a list for the callback.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.NewsConfigParser;
import com.belvalin.news.parse.NewsListParser2;
import com.belvalin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HeadlineApi extends BaseApi {
    private static NewsListParser2 feedParser = new NewsListParser2();

    private NewsConfigParser headlineParser = new NewsConfigParser();

    /**
     * Unlike the lowercasing check in FeedApi, this compares the category with the for_you string
     * as given. It then swaps in the rec string, replaces spaces with "%20" and lowercases the
     * result.
     */
    private String localizeCategory(String category) {
        String forYou = BelvaLinSdk.getContext().getString(R.string.for_you);
        if (category.equals(forYou)) {
            category = BelvaLinSdk.getContext().getString(R.string.rec);
        }
        return category.replace(" ", "%20").toLowerCase();
    }

    private void sendRequest(String category, String url, Map<String, String> params, final ListCallback callback) {
        // setRequest is called once the request exists, tying the listener to it.
        ApiErrorListener errorListener = new ApiErrorListener<List<NewsItem>>(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, feedParser.parseFeed(response, false, true));
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        addParams(request, params);
        enqueue(request);
    }

    public void loadHeadlines(String category, String uuid, String source, int pageSize, String cat, ListCallback callback) {
        String volleyUrl = ApiHosts.apiV1Url + "categories/" + localizeCategory(category)  + "/articles/headline/";
        Map<String, String> params = new HashMap<String, String>();
        // top_n and source are set first, so pairs parsed from the source argument with the same
        // keys replace them. Example: "top_n=5&x=1" sends top_n=5.
        params.put("top_n", "" + pageSize);
        params.put("source", cat);
        if (!TextUtils.isEmpty(source)) {
            String[] paramsStr = source.split("&");
            for (int i = 0; i < paramsStr.length; i++) {
                String pair = paramsStr[i];
                String[] pairObj = pair.split("=");
                // Pairs with no "=" are skipped, and "a=b=c" stores only "b".
                if (pairObj.length >= 2) {
                    params.put(pairObj[0], pairObj[1]);
                }
            }
        }
        sendRequest(category, volleyUrl, params, callback);
    }
}

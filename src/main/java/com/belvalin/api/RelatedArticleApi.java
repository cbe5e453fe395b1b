/*
 * Fetches the earlier related articles for a news item. It returns them through a ListCallback
 * after giving each one the source fields of the item that was asked about.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.p.news.NewsLoader;
import com.belvalin.share.NewsSourceUtils;

import java.util.List;

import org.json.JSONObject;

public class RelatedArticleApi extends BaseApi {

    //历史相关新闻
    public void fetchPreviousRelatedArticles(final NewsItem newsItem, final ListCallback callback) {
        String address = ApiHosts.apiV9Url + "categories/related/articles/prev/" + newsItem.url + "/";
        // Source parameters built from the item go with the request. NewsLoader.loadChannelNews
        // then turns the response into items, with an empty channel name.
        sendRequest(Request.Method.GET, address, NewsSourceUtils.buildSourceParams(newsItem), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                NewsLoader.loadChannelNews("", response, false, new ListCallback() {
                    @Override
                    public void onResult(ApiResult result, List<NewsItem> newsItems) {
                        // Copies the requested item's source onto every returned item before the
                        // callback sees the list.
                        for (NewsItem item : newsItems) {
                            NewsSourceUtils.copySourceToItem(newsItem, item);
                        }
                        if (callback != null) {
                            callback.onResult(result, newsItems);
                        }
                    }
                });
            }
        }, callback);
    }
}

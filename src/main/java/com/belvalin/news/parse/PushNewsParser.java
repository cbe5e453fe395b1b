/*
 * Turns push notification payloads into PushNewsItems, whether they arrive as Bundles or as JSON
 * that PushUtils turns into Bundles. buildPushItem copies the notification fields and, when a news
 * string holds a JSON array, parses it as related articles. It uses the list mapping by default
 * and the detail mapping for parsePushBundleDetailed. parse applies the JSON route to each object
 * in an array response.
 */
package com.belvalin.news.parse;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.parser.ResponseParser;
import com.belvalin.push.PushUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsParser implements ResponseParser<List<PushNewsItem>, JSONArray> {

    static NewsListParser2 listParser = new NewsListParser2();

    public static PushNewsItem parsePushBundle(Bundle bundle) {
        return buildPushItem(bundle, false);
    }

    private static PushNewsItem buildPushItem(Bundle bundle, boolean isFull) {
        if (bundle == null) {
            return null;
        }
        PushNewsItem pushItem = PushNewsItem.newInstance();
        // push_id must be present, since its value is dereferenced without a check; a value of any
        // type is accepted through toString.
        pushItem.subtitle = bundle.get("push_id").toString();
        pushItem.title = bundle.getString("title");
        pushItem.imageLink = bundle.getString("img_url");
        pushItem.source = bundle.getString("type");
        String preview = bundle.getString("preview");
        // preview项为1则当前通知为预览通知
        pushItem.preview = ( !TextUtils.isEmpty(preview) && "1".equals(preview) );
        // isTrueValue accepts a Boolean true or the string "true"; anything else, including "1",
        // is false.
        pushItem.isUrgent = isTrueValue(bundle.get("bigger"));
        pushItem.visible = isTrueValue(bundle.get("pop_up"));
        // 不含news项且push_id不为空
        pushItem.isTop = ( !bundle.containsKey("news") && !TextUtils.isEmpty(pushItem.subtitle) );
        pushItem.isCachedMessage = bundle.getBoolean("cached_msg", false);
        pushItem.extraJson = bundle.getString("category", "");
        pushItem.pushType = "gcm";
        String news = bundle.getString("news");
        JSONArray articles = null;
        // A news string that is not a valid JSON array is logged and leaves the item without
        // related news.
        try {
            if(!TextUtils.isEmpty(news)){
                articles = new JSONArray(news);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (articles != null && articles.length() > 0) {
            List<NewsItem> relatedNews = null;
            // isFull picks the detail mapping, which gives type 30 items, over the list mapping.
            if (isFull) {
                relatedNews = NewsListParser2.parseNewsArray(articles);
            } else {
                relatedNews = NewsListParser2.parseArticles(articles);
            }
            if (relatedNews != null && relatedNews.size() > 0) {
                // Every related item is expanded before the first becomes newsItem; relatedNews is
                // set even when parsing kept no items.
                for (NewsItem relatedItem : relatedNews) {
                    relatedItem.expand();
                }
                // 记录第一条新闻
                pushItem.newsItem = relatedNews.get(0);
            }
            pushItem.relatedNews = relatedNews;
        }
        return pushItem;
    }

    public static PushNewsItem parsePushJson(JSONObject json) {
        Bundle bundle = PushUtils.toBundle(json);
        return parsePushBundle(bundle);
    }

    public static PushNewsItem parsePushBundleDetailed(Bundle bundle) {
        return buildPushItem(bundle, true);
    }

    private static boolean isTrueValue(Object value) {
        return value != null && "true".equals(value.toString());
    }

    @Override
    public List<PushNewsItem> parse(JSONArray response) {
        if (response == null || response.length() == 0) {
            return Collections.<PushNewsItem>emptyList();
        }
        List<PushNewsItem> pushNewsList = new ArrayList<PushNewsItem>();
        int len = response.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = response.optJSONObject(i);
            // Non-object entries and null results are skipped, so the result can be shorter than
            // the array.
            if (json == null) {
                continue;
            }
            PushNewsItem pushNews = PushNewsParser.parsePushJson(json);
            if (pushNews == null) {
                continue;
            }
            pushNewsList.add(pushNews);
        }
        return pushNewsList;
    }

}

/*
 * Turns a JSON array of feed entries into ShareItems, each wrapping a parsed article. Entries that
 * are not objects, or that have no "article" object, are skipped, so the result can be shorter
 * than the input. Item order follows the array.
 */
package com.belvalin.parser;

import com.belvalin.beans.ShareItem;
import com.belvalin.net.parser.article.ArticleParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItemListParser implements ResponseParser<List<ShareItem>, JSONArray> {
    @Override
    public List<ShareItem> parse(JSONArray response) {
        List<ShareItem> items = new ArrayList<>();
        // Null or empty input returns a new empty mutable list.
        if (response == null || response.length() <= 0) {
            return items;
        }

        // One ArticleParser is created per call and reused for every entry.
        ArticleParser articleParser = new ArticleParser();
        for (int i = 0; i < response.length(); i++) {
            JSONObject obj = response.optJSONObject(i);

            if (obj == null) {
                continue;
            }

            ShareItem feed = new ShareItem(obj.optString("id"));
            feed.type = obj.optString("type");
            feed.createAt = obj.optString("create_at");
            JSONObject article = obj.optJSONObject("article");
            if (article == null) {
                continue;
            }
            // Articles whose own type is "topic", in any case, go through the detail parser. All
            // other articles use the plain parse.
            feed.newsItem = "topic".equalsIgnoreCase(article.optString("type")) ? articleParser.parseDetailItem(article) : articleParser.parse(article);
            items.add(feed);
        }
        return items;
    }
}

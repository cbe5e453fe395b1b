/*
 * Reads a JSON array of push entries into PushArticles. Each entry's "news" object supplies the
 * article fields and the entry itself supplies the title. Entries that are not objects, or that
 * have no "news" object, are skipped, and the order of the rest is kept.
 */
package com.belvalin.parser;

import com.belvalin.beans.push.PushArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushArticleParser implements ResponseParser<List<PushArticle>, JSONArray> {
    /**
     * Missing keys become "" through optString. The title is not set here, so callers that need
     * one must fill it in.
     */
    public PushArticle parseArticle(JSONObject object) {
        PushArticle article = new PushArticle();
        article.newsId = object.optString("news_id");
        article.id = object.optString("id");
        article.articleType = object.optString("article_type");
        article.commentId = object.optString("comment_id");
        article.content = object.optString("content");
        article.userId = object.optString("user_id");
        article.username = object.optString("username");
        return article;
    }

    @Override
    public List<PushArticle> parse(JSONArray array) {
        if (array == null || array.length() == 0) {
            // Null or empty input returns Collections.emptyList(), which cannot be modified. Other
            // inputs return a mutable ArrayList.
            return Collections.emptyList();
        }

        final List<PushArticle> articles = new ArrayList<>();
        for (int i = 0, l = array.length(); i < l; ++i) {
            JSONObject obj = array.optJSONObject(i);

            if (obj == null) {
                continue;
            }

            JSONObject newsInfo = obj.optJSONObject("news");
            if (newsInfo != null) {
                PushArticle article = parseArticle(newsInfo);
                // The title is read from the outer entry, not from the nested news object.
                article.title = obj.optString("title");
                articles.add(article);
            }
        }
        return articles;
    }
}

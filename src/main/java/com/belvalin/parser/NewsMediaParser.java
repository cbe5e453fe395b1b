/*
 * Converts a JSON array of media sources into NewsMedia objects. parseMedia maps a single object
 * and parse runs it over the array. parse drops any media whose id is empty. getOptionalString is
 * public and static, and it turns both missing values and the literal "null" into "".
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.belvalin.beans.NewsMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsMediaParser implements ResponseParser<List<NewsMedia>, JSONArray> {
    public static String getOptionalString(JSONObject obj, String key) {
        // Example: a missing key, "" and "NULL" all give "". Any other value is returned
        // unchanged.
        String val = obj.optString(key, "");
        if (TextUtils.isEmpty(val) || "null".equalsIgnoreCase(val)) {
            return "";
        }
        return val;
    }

    public NewsMedia parseMedia(JSONObject obj) {
        if (obj == null) {
            // A null object maps to the shared NewsMedia.EMPTY instance rather than a new object.
            return NewsMedia.EMPTY;
        }

        NewsMedia media = new NewsMedia();
        media.id = obj.optString("id", "");
        media.name = obj.optString("name", "");
        media.title = obj.optString("title", "");
        media.key = obj.optString("site_url", "");
        media.description = getOptionalString(obj, "desc");
        media.subscribed = obj.optBoolean("subscribed", false);
        // optBoolean and optInt give false and 0 for missing keys, so absent flags and counts read
        // as unset.
        media.verified = obj.optBoolean("is_partner");
        media.followerCount = obj.optInt("unread_count");
        media.category = getOptionalString(obj, "source");
        // When "source" is empty or "null", the category falls back to the title, if the title is
        // non-empty.
        if (TextUtils.isEmpty(media.category) && !TextUtils.isEmpty(media.title)) {
            media.category = media.title;
        }

        JSONObject avatar = obj.optJSONObject("avatar");
        // iconUrl is only assigned when an "avatar" object exists. Otherwise NewsMedia's default
        // remains.
        if (avatar != null) {
            media.iconUrl = getOptionalString(avatar, "origin");
        }

        // updateTime and articleTitle stay at their defaults when no last published article is
        // present.
        JSONObject lastArticle = obj.optJSONObject("last_published_article");
        if (lastArticle != null) {
            media.updateTime = lastArticle.optString("published_at");
            media.articleTitle = lastArticle.optString("title");
        }
        media.articleCount = obj.optInt("article_count");
        media.weight = obj.optInt("subscriber_count");
        return media;
    }

    @Override
    public List<NewsMedia> parse(JSONArray response) {
        List<NewsMedia> medias = new ArrayList<>();
        if (response == null) {
            return medias;
        }

        for (int i = 0, l = response.length(); i < l; ++i) {
            JSONObject obj = response.optJSONObject(i);
            NewsMedia media = parseMedia(obj);
            // An empty id drops the entry, so non-object array elements only survive if
            // NewsMedia.EMPTY has an id.
            if (media != null && !TextUtils.isEmpty(media.id)) {
                medias.add(media);
            }
        }
        return medias;
    }
}

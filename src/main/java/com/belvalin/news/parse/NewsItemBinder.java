/*
 * Copies a fixed set of basic fields from a feed JSON object onto an existing NewsItem,
 * overwriting what they held; a null item or null JSON leaves everything untouched.
 */
package com.belvalin.news.parse;

import com.belvalin.beans.NewsItem;

import org.json.JSONObject;

public class NewsItemBinder {

    /**
     * 用JSON中的基础字段覆盖新闻对象
     */
    public static void bindBasicFields(NewsItem item, JSONObject json) {
        if (item == null || json == null) {
            return;
        }
        item.videoUrl = json.optString("rec_time");
        item.title = json.optString("title");
        item.publishTime = json.optLong("timestamp");
        item.channelName = json.optString("source_url");
        item.contentType = json.optString("type");
        item.pinned = json.optBoolean("show_src_direct");
        item.isHot = json.optBoolean("show_quick_view_btn");
        item.seen = json.optBoolean("is_mp");
        // Images are keyed by the item's current url, which this method never sets, so url must
        // already be filled in before the call.
        item.images = NewsItemParser.parseImages(item.url, json.optJSONArray("related_image"));
    }
}

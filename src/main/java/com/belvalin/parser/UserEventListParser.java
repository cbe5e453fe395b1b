/*
 * Reads a JSON array of user events into CommentItems. Each item carries the linked article,
 * parsed by the shared ArticleParser, and an optional comment, parsed by CommentParser. Entries
 * that are not objects, or whose "id" is missing or null, are skipped. The rest keep their array
 * order.
 */
package com.belvalin.parser;

import com.brivotec.comment.parser.CommentParser;
import com.belvalin.beans.CommentItem;
import com.belvalin.net.parser.article.ArticleParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEventListParser implements ResponseParser<List<CommentItem>, JSONArray> {
    /**
     * Both parsers are static, so every instance shares them.
     */
    static ArticleParser articleParser = new ArticleParser();
    static CommentParser commentParser = new CommentParser();

    @Override
    public List<CommentItem> parse(JSONArray response) {
        List<CommentItem> events = null;

        if (response == null) {
            // Null input returns Collections.emptyList(), which cannot be modified. Any other
            // input returns a mutable ArrayList.
            return Collections.emptyList();
        } else {
            events = new ArrayList<>();

            for (int pos = 0, count = response.length();
                 pos < count;
                 ++pos) {

                JSONObject object = response.optJSONObject(pos);
                if (object == null || object.isNull("id")) {
                    continue;
                }

                CommentItem item = new CommentItem();
                item.id = object.optString("id", "");
                // The name field holds the event's creation time string.
                item.name = object.optString("create_at", "");
                item.type = object.optInt("event_type", 0);
                // selected is true only when "status" equals 1. A missing status counts as 0.
                item.selected = object.optInt("status", 0) == 1;
                item.newsItem = articleParser.parse(object.optJSONObject("article"));
                JSONObject comment = object.optJSONObject("event_item");
                if (comment != null) {
                    // item.comment is set only when an "event_item" object is present, and
                    // otherwise keeps its default.
                    item.comment = commentParser.parseComment(comment);
                }
                events.add(item);
            }
        }

        return events;
    }
}

/*
 * Parses grouped topics into a flat list of SearchableItems. Each array element is an object keyed
 * by a group name that maps to an array of topics. parse records the group names it meets in a
 * static list and calls parseTopics for each group, which tags every item with its group name as
 * the sort key. getGroupNames shows the names from the most recent parse call across all
 * instances.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.belvalin.beans.SearchableItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicParser implements ResponseParser<List<SearchableItem>, JSONArray> {
    /**
     * This static list is shared by every TopicParser. It is cleared and refilled on each parse,
     * and getGroupNames returns it directly.
     */
    private static final List<String> groupNames = new ArrayList<String>();

    public static String toSlug(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Spaces become hyphens and the text is lowercased, for example "Local News" gives
        // "local-news". Empty or null input gives "".
        return input.replace(" ", "-").toLowerCase();
    }

    public static List<String> getGroupNames() {
        return groupNames;
    }

    public SearchableItem parseTopic(JSONObject jsonObject) {
        SearchableItem item = new SearchableItem();
        item.keys = jsonObject.optString("name");
        item.subtitle = jsonObject.optString("title");
        // Every topic parsed here gets rank 1.
        item.rank = 1;

        JSONArray alias = jsonObject.optJSONArray("alias");
        // keywords stays unset when the alias array is missing or empty.
        if (alias != null && alias.length() > 0) {
            // Aliases are copied in order. A non-string alias is turned into its string form by
            // optString.
            item.keywords = new String[alias.length()];
            for (int j = 0; j < alias.length(); ++j) {
                item.keywords[j] = alias.optString(j);
            }
        }
        return item;
    }

    @Override
    public List<SearchableItem> parse(JSONArray array) {
        // Clearing first means the group names match this call's input only, even when it is null
        // or empty.
        groupNames.clear();

        final List<SearchableItem> topics = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, l = array.length(); i < l; ++i) {
                JSONObject obj = array.optJSONObject(i);

                // Only the first key that the iterator yields is read from each object. Any other
                // keys in it are ignored.
                Iterator<String> keys = obj.keys();
                if (keys.hasNext()) {
                    String key = keys.next();
                    groupNames.add(key);
                    topics.addAll(parseTopics(obj.optJSONArray(key), key));
                }
            }
        }
        return topics;
    }

    public List<SearchableItem> parseTopics(JSONArray array, String groupName) {
        final List<SearchableItem> results = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, l = array.length(); i < l; ++i) {
                JSONObject topicJson = array.optJSONObject(i);
                if (topicJson != null) {
                    SearchableItem item = parseTopic(topicJson);
                    // sortKey holds the group name, so items keep their group when the flat list
                    // is sorted or bucketed.
                    item.sortKey = groupName;
                    results.add(item);
                }
            }
        }
        return results;
    }
}

/*
 * Parses a JSON array of tab definitions into MainTabs, each built from a name and a default flag.
 * One shared instance is reached through getInstance. The parser keeps no state between calls.
 */
package com.belvalin.parser;

import com.belvalin.beans.MainTab;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListParser implements ResponseParser<List<MainTab>, JSONArray> {
    private static final TagListParser instance = new TagListParser();

    private TagListParser() {
    }

    public static TagListParser getInstance() {
        return instance;
    }

    @Override
    public List<MainTab> parse(JSONArray response) {
        if (response == null || response.length() == 0) {
            // Null or empty input returns Collections.emptyList(), which cannot be modified.
            // Otherwise the list is a mutable LinkedList.
            return Collections.emptyList();
        }

        final List<MainTab> tags = new LinkedList<>();
        for (int i = 0; i < response.length(); ++i) {
            JSONObject obj = response.optJSONObject(i);
            // Non-object elements are skipped. A missing name gives "" and a missing "default"
            // flag gives false.
            if (obj != null) {
                MainTab tag = new MainTab(obj.optString("name"), obj.optBoolean("default"));
                tags.add(tag);
            }
        }

        return tags;
    }
}

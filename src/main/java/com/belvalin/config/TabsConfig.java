/*
 * Persists the main tab list as a JSON array string in the "nd_tabs" preferences through
 * PreferenceHelper, and rebuilds MainTab objects from it with TagListParser. When nothing usable
 * is stored, it returns a built-in list of five tabs whose first entry is flagged true.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.dialog.PreferenceHelper;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.MainTab;
import com.belvalin.parser.TagListParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabsConfig extends PreferenceHelper {
    /**
     * Fixed default order. getTabs hands out a copy, so callers can change the returned list
     * without altering these defaults.
     */
    private static final List<MainTab> defaultTabs = new LinkedList<>();

    static {
        defaultTabs.add(new MainTab("foru", true));
        defaultTabs.add(new MainTab("video_main"));
        defaultTabs.add(new MainTab("short_video"));
        defaultTabs.add(new MainTab("subscribe"));
        defaultTabs.add(new MainTab("me"));
    }

    private static final TabsConfig instance = new TabsConfig();

    private TabsConfig() {
        super(BelvaLinSdk.getContext(), "nd_tabs");
    }

    public static TabsConfig getInstance() {
        return instance;
    }

    public void saveTabs(String tabs) {
        // Null or empty input is stored as "[]", which parses to an empty list, so getTabs returns
        // the defaults.
        putString("tabs", TextUtils.isEmpty(tabs) ? "[]" : tabs);
    }

    public List<MainTab> getTabs() {
        String tabs = getString("tabs", "[]");

        List<MainTab> mainTabs = null;

        try {
            JSONArray jsonArray = new JSONArray(tabs);
            mainTabs = TagListParser.getInstance().parse(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parsed but empty list is treated the same as a failed parse.
        if (CollectionUtils.isEmpty(mainTabs)) {
            return new LinkedList<>(defaultTabs);
        }

        return mainTabs;
    }
}

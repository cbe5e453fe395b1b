/*
 * Keeps video tab settings in the VideoTabCategoriesConfig preferences. One is a list of video
 * categories, stored as JSON array text and parsed with ChannelListParser on read. The other is an
 * H5 entry, stored as JSON text whose h5_url is read back on demand.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.brivotec.utils.JsonBuilder;
import com.belvalin.beans.ChannelItem;
import com.belvalin.parser.ChannelListParser;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTabConfig extends RemoteConfig {

    private static final VideoTabConfig INSTANCE = new VideoTabConfig();

    public VideoTabConfig() {
        super("VideoTabCategoriesConfig");
    }

    public static VideoTabConfig getInstance() {
        return INSTANCE;
    }

    public void saveVideoCategories(JSONArray videoCates) {
        // A null array is ignored, which keeps the previous list.
        if (videoCates != null) {
            saveString("video_cate", videoCates.toString());
        }
    }

    public List<ChannelItem> getVideoCategories() {
        try {
            // When nothing is stored, the default parses as an empty array; malformed text returns
            // an immutable empty list.
            JSONArray jsonData = new JSONArray(getString("video_cate", "[]"));
            return new ChannelListParser().parse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    public void saveVideoTabH5(String videoH5) {
        saveString("video_tab_h5", videoH5);
    }

    public boolean hasVideoTabH5() {
        return !TextUtils.isEmpty(getVideoTabH5Url());
    }

    public String getVideoTabH5Url() {
        // If the text does not yield an object, the url is empty and hasVideoTabH5 reports false.
        JSONObject json = JsonBuilder.toJsonObject(getString("video_tab_h5", "{}"));
        return json != null ? json.optString("h5_url", "") : "";
    }
}

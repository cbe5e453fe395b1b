/*
 * Builds the ordered channel list from a JSON array of channel objects. Each channel's order is
 * its array position, and each is marked selected. The code reads the shared AutoLocationPrefs
 * singleton, so the result depends on the city stored at parse time. When it swaps the "Local"
 * channel for that city, it also writes a location status back to the same prefs.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListParser implements ResponseParser<List<ChannelItem>, JSONArray> {
    private ChannelItem parseChannel(int order, JSONObject obj) {
        ChannelItem channelItem = new ChannelItem();
        channelItem.order = order;
        channelItem.selected = true;
        channelItem.category = obj.optString("name", "");
        channelItem.name = obj.optString("title", "");
        // The id is taken before any city swap below, so a localized channel keeps its original
        // category as its id.
        channelItem.id = channelItem.category;
        // fall back to the category when the title is missing or "null"
        if (TextUtils.isEmpty(channelItem.name) || "null".equals(channelItem.name)) {
            channelItem.name = channelItem.category;
        }

        // replace the local channel's name and category id with the detected city
        String cityKey = AutoLocationPrefs.getInstance().getCityKey();
        String cityName = AutoLocationPrefs.getInstance().getCityName();
        // The match on "Local" ignores case. Both city values must be non-empty, so a half-stored
        // location leaves the channel unchanged. Example: category "local", key "k1", name "Town"
        // gives category "k1" and name "Town", while id stays "local".
        if (!TextUtils.isEmpty(channelItem.category) && "Local".equalsIgnoreCase(channelItem.category)
                && isLocationValid(cityKey, cityName)) {
            channelItem.category = cityKey;
            channelItem.name = cityName;

            // This records in the prefs that the channel list has already applied the
            // auto-detected location.
            AutoLocationPrefs.getInstance().saveLocationStatus("_auto_location_aleady");
        }

        return channelItem;
    }

    @Override
    public List<ChannelItem> parse(JSONArray response) {
        // A null array yields an empty mutable list rather than null.
        List<ChannelItem> channels = new ArrayList<>();
        if (response != null) {
            int len = response.length();
            for (int i = 0; i < len; ++i) {
                // The index i becomes the channel's order, so array position sets the display
                // order.
                channels.add(parseChannel(i, response.optJSONObject(i)));
            }
        }

        return channels;
    }

    /**
     * Requires both the city id and the name to be non-empty.
     */
    public boolean isLocationValid(String cityId, String cityName) {
        return !TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName);
    }
}

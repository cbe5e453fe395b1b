/*
 * Applies a channel-sync response: parses the "cates" array, pushes the channels into
 * ChannelManager and replaces the stored channel rows through ChannelDao. parse returns true only
 * when channels were parsed and stored. Channel parsing runs first, so ChannelListParser has
 * already turned a "Local" channel's category into the stored city key. applyLocationTitle then
 * finds that same key and renames the channel to the title given to the constructor. The result
 * depends on the AutoLocationPrefs singleton and changes shared ChannelManager state.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.support.ChannelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSyncParser implements ResponseParser<Boolean, JSONObject> {
    private ChannelListParser channelParser = new ChannelListParser();
    private ChannelDao channelHelper = new ChannelDao();
    private String locationKey;
    private String locationTitle;

    public ChannelSyncParser(String locationKey, String locationTitle) {
        this.locationKey = locationKey;
        this.locationTitle = locationTitle;
    }

    /**
     * Matching on category ignores case. Each matching item gets the constructor's title, and
     * items are changed in place, so lists shared with ChannelManager change too.
     */
    private void applyLocationTitle(String locationKey, List<ChannelItem> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).category.equalsIgnoreCase(locationKey)) {
                data.get(i).name = this.locationTitle;
            }
        }
    }

    /**
     * Only a non-empty visible subset replaces ChannelManager's own channels. If nothing is
     * visible, its current list is left as it is.
     */
    private void saveChannels(List<ChannelItem> channelItems) {
        final List<ChannelItem> myChannels = new ArrayList<>();
        // save all visible channels
        myChannels.addAll(channelHelper.selectVisible(channelItems));

        if (myChannels.size() > 0) {
            // sync category to memory
            ChannelManager.getInstance().setMyChannels(myChannels);
        }
    }

    /**
     * Stores the channels from the response and returns whether they were saved.
     */
    @Override
    public Boolean parse(JSONObject response) {
        if (response != null) {
            // This local value comes from the prefs, not from the constructor argument of the same
            // name, and it decides which branch runs below.
            String locationKey = AutoLocationPrefs.getInstance().getCityKey();

            JSONArray jsonCates = response.optJSONArray("cates");
            // A missing or empty "cates" array returns false before any shared state or stored
            // rows are touched.
            if (jsonCates == null || jsonCates.length() == 0) {
                return false;
            }

            // returns all user's channels
            List<ChannelItem> channelItems = channelParser.parse(jsonCates);

            // When a city key is stored, the parsed channels are renamed to the location title
            // and stored.
            if (!TextUtils.isEmpty(locationKey)) {
                if (!CollectionUtils.isNotEmpty(channelItems)) {
                    return false;
                }
                saveChannels(channelItems);
                // This is read after saveChannels, so it is the visible subset just set, or
                // ChannelManager's previous list when nothing was visible.
                List<ChannelItem> myChannels = ChannelManager.getInstance().getMyChannels();
                // This is the same list object as channelItems, not a copy, so renaming it renames
                // the parsed items as well.
                List<ChannelItem> otherChannels = channelItems;

                applyLocationTitle(locationKey, myChannels);
                applyLocationTitle(locationKey, otherChannels);

                // save
                ChannelManager.getInstance().setMyChannels(myChannels);
                ChannelManager.getInstance().setOtherChannels(otherChannels);
                // Rows are deleted before the renamed list is inserted, so the store ends up
                // holding exactly this response's channels.
                channelHelper.deleteAll();
                channelHelper.insertAll(otherChannels);

                return true;
            } else {
                // Without a stored city key, channels are saved as parsed, with no renaming.
                if (CollectionUtils.isNotEmpty(channelItems)) {
                    saveChannels(channelItems);

                    // save all user's channels data.
                    ChannelManager.getInstance().setOtherChannels(channelItems);
                    channelHelper.deleteAll();
                    channelHelper.insertAll(channelItems);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }
}

package com.belvalin.statistics.event;

import com.belvalin.beans.ChannelItem;
import com.belvalin.hostconfig.ApiHosts;

import java.util.List;

import org.json.JSONArray;

public class OfflineEventFactory {

    /**
     * @return show offline event
     */
    public static Event showOfflineEvent() {
        Event event = new Event("show_offline");
        // Same value the constructor already wrote.
        event.putString("type", "show_offline");
        return event;
    }

    /**
     * @return complete event
     */
    public static Event offlineCompleteEvent(int count) {
        // count is the caller-supplied value, put as-is.
        Event event = new Event("offline_complete");
        event.putString("type", "offline_complete");
        event.putObject("count", count);
        return event;
    }

    /**
     * @param newsInfos offline channels
     * @return event
     */
    public static Event quickOfflineEvent(List<ChannelItem> newsInfos) {
        Event event = new Event("quick_offline");
        event.putString("type", "quick_offline");
        // The count is the channel count times ApiHosts.offlinePerCount, not the number of
        // channels. newsInfos must be non-null.
        event.putObject("count", newsInfos.size() * ApiHosts.offlinePerCount);
        JSONArray jsonArray = new JSONArray();
        for (ChannelItem channel : newsInfos) {
            // Categories are listed in channel order, with duplicates kept.
            jsonArray.put(channel.category);
        }
        event.putObject("cates", jsonArray);

        return event;
    }

    /**
     * @return ClickSideBarOffline Event
     */
    public static Event clickSideOfflineEvent() {
        Event event = new Event("click_side_offline");
        event.putString("type", "click_side_offline");
        return event;
    }

    /**
     * @param newsInfos offline channels
     * @return event
     */
    public static Event startOfflineEvent(List<ChannelItem> newsInfos) {
        Event event = new Event("start_offline");
        event.putString("type", "start_offline");
        // Same count rule as quickOfflineEvent: the channel count times ApiHosts.offlinePerCount.
        event.putObject("count", newsInfos.size() * ApiHosts.offlinePerCount);
        JSONArray jsonArray = new JSONArray();
        for (ChannelItem channel : newsInfos) {
            jsonArray.put(channel.category);
        }
        event.putObject("cates", jsonArray);
        return event;
    }

}

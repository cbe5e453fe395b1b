/*
 * Holds the user's own channel list and the other channel list in one shared instance, and keeps
 * the category of the selected own channel in a static field. Each setter clears its list, removes
 * the first item named "subscribe" (any case) from the caller's list, then copies the rest in.
 * Getters return copies, so callers can't change the stored lists through them.
 */
package com.belvalin.support;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelManager {

  public static ChannelManager instance = new ChannelManager();

  public List<ChannelItem> myChannels = new ArrayList<>();

  public List<ChannelItem> otherChannels = new ArrayList<>();

  private static String selectedChannelCode;

  public static ChannelManager getInstance() {
    return instance;
  }

  /**
   * An out-of-range index or a null entry leaves the previous selection unchanged.
   */
  public void selectChannel(int currentIndex) {
    int size = myChannels.size();
    if (size > 0 && currentIndex >= 0 && currentIndex < size && myChannels.get(currentIndex) != null)
      selectedChannelCode = myChannels.get(currentIndex).category;
  }

  public void setOtherChannels(List<ChannelItem> otherList) {
    otherChannels.clear();
    removeSubscribeItems(otherList);
    otherChannels.addAll(otherList);
  }

  public List<ChannelItem> getMyChannels() {
    return new ArrayList<>(myChannels);
  }

  public void setMyChannels(List<ChannelItem> mychannelList) {
    myChannels.clear();
    removeSubscribeItems(mychannelList);
    myChannels.addAll(mychannelList);
  }

  public List<ChannelItem> getOtherChannels() {
    return new ArrayList<>(otherChannels);
  }

  public String getSelectedChannelCode() {
    // Falls back to "rec" until a channel with a non-empty category has been selected.
    return TextUtils.isEmpty(selectedChannelCode) ? "rec" : selectedChannelCode;
  }

  //移除第一个订阅项
  public static void removeSubscribeItems(List<ChannelItem> channelList) {
    if (com.brivotec.utils.CollectionUtils.isNotEmpty(channelList)) {
      for (Iterator<ChannelItem> it = channelList.iterator(); it.hasNext(); ) {
        ChannelItem item = it.next();
        // Each item's name must be non-null here.
        if (item.name.equalsIgnoreCase("subscribe")) {
          it.remove();
          break;
        }
      }
    }
  }
}

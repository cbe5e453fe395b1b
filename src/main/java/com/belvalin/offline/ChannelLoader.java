/*
 * Builds the list of channels to fetch for offline reading. loadChannels takes the categories
 * saved by OfflineChannelStore, or, when none are saved, falls back to "rec" plus the registered
 * category names once reserved ones are removed. matchChannels then maps those names onto
 * ChannelManager's channels. Reserved categories are filtered on both paths through
 * isReservedChannel, and both fallback branches set ApiHosts.offlinePerCount to 50.
 */
package com.belvalin.offline;

import android.content.Context;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.mvp.ui.category.CategoryDefaults;
import com.belvalin.support.ChannelManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ChannelLoader {
  /**
   * Expects an already lower-cased name; only "image" and "meme" are also matched ignoring case. A
   * null argument returns false.
   */
  public static boolean isReservedChannel(String lowerCaseCategory) {
    return "videos".equals(lowerCaseCategory)
        || "video".equals(lowerCaseCategory)
        || "youtubes".equals(lowerCaseCategory)
        || "jokes".equals(lowerCaseCategory)
        || "photos".equals(lowerCaseCategory)
        || "local".equals(lowerCaseCategory)
        || "subscribe".equals(lowerCaseCategory)
        || "funny".equals(lowerCaseCategory) || "image".equalsIgnoreCase(lowerCaseCategory) || "meme".equalsIgnoreCase(lowerCaseCategory);
  }

  private void removeReservedChannels(List<String> categorys) {
    Iterator<String> iterator = categorys.iterator();
    while (iterator.hasNext()) {
      if (isReservedChannel(iterator.next().toLowerCase())) {
        iterator.remove();
      }
    }
  }

  /**
   * Walks the categories in the given order and, for each one, every channel whose category equals
   * its lower-cased form. Output therefore follows input order, and a repeated category adds its
   * channel twice. Example: ["rec", "Sports"] against channels rec, sports and videos gives rec,
   * then sports.
   */
  public static List<ChannelItem> matchChannels(List<String> categorys) {
    List<ChannelItem> channels = new ArrayList<>();
    List<ChannelItem> all = ChannelManager.getInstance().getMyChannels();
    for (String category : categorys) {
      for (ChannelItem c : all) {
        if (c.category.equals(category.toLowerCase()) && !isReservedChannel(c.category)) {
          channels.add(c);
        }
      }
    }
    // Fall back to the first channel when nothing matched
    if (CollectionUtils.isEmpty(channels) && CollectionUtils.isNotEmpty(all)) {
      channels.add(all.get(0));
      ApiHosts.offlinePerCount = 50;
    }

    return channels;
  }

  public Collection<String> loadOfflineChannels(Context context) {
    return OfflineChannelStore.getInstance().getChannels(context);
  }

  public List<String> loadCategoryNames(Context context) {
    return CategoryDefaults.getCategoryNames(context);
  }

  public List<ChannelItem> loadChannels(Context context) {
    List<ChannelItem> channels = new ArrayList<>();
    try {
      List<String> categories = new ArrayList<>();

      List<String> registedCategorys = loadCategoryNames(context);
      removeReservedChannels(registedCategorys);
      Collection<String> cachedChannels = loadOfflineChannels(context);

      // Load cached categories
      if (CollectionUtils.isNotEmpty(cachedChannels)) {
        categories.addAll(cachedChannels);
      } else {
        // No cached channels: use "rec", plus the registered categories if there are at most two.
        if (registedCategorys.size() > 0 && registedCategorys.size() <= 2) {
          categories.add("rec");
          categories.addAll(registedCategorys);
        } else {
          categories.add("rec");
        }

        ApiHosts.offlinePerCount = 50;
      }

      // Any exception is caught below; if it happens before this assignment, the method returns
      // the empty list created at entry.
      channels = matchChannels(categories);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return channels;
  }
}

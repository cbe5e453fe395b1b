/*
 * Adds up reading time per category in a static map. On request it logs one Flurry
 * "category_duration" event for each category whose total is above 5. Totals are never reset in
 * this class, so repeated reports send the running sums again.
 */
package com.belvalin.support;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 分类时长统计
 */
public class DurationStats {

  //各分类累计时长
  private static Map<String, Integer> categoryCounts = new HashMap<>();

  /**
   * 上报累计时长大于5的分类
   * key1:category:分类
   * key2:duration:时长
   */
  public static void reportCategoryDuration() {
    Iterator<String> channelNames = categoryCounts.keySet().iterator();
    Map<String, String> params = new HashMap<>();
    while (channelNames.hasNext()) {
      String channelName = channelNames.next();
      //累计时长大于5
      int duration = categoryCounts.get(channelName);
      if (duration > 5) {
        // params is reused for each event, so it is cleared before being filled.
        params.clear();
        params.put("category", channelName);
        params.put("duration", duration + "");
        FlurryAgent.logEvent("category_duration", params);
      }
    }
  }

  /**
   * 累加分类时长
   */
  public static void addCategoryDuration(String categoryName, int readTime) {
    int oldTime = 0;
    if (categoryCounts.containsKey(categoryName)) {
      oldTime = categoryCounts.get(categoryName);
    }
    // Example: adding 3 and then 4 to "news" stores 7, which a later report logs.
    int newTime = oldTime + readTime;
    categoryCounts.put(categoryName, newTime);
  }
}

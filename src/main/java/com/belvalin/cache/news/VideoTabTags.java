/*
 * Adds and strips a fixed prefix on category tags, so video-tab items are stored under a separate
 * category value.
 */
package com.belvalin.cache.news;

import android.text.TextUtils;

public class VideoTabTags
{
  public static String stripVideoTabPrefix(String tag)
  {
    if ((!TextUtils.isEmpty(tag)) && (tag.startsWith("__video_tab_"))) {
      tag = tag.replace("__video_tab_", "");
    }
    return tag;
  }
  
  public static String addVideoTabPrefix(boolean video, String category) {
    String tag = category;
    if (video) {
      tag = "__video_tab_" + category;
    }
    return tag;
  }
}

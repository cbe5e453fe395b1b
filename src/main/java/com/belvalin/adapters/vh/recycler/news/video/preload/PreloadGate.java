/*
 * Daily preload quota: loadDailyCount once, then canPreload per candidate.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

public interface PreloadGate {
   void loadDailyCount();

   boolean canPreload();
}

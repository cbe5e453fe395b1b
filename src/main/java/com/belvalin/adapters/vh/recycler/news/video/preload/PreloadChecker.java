/*
 * Decides per video URL whether to preload: an http(s) URL not yet accepted, on Wi-Fi or on a Jio
 * 4G operator whose gate allows it. Accepted URLs stay listed until clearUrls, so each is
 * preloaded once.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class PreloadChecker {
   private final PreloadGate gate;
   private final List<String> preloadedUrls;

   public PreloadChecker(PreloadGate gate, List<String> preloadedUrls) {
      this.gate = gate;
      if (this.gate != null) {
         this.gate.loadDailyCount();
      }

      if (preloadedUrls != null) {
         this.preloadedUrls = preloadedUrls;
      } else {
         this.preloadedUrls = new LinkedList<>();
      }

   }

   /**
    * Checked last and only off Wi-Fi; with DailyPreloadCounter, canPreload returning false both
    * permits and counts one preload.
    */
   private boolean isJioFourG(String operatorName, String networkType) {
      return !TextUtils.isEmpty(operatorName) && operatorName.toLowerCase().contains("jio") && operatorName.toLowerCase().contains("4g") && !TextUtils.isEmpty(networkType) && "4G".equalsIgnoreCase(networkType) && this.gate != null && !this.gate.canPreload();
   }

   public void clearUrls() {
      this.preloadedUrls.clear();
   }

   public boolean shouldPreload(String operatorName, String networkType, String url) {
      boolean preload = !TextUtils.isEmpty(url) && url.startsWith("http") && !this.preloadedUrls.contains(url) && !TextUtils.isEmpty(networkType) && (networkType.equalsIgnoreCase("wifi") || this.isJioFourG(operatorName, networkType));
      if (preload) {
         // Rejected URLs are not added, so they can pass later, e.g. once on Wi-Fi.
         this.preloadedUrls.add(url);
      }

      return preload;
   }
}

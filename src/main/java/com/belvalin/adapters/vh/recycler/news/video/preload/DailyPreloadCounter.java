package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.content.SharedPreferences;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.videotips.VideoTipsConfig;
import com.belvalin.support.SharedPrefsHelper;
import com.belvalin.timeago.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DailyPreloadCounter implements PreloadGate {
   int preloadedCount;
   /**
    * -1 means not read yet; canPreload reads it from config, and re-reads it on every call while
    * the value stays negative.
    */
   int dailyLimit = -1;

   /**
    * Each calendar day gets its own key in the preferences file.
    */
   private String currentDayKey() {
      String dayKey;

      try {
         dayKey = DateUtils.getDateFormat().format(new Date());
      } catch (Exception e) {
         // fall back to the day of the year
         dayKey = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
      }

      return dayKey;
   }

   @Override
   public void loadDailyCount() {
      String dayKey = this.currentDayKey();
      SharedPreferences sp = SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_jio_pref");
      // A missing key reads as zero.
      this.preloadedCount = sp.getInt(dayKey, 0);
      this.resetCount();
      // Keep today's count; only entries of other days are dropped.
      sp.edit().putInt(dayKey, this.preloadedCount).apply();
   }

   // Returns true once the daily quota is used up, or when no quota is configured.
   @Override
   public boolean canPreload() {
      if (this.dailyLimit < 0) {
         this.dailyLimit = VideoTipsConfig.getInstance().getJioPreloadNum();
      }

      if (this.dailyLimit <= 0) {
         return true;
      } else {
         Log.e("", "### video 预加载每天数量限制 : " + this.dailyLimit + ", 已经预加载数量: " + this.preloadedCount);
         if (this.preloadedCount >= this.dailyLimit) {
            return true;
         }
         // Under the quota the caller preloads, so that preload is counted and saved under today's
         // key.
         SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_jio_pref").edit().putInt(this.currentDayKey(), ++this.preloadedCount).apply();
         return false;
      }
   }

   /**
    * Removes every key in the preferences file, including today's count; preloadedCount keeps
    * whatever was already read.
    */
   public void resetCount() {
      SharedPreferences sp = SharedPrefsHelper.openPreferences(BelvaLinApp.getInstance(), "video_jio_pref");
      sp.edit().clear().apply();
   }
}

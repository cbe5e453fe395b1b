/*
 * Static helpers that report quick-read activity. startSession logs a Flurry "change_notify_news"
 * event, opening a short Flurry session just for it when none is active, and always logs
 * "quickread_refresh" through Analytics. The other two helpers tag a NewsItem with the
 * "quick_read" source before passing it to ImpressionDispatcher.
 */
package com.belvalin.quickread;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.impression.ImpressionDispatcher;
import com.belvalin.support.DebugLog;
import com.belvalin.support.FlurryInitializer;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

class QuickReadHelper {

  static void startSession(final Context context, final String source) {
    FlurryInitializer.getInstance().initFlurry(context);

    if (FlurryAgent.isSessionActive()) {
      logNotifyChange(source);
    } else {
      // With no active session, the event is logged from the listener once the session has
      // started, and that session is then ended.
      FlurryAgent.onStartSession(context);
      new FlurryAgent.Builder().withListener(new FlurryAgentListener() {
        @Override
        public void onSessionStarted() {
          logNotifyChange(source);
          FlurryAgent.onEndSession(context);
        }
      }).build(context, FlurryInitializer.lookupFlurryKey(com.belvalin.campaign.ChannelInfo.getInstance().channelName));
    }

    Bundle bundle = new Bundle();
    bundle.putString("source", source);

    Analytics.logEvent("quickread_refresh", bundle);
  }

  static void openQuickReadItem(NewsItem item) {
    if (item != null) {
      item.source = "quick_read";
      DebugLog.logError("quick_read", "load =>> " + item.url);
    }

    // Called even when item is null; the null check guards only the tagging and the log line.
    ImpressionDispatcher.getInstance().recordImpression(item, 0);
  }

  static void logNotifyChange(String source) {
    Map<String, String> params = new HashMap<>();
    params.put("source", source);
    FlurryAgent.logEvent("change_notify_news", params);
  }

  static void preloadQuickReadItem(NewsItem item) {
    if (item != null) {
      item.source = "quick_read";
    }

    // Differs from openQuickReadItem only in calling recordLegacy and logging nothing.
    ImpressionDispatcher.getInstance().recordLegacy(item, 0);
  }
}

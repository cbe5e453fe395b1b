/*
 * Keeps offline-reading state: the chosen and downloaded channel categories as string sets in the
 * "offline_channel" preferences, news entries in string sets under caller-given keys, and a
 * one-shot wake-up alarm for OfflineAlarmReceiver. A single shared instance is reached through
 * getInstance. saveChannels writes the set that getChannels returns and ChannelLoader reads.
 * resetOffline clears stored offline content through NewsRepository, cancels the alarm and takes
 * VolleyManager out of offline mode.
 */
package com.belvalin.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.net2.VolleyManager;
import com.belvalin.receiver.OfflineAlarmReceiver;
import com.belvalin.support.SharedPrefsHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineChannelStore {
  private NewsRepository dataManager = NewsRepository.getDao();
  private final static OfflineChannelStore INSTANCE = new OfflineChannelStore();

  public static OfflineChannelStore getInstance() {
    return INSTANCE;
  }

  /**
   * Yields a new empty HashSet when prefKey has no stored value.
   */
  public Set<String> getStringSetPref(Context context, String prefKey) {
    SharedPreferences settings = SharedPrefsHelper.openPreferences(context, prefKey);
    return settings.getStringSet(prefKey, new HashSet<String>());
  }

  public void clearOfflineState(Context context) {
    dataManager.clearOfflineContent();
    cancelDailyAlarm(context);
  }

  /**
   * Stores a news item as one string, its url, videoTitle and articleUrl joined by ";", in the set
   * under prefKey. Items without a url are skipped, and an identical entry collapses into the
   * existing one.
   */
  public void addNewsToPrefs(Context context, NewsItem news, String prefKey) {
    if (news == null || TextUtils.isEmpty(news.url)) {
      return;
    }
    String value = news.url + ";" + news.videoTitle + ";" + news.articleUrl;
    SharedPreferences settings = SharedPrefsHelper.openPreferences(context, prefKey);
    Set<String> entries = getStringSetPref(context, prefKey);
    entries.add(value);
    // Clears every key in these preferences, not just prefKey, before the next edit writes the
    // updated set back.
    settings.edit().clear().apply();
    settings.edit().putStringSet(prefKey, entries).apply();
  }

  /**
   * value must equal the whole joined string written by addNewsToPrefs for the entry to be
   * removed; otherwise the set is rewritten unchanged.
   */
  public void removeFromPrefs(Context context, String value, String prefKey) {
    SharedPreferences settings = SharedPrefsHelper.openPreferences(context, prefKey);
    Set<String> entries = getStringSetPref(context, prefKey);
    entries.remove(value);
    settings.edit().clear().apply();
    settings.edit().putStringSet(prefKey, entries).apply();
  }

  /**
   * Keeps only each channel's category, so order is lost and duplicates merge. The new set
   * replaces the one getChannels reads. Returns quietly when no preferences are available.
   */
  public void saveChannels(Context context, List<ChannelItem> channels) {
    String prefName = "offline_channel";
    SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, prefName);
    if (preferences == null) {
      return;
    }

    Set<String> categories = new HashSet<>();

    for (ChannelItem item : channels) {
      categories.add(item.category);
    }

    preferences.edit().putStringSet("channels", categories).apply();
  }

  public void resetOffline(Context context) {
    if (context == null) {
      return;
    }

    clearOfflineState(context);
    // reset
    VolleyManager.getInstance().setOffline(false);
  }

  /**
   * Same as saveChannels, but writes the "offline_downloaded_channel" key, which
   * getDownloadedChannels reads back.
   */
  public void saveDownloadedChannels(Context context, List<ChannelItem> channels) {
    String prefName = "offline_channel";
    SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, prefName);
    if (preferences == null) {
      return;
    }

    Set<String> categories = new HashSet<>();
    for (ChannelItem item : channels) {
      categories.add(item.category);
    }

    preferences.edit().putStringSet("offline_downloaded_channel", categories).apply();
  }

  public void scheduleDailyAlarm(Context context) {
    // Fire the offline alarm once, 24 h from now
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(context, OfflineAlarmReceiver.class);
    i.setAction("com.offline.alarm");
    // Uses the same component, action and request code as cancelDailyAlarm, so both build a
    // matching PendingIntent and cancel can find this alarm.
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
    // set schedules a single firing with RTC_WAKEUP, which wakes the device; each call replaces
    // the pending alarm rather than adding another.
    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (24 * AlarmManager.INTERVAL_HOUR), pi);
  }

  public void cancelDailyAlarm(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(context, OfflineAlarmReceiver.class);
    i.setAction("com.offline.alarm");
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
    am.cancel(pi);
  }

  /**
   * Returns an empty set when the preferences cannot be opened or no channels were saved.
   */
  public Set<String> getChannels(Context context) {
    String prefName = "offline_channel";
    SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, prefName);
    if (preferences == null) {
      return new HashSet<>();
    }

    return preferences.getStringSet("channels", new HashSet<String>());
  }

  public Set<String> getDownloadedChannels(Context context) {
    String prefName = "offline_channel";
    SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, prefName);
    if (preferences == null) {
      return new HashSet<>();
    }

    return preferences.getStringSet("offline_downloaded_channel", new HashSet<String>());
  }
}

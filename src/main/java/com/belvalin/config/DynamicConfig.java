/*
 * Holds server-driven feature switches and resource URLs in the "dynamic-config" preferences; a
 * few of them are also cached in fields so repeated reads skip the preferences lookup. Several
 * entries are stored per language code: setters take the code as an argument, while getters prefix
 * the code LanguageManager currently reports. The singleton is built during class initialisation,
 * and its constructor reads preferences.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;
import com.belvalin.hostconfig.ApiHosts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicConfig {

    private static DynamicConfig instance = new DynamicConfig();
    private static String cachedString = "";
    /**
     * Milliseconds. Zero means not loaded, which makes getQuickReadDelay fall back to preferences.
     */
    private static long quickReadDelay = 0;
    private static String adImageUrl = "";
    /**
     * Public and static, so other code can read it without calling shouldPreload; false also means
     * "not loaded yet".
     */
    public static boolean preloadEnabled = false;
    private String commentTipsCache = "";
    /**
     * -1 marks the value as not loaded for getPreloadExpiredTime.
     */
    private int preloadExpiredTime = -1;
    private boolean autoPlayGif = false;

    /**
     * Runs during static initialisation, so BelvaLinSdk must already have a context when this class
     * first loads.
     */
    private DynamicConfig() {
        autoPlayGif = getPrefs().getBoolean("auto_play_gif", false);
    }

    public void saveAdmobAppId(String appId) {
        getPrefs().edit().putString("admob_appid", appId).apply();
    }

    public static DynamicConfig getInstance() {
        return instance;
    }

    public void saveAdImageUrl(String url) {
        getPrefs().edit().putString("ad_image_url", url).apply();
        adImageUrl = url;
    }

    /**
     * Used as the default for isHiddenOffline: "fr" hides offline content by default, while "en"
     * and "hi" do not.
     */
    private static boolean isNotEnOrHi(String language) {
        return !language.equalsIgnoreCase("en") && !language.equalsIgnoreCase("hi") ;
    }

    private String getCurrentCountry() {
        return LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
    }

    public void saveImageUrl(String imageUrl) {
        getPrefs().edit().putString("image_url", imageUrl).apply();
    }

    public String getImageUrl() {
        return getPrefs().getString("image_url", null);
    }

    public void saveJsUrl(String jsUrl) {
        getPrefs().edit().putString("js_url", jsUrl).apply();
    }
    public void saveCssUrl(String cssUrl) {
        getPrefs().edit().putString("css_url", cssUrl).apply();
    }

    public void setShowAttitude(boolean showAttitude) {
        getPrefs().edit().putBoolean("show_attitude", showAttitude).apply();
    }

    public void setLockScreenNews(boolean showLockScreenNews) {
        Log.e("###config", "lock_screen_news: " + showLockScreenNews);
        getPrefs().edit().putBoolean("lock_screen_news", showLockScreenNews).apply();
    }

    public void setPreload(boolean preload) {
        preloadEnabled = preload;
        getPrefs().edit().putBoolean("preload", preload).apply();
    }

    public void setAutoPlayGif(boolean enabled) {
        getPrefs().edit().putBoolean("auto_play_gif", enabled).apply();
        autoPlayGif = enabled;
    }

    public void saveWhatsappIcon(String country, String iconUrl) {
        getPrefs().edit().putString(country + "-whatsapp_icon", iconUrl).apply();
    }

    /**
     * Zero or negative values are ignored, and the previous value stays in place.
     */
    public void savePreloadExpiredTime(int time) {
        if (time > 0) {
            preloadExpiredTime = time;
            getPrefs().edit().putInt("preload_expired_time", time).apply();
        }
    }

    /**
     * The input is in minutes and is stored in milliseconds, so 5 becomes 300000. The product is
     * computed in int, so inputs above 35791 overflow before being widened to long.
     */
    public void saveQuickReadDelay(int quickReadDelay) {
        this.quickReadDelay = quickReadDelay * 60 * 1000;
        getPrefs().edit().putLong("quickread_delay_time", this.quickReadDelay).apply();
    }

    public void setShowInterest(boolean showInterest) {
        getPrefs().edit().putBoolean("show_interest", showInterest).apply();
    }

    public void saveCommentTips(String commentTips) {
        commentTipsCache = commentTips;
        getPrefs().edit().putString("comment_tips", commentTips).apply();
    }

    public void saveMinCmChars(long minCmChars) {
        getPrefs().edit().putLong("min_cm_chars", minCmChars).apply();
    }

    public void setWhatsappShareShowTips(String country, boolean shown) {
        getPrefs().edit().putBoolean(country + "-whatsapp_share_show_tips", shown).apply();
    }

    public void setPushFromQr(boolean needPush) {
        Log.e("###config", "need_push: " + needPush);
        getPrefs().edit().putBoolean("push_from_qr", needPush).apply();
    }

    public void setHiddenOffline(String country, boolean hidden) {
        getPrefs().edit().putBoolean(country + "-hidden_offline", hidden).apply();
    }

    public void saveOfflinePerCount(int perCount) {
        getPrefs().edit().putInt("offline_per_count", perCount).apply();
    }

    public void saveImageSize(String imageSize) {
        getPrefs().edit().putString("image_size", imageSize).apply();
    }

    /**
     * Preferences store the list as a set, so duplicates and order are lost when it is reloaded.
     * The field keeps the caller's list as passed.
     */
    public void saveCelebrate(List<String> celebrate) {
        getPrefs().edit().putStringSet("celebrate", new HashSet<>(celebrate)).apply();
        celebrateList = celebrate;
    }

    public void setNewsIn24h(String country, boolean newsIn24h) {
        getPrefs().edit().putBoolean(country + "-news_in_24h", newsIn24h).apply();
    }

    public int getOfflinePerCount() {
        // Falls back to ApiHosts.offlinePerCount when nothing has been saved.
        return getPrefs().getInt("offline_per_count", ApiHosts.offlinePerCount);
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("dynamic-config", Context.MODE_PRIVATE);
    }

    public int getPreloadExpiredTime() {
        if (preloadExpiredTime < 0) {
            // The default is 43200, which is 12 hours in seconds.
            preloadExpiredTime = getPrefs().getInt("preload_expired_time", 12 * 60 * 60);
        }
        return preloadExpiredTime;
    }

    public long getQuickReadDelay() {
        if (quickReadDelay == 0) {
            // The default is 600000 ms, which is 10 minutes. A saved 0 looks unloaded, so it is
            // read again on every call.
            quickReadDelay = getPrefs().getLong("quickread_delay_time", 10 * 60 * 1000);
        }
        return quickReadDelay;
    }

    /**
     * Only a cached true is returned directly. A cached false triggers a fresh read whose default
     * is true, so an unset key yields true here.
     */
    public boolean isAutoPlayGif() {
        if (autoPlayGif) {
            return autoPlayGif;
        }
        autoPlayGif = getPrefs().getBoolean("auto_play_gif", true);
        return autoPlayGif;
    }

    public String getJsUrl() {
        return getPrefs().getString("js_url", "");
    }

    public String getCssUrl() {
        return getPrefs().getString("css_url", "");
    }

    public boolean isShowInterest() {
        return getPrefs().getBoolean("show_interest", false);
    }

    public boolean isPushFromQr() {
        return getPrefs().getBoolean("push_from_qr", false);
    }

    public boolean isHiddenOffline() {
        String country = getCurrentCountry();
        // When no per-language value is stored, the default comes from isNotEnOrHi for the current
        // language.
        return getPrefs().getBoolean(country + "-hidden_offline", isNotEnOrHi(country));
    }

    public String getWhatsappIcon() {
        String country = getCurrentCountry();
        return getPrefs().getString(country + "-whatsapp_icon", "");
    }

    public boolean shouldShowWhatsappTips() {
        String country = getCurrentCountry();
        return getPrefs().getBoolean(country + "-whatsapp_share_show_tips", false);
    }

    public boolean isLockScreenNews() {
        return getPrefs().getBoolean("lock_screen_news", false);
    }

    public boolean shouldPreload() {
        // A false flag is read again on every call; once it becomes true it stays cached for the
        // life of the process.
        if (!preloadEnabled) {
            preloadEnabled = getPrefs().getBoolean("preload", false);
        }

        Log.e("", "### should preload news : " + preloadEnabled);

        return preloadEnabled;
    }


    public String getCommentTips() {
        // An empty cache falls through to preferences, and the value read there is not cached.
        if (!TextUtils.isEmpty(commentTipsCache)) {
            return commentTipsCache;
        }
        return getPrefs().getString("comment_tips", "");
    }

    public String getAdmobAppId() {
        return getPrefs().getString("admob_appid", "");
    }

    /**
     * An empty list is treated as not loaded, which makes getCelebrateList reload it from
     * preferences.
     */
    private List<String> celebrateList = new ArrayList<>();

    public List<String> getCelebrateList() {
        if (CollectionUtils.isNotEmpty(celebrateList)) {
            return celebrateList;
        }

        // The set from preferences is copied into a new ArrayList, so changes to the returned list
        // do not touch that set.
        Set<String> strings = getPrefs().getStringSet("celebrate", new HashSet<String>());

        celebrateList = new ArrayList<>(strings);

        return celebrateList;
    }

}

/*
 * Keeps app-wide settings in the "config" SharedPreferences behind one shared instance.
 * checkVersion compares the stored version code and name with the installed ones. On an upgrade it
 * resets the category choice, sets the in-memory newAppInstalled flag, marks logged-in upgraders,
 * may enable the promotion guide and clears old video caches. It then reports a pending update
 * channel and stores the current version. Font and image size are cached in static fields, where
 * -1 means not yet read.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.facebook.User;
import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.support.DebugLog;
import com.belvalin.support.NumberUtils;
import com.belvalin.account.UserManager2;
import com.simple.database.dao.async.AsyncDao;

public final class AppSettings {

    private VersionChecker versionChecker = new VersionChecker();
    private static AppSettings INSTANCE = new AppSettings();
    private static int fontSize = -1, imageSize = -1;
    private boolean newAppInstalled = false;

    private AppSettings() {

    }

    class VersionChecker {
        /**
         * Must run before isNewAppInstalled is relied on, because that flag is set only here or by
         * setNewAppInstalled and is kept only in memory.
         */
        void check(Context context) {
            // The defaults "1" and "1.0" apply when nothing is stored. The values written back at
            // the end are the parsed numbers, so later runs parse those numbers.
            int lastVersionCode = NumberUtils.parseVersionNumber(getPrefs().getString("last_version_code", "1"));
            int lastVersionName = NumberUtils.parseVersionNumber(getPrefs().getString("last_version_name", "1.0"));
            int curVersionCode = NumberUtils.parseVersionNumber(ScreenUtils.getVersionCode(context));
            int curVersionName = NumberUtils.parseVersionNumber(ScreenUtils.getVersionName(context));

            // An increase in either code or name counts as an upgrade; an equal or lower version
            // goes to the else branch.
            if (lastVersionCode < curVersionCode || lastVersionName < curVersionName) { // 有新版本安装
                setChoosedCate(false);
                newAppInstalled = true;

                checkUpgradeFlag(lastVersionCode, curVersionCode);

                // Any previous code below 114 turns the promotion guide on, passing
                // newAppInstalled, which is true at this point.
                if (lastVersionCode < 1 || lastVersionCode < 114) {
                    PromConfig.setshouldShowPromGuide(newAppInstalled);
                }

                clearVideoCaches(lastVersionCode);
            } else {        // 没有新版本，删除更新渠道
                // With no upgrade, the stored update channel is cleared, so the report step below
                // is skipped.
                setUpdateChannel("");
            }

            String curVersionCodeString = String.valueOf(curVersionCode);
            String curVersionNameString = String.valueOf(curVersionName);

            // Reports only when an update channel is stored and either this run is an upgrade or
            // the last report left update_done true.
            if (!TextUtils.isEmpty(getUpdateChannel()) && (newAppInstalled || isUpdateDone())) {
                reportUpdate(getUpdateChannel(), curVersionNameString, curVersionCodeString);
            }

            DebugLog.logError("", "### isNewAppInstalled " + newAppInstalled);

            // Saved after the comparison, so the next launch compares against this version.
            getPrefs().edit().putString("last_version_code", curVersionCodeString).apply();
            getPrefs().edit().putString("last_version_name", curVersionNameString).apply();
        }

        /**
         * Flags the upgrade only when the previous code is above 1, the new code is at least 134
         * and a user is logged in; any exception is printed and ignored.
         */
        private void checkUpgradeFlag(int lastVersionCode, int curVersionCode) {
            try {
                if (lastVersionCode > 1 && curVersionCode >= 134 && UserManager2.getInstance().isLoggedIn()) {
                    // 上个版本是有用户的，标记为升级
                    DailyTipStore.getInstance().setUpgraded(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportUpdate(String channel, String name, String code) {
        // The code string was built from an int in check, so parseInt receives a plain integer
        // here.
        ApiFactory.newAutoUpdateApi().report(channel, name, Integer.parseInt(code), new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean reported) {
                // Only a null result with reported true clears the channel and stores update_done
                // false. Any other outcome stores true, so the next check reports the same channel
                // again.
                boolean updateDone = true;
                if (result == null && reported != null && reported) {
                    setUpdateChannel("");
                    updateDone = false;
                }
                saveUpdateDone(updateDone);
            }
        });
    }

    //clear online and offline video cache
    private void clearVideoCaches(int lastVersionCode){
        // Runs only for previous codes 2 through 139. For example, 120 deletes video rows from the
        // three stores, while 1 or 140 deletes nothing.
        if(1 < lastVersionCode && lastVersionCode < 140){
            NewsRepository.getDao().delete("category=?", new String[]{"video"});
            NewsItemStore.getDao().delete("category=?", new String[]{"video"});
            AsyncDao.create(PreloadNewsCache.class).delete("category=?", new String[]{"video"});
        }
    }

    private void saveUpdateDone(boolean isDone) {
        getPrefs().edit().putBoolean("update_done", isDone).apply();
    }

    /**
     * Writes both the pref and the static cache, so getFontSize needs no reread.
     */
    public void setFontSize(int fontSize) {
        getPrefs().edit().putInt("font_size", fontSize).apply();
        AppSettings.fontSize = fontSize;
    }

    public void checkVersion(Context context) {
        versionChecker.check(context);
    }

    public void setFirstTimeInDetail(String first) {
        getPrefs().edit().putString("first_time_in_detail", first).apply();
    }

    public void setRememberNet(boolean remember) {
        getPrefs().edit().putBoolean("is_remember_net", remember).apply();
    }

    public void setImageSize(int size) {
        // Updates the static cache first, then the pref; getImageSize returns this value without
        // rereading.
        imageSize = size;
        getPrefs().edit().putInt("image_size", size).apply();
    }

    public void setUpdateChannel(String channel) {
        getPrefs().edit().putString("update_channel", channel).apply();
    }

    public void setFirstEnterSetting(boolean first) {
        getPrefs().edit().putBoolean("isFirstEnterSetting", first).apply();
    }

    public boolean isDarkMode() {
        return getPrefs().getInt("mode", 0) == 1;
    }

    public int getFontSize() {
        // Reads the pref once, defaulting to 1, and serves the static copy afterwards.
        if (fontSize == -1) fontSize = getPrefs().getInt("font_size", 1);
        return fontSize;
    }

    public void setOfflineNewsgroup(int group){
        getPrefs().edit().putInt("offline_newsgroup", group).apply();
    }

    public void setChoosedCate(boolean choosed) {
        getPrefs().edit().putBoolean("choosed_cate", choosed).apply();
    }

    public int getImageSize() {
        if (imageSize == -1) imageSize = getPrefs().getInt("image_size", 1);
        return imageSize;
    }

    public void setNewAppInstalled(boolean newAppInstalled) {
        this.newAppInstalled = newAppInstalled;
    }

    public boolean isLargeImage() {
        // Image size 2 is the large setting; a missing pref counts as 1.
        return getImageSize() == 2;
    }

    public void setCateActShow(boolean isShow) {
        getPrefs().edit().putBoolean("cate-act-show", isShow).apply();
    }

    public boolean isRememberNet() {
        return getPrefs().getBoolean("is_remember_net", false);
    }

    public boolean isNotifyEnabled() {
        return getPrefs().getBoolean("open.notify.states", true);
    }

    public boolean isShowScreenNews() {
        return getPrefs().getBoolean("show_screen_news", true);
    }

    public String getFirstTimeInDetail() {
        return getPrefs().getString("first_time_in_detail", "");
    }

    public SharedPreferences getPrefs() {
        // BelvaLinSdk must already hold a context, or every setting call fails.
        return BelvaLinSdk.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void markLaunched() {
        getPrefs().edit().putBoolean("launched", true).apply();
    }

    public boolean isLaunched() {
        return getPrefs().getBoolean("launched", false);
    }

    public void markNotFirstInstall() {
        getPrefs().edit().putBoolean("first-install", false).apply();
    }

    public boolean isFirstInstall() {
        // Reads true until markNotFirstInstall has run.
        return getPrefs().getBoolean("first-install", true);
    }

    public boolean isFirstEnterSettingSaved() {
        return getPrefs().getBoolean("isFirstEnterSetting", true);
    }

    public void incrementOfflineShowTime() {
        // The counter starts at 0, and isOfflineShowFirst is true only after exactly one
        // increment.
        int showTime = getPrefs().getInt("offline_show_time", 0);
        showTime++;
        getPrefs().edit().putInt("offline_show_time", showTime).apply();
    }


    public boolean isOfflineShowFirst() {
        return getPrefs().getInt("offline_show_time", 0) == 1;
    }

    public boolean isNewAppInstalled() {
        return newAppInstalled;
    }

    public boolean isCateActShow() {
        return getPrefs().getBoolean("cate-act-show", false);
    }

    public String getUpdateChannel() {
        return getPrefs().getString("update_channel", "");
    }

    public boolean isUpdateDone() {
        return getPrefs().getBoolean("update_done", false);
    }

    public int getOfflineNewsgroup() {
        return getPrefs().getInt("offline_newsgroup", 0);
    }

    public void markNetWorkEvent() {
        getPrefs().edit().putBoolean("net-work-event", true).apply();
    }

    public boolean hasNetWorkEvent() {
        return getPrefs().getBoolean("net-work-event", false);
    }

    /**
     * The signed-in user, or the device user when nobody is signed in.
     */
    public User getCurrentUser() {
        return UserManager2.getInstance().getCurrentUser();
    }

    public String getUserName() {
        return getCurrentUser().name;
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }
}

/*
 * Stores push settings in one private SharedPreferences file: tokens for two push services, upload
 * and update times, the pull interval and last pull time, the last pulled push ids, and feature
 * flags. The single instance has no fields of its own, and each accessor reads the prefs again.
 * Pull interval and pull time are the exception: they are memoised in static fields that their
 * setters keep in step. Writes use apply, so a later read sees the value at once while the disk
 * write finishes in the background.
 */
package com.belvalin.mvp.ui.push.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.BelvaLinSdk;

public class PushConfig {

    /**
     * All keys live in this one file, and changing a key string means the value stored under the
     * old string is no longer read.
     */
    private static final String NAME = "push-config";

    private static final String PUSH_ERR_LOG = "push_err_log";
    private static final String LAST_UPDATE_TIME = "update-time";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String GCM_TOKEN_UPLOAD_TIME = "gcm_token_upload_time";
    private static final String MI_TOKEN_UPLOAD_TIME = "mi_token_upload_time";
    private static final String XIAOMI_TOKEN = "xiaomi_token";
    private static final String PUSH_TIME = "pull_time";
    private static final String PUSH_INTERVAL = "pull_interval";
    private static final String IS_PUSH_HISTORY_ENABLED = "push_history_enable";
    private static final String NEED_PULL = "need_pull";
    private static final String OFFLINE_PUSH_HISTORY_ID="offline-pull-push-id";
    private static final String PUSH_HISTORY_ID = "pull-push-id";
    private static final String TOKEN_EXPIRED_TIME = "token_expired_time";
    private static final String TOKEN_CLEAR = "token_clear";

    /**
     * Created eagerly when the class loads, and the private constructor makes this the only
     * instance.
     */
    private static PushConfig sInstance = new PushConfig();

    public static PushConfig getInstance() {
        return sInstance;
    }



    /**
     * Zero marks a value that is not loaded yet, so the first getter call reads the prefs, and a
     * stored zero is read again on every call.
     */
    private static int cachedPullInterval;
    private static long cachedPullTime;

    private PushConfig() {

    }

    public void recordUpdateTime() {
        getPrefs().edit().putLong(LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
    }
    public long getUpdateTime() {
        // With nothing stored this returns the current time, not zero.
        return getPrefs().getLong(LAST_UPDATE_TIME, System.currentTimeMillis());
    }

    public void setGcmToken(String token) {
        getPrefs().edit().putString(GCM_TOKEN, token).apply();
    }

    public String getGcmToken() {
        return getPrefs().getString(GCM_TOKEN, "");
    }

    public void setXiaomiToken(String token) {
        getPrefs().edit().putString(XIAOMI_TOKEN, token).apply();
    }
    public String getXiaomiToken() {
        return getPrefs().getString(XIAOMI_TOKEN, "");
    }

    public void recordGcmTokenUploadTime() {
        getPrefs().edit().putLong(GCM_TOKEN_UPLOAD_TIME, System.currentTimeMillis()).apply();
    }

    public long getGcmTokenUploadTime() {
        // Zero means no upload has been recorded.
        return getPrefs().getLong(GCM_TOKEN_UPLOAD_TIME, 0);
    }

    public void recordMiTokenUploadTime() {
        getPrefs().edit().putLong(MI_TOKEN_UPLOAD_TIME, System.currentTimeMillis()).apply();
    }
    public long getMiTokenUploadTime() {
        return getPrefs().getLong(MI_TOKEN_UPLOAD_TIME, 0);
    }

    public long getTokenExpiredTime() {
        // Defaults to 168 when unset; the setter below ignores values that are not positive, so
        // this value can't be set to zero.
        return getPrefs().getLong(TOKEN_EXPIRED_TIME, 168);
    }

    public long getPullInterval() {
        if (cachedPullInterval == 0) {
            // Defaults to 30; PushScheduler.shouldPull compares it with the minutes elapsed since
            // the last pull.
            cachedPullInterval = getPrefs().getInt(PUSH_INTERVAL, 30);
        }
        return cachedPullInterval;
    }
    public void setPullInterval(int interval){
        // The static cache is updated together with the prefs, so later getters skip the read.
        cachedPullInterval = interval;
        getPrefs().edit().putInt(PUSH_INTERVAL,interval).apply();
    }

    public long getPullTime() {
        if (cachedPullTime == 0) {
            // Zero means no pull has been recorded, and shouldPull always allows a pull in that
            // case.
            cachedPullTime = getPrefs().getLong(PUSH_TIME, 0);
        }
        return cachedPullTime;
    }

    public void setPullTime(long time){
        cachedPullTime = time;
        getPrefs().edit().putLong(PUSH_TIME, time).apply();
    }
    public void setTokenExpiredTime(Long time){
        if (time > 0){
            getPrefs().edit().putLong(TOKEN_EXPIRED_TIME,time).apply();
        }
    }

    public void setPullPushId(String id) {
        getPrefs().edit().putString(PUSH_HISTORY_ID, id).apply();
    }

    public String getPullPushId() {
        // Null until setPullPushId has stored a value.
        return getPrefs().getString(PUSH_HISTORY_ID, null);
    }

    public void setOfflinePullPushId(String id) {
        getPrefs().edit().putString(OFFLINE_PUSH_HISTORY_ID, id).apply();
    }

    public String getOfflinePullPushId() {
        return getPrefs().getString(OFFLINE_PUSH_HISTORY_ID, null);
    }
    public boolean isNeedPull(){
        return getPrefs().getBoolean(NEED_PULL, false);
    }

    public void setNeedPull(){
        // Only ever sets the flag to true; PushScheduler.start sets it on its first call and
        // returns without pulling.
        getPrefs().edit().putBoolean(NEED_PULL, true).apply();
    }


    public SharedPreferences getPrefs() {
        // The SDK context is looked up on every call, so it must be available before any accessor
        // runs.
        return BelvaLinSdk.getContext().getSharedPreferences(
                NAME, Context.MODE_PRIVATE);
    }
    public void setPushErrLogEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(PUSH_ERR_LOG, enabled).apply();
    }

    public boolean isPushErrLogEnabled() {
        // Off until the remote config turns it on.
        return getPrefs().getBoolean(PUSH_ERR_LOG, false);
    }

    public void setTokenClear(boolean isTokenClear){
        getPrefs().edit().putBoolean(TOKEN_CLEAR,isTokenClear).apply();
    }

    public boolean isTokenClear(){
        // Unlike the other flags, this one defaults to true.
        return getPrefs().getBoolean(TOKEN_CLEAR,true);
    }

    public void setPushHistoryEnabled(boolean enabled){
        getPrefs().edit().putBoolean(IS_PUSH_HISTORY_ENABLED,enabled).apply();
    }
    public boolean isPushHistoryEnabled(){
        return  getPrefs().getBoolean(IS_PUSH_HISTORY_ENABLED,false);
    }
}

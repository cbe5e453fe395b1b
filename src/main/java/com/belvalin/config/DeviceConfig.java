/*
 * Keeps device identity and the device's user in the "config" preferences. Static fields cache the
 * device id, the current User, the advertising id and the anonymous avatar URL. A device id comes
 * from DeviceIdProvider only when LanguageManager enables hashed ids: ensureDeviceId generates one
 * when none is stored, and getDeviceId loads the id from the cache or from preferences. saveUser
 * and getUser mirror the user's id and token between memory and disk.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.BelvaLinSdk;
import com.belvalin.facebook.User;
import com.belvalin.host.LanguageManager;
import com.belvalin.support.DeviceIdProvider;

public final class DeviceConfig {
    private final static DeviceIdProvider idGenerator = new DeviceIdProvider();
    /**
     * An empty value means the id is not loaded yet; loadDeviceUniqueId and generateDeviceId use
     * that as their trigger.
     */
    private static String deviceUniqueId = "";
    private static User cachedUser = null;
    private static DeviceConfig instance = new DeviceConfig();
    private static String anonymousUserImg;

    private DeviceConfig() {
    }

    public static DeviceConfig getInstance() {
        return instance;
    }

    public void setRegistered(boolean registered) {
        SharedPreferences preferences = getPrefs();
        // Uses commit, so the write finishes before the method returns. isRegistered reads this
        // same "registed" key, so the two must match.
        preferences.edit().putBoolean("registed", registered).commit();
    }

    /**
     * Does nothing when an id is already cached or hashed ids are disabled; otherwise it puts the
     * provider's id in memory and in preferences.
     */
    public void generateDeviceId() {
        if (TextUtils.isEmpty(deviceUniqueId)) {
            if (LanguageManager.getInstance().isHashedDeviceIdEnabled(BelvaLinSdk.getContext())) {
                deviceUniqueId = idGenerator.getDeviceId(BelvaLinSdk.getContext());
                saveDeviceUniqueId(deviceUniqueId);
            }
        }
    }

    public boolean isRegistered() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("registed", false);
    }

    public void saveUser(User user) {
        cachedUser = user;
        // user must be non-null. The id and token go to disk so that getUser can rebuild the user
        // after a restart.
        getPrefs().edit().putString("device_uid", user.id)
                .putString("device_user_token", user.token)
                .apply();
    }

    /**
     * Takes the cached or stored id. When hashed ids are enabled it passes that id through
     * DeviceIdProvider.ensureNonEmptyDid; when they are disabled the result can be "".
     */
    public String getDeviceId() {
        String did = loadDeviceUniqueId();
        deviceUniqueId = did;

        if (LanguageManager.getInstance().isHashedDeviceIdEnabled(BelvaLinSdk.getContext())) {
            deviceUniqueId = DeviceIdProvider.ensureNonEmptyDid(deviceUniqueId);
        }

        return deviceUniqueId;
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public User getUser() {
        if (cachedUser == null) {
            cachedUser = new User();
        }
        // The id and token are reloaded from preferences whenever the cached id is empty, so a
        // user saved with an empty id is read again on each call.
        if (TextUtils.isEmpty(cachedUser.id)) {
            cachedUser.id = getPrefs().getString("device_uid", "");
            cachedUser.token = getPrefs().getString("device_user_token", "");
        }
        return cachedUser;
    }

    public void saveDeviceUniqueId(String did) {
        // Empty ids are ignored, so this never overwrites a stored id with "".
        if (TextUtils.isEmpty(did)) {
            return;
        }
        deviceUniqueId = did;
        getPrefs().edit().putString("device_unique_id", did).apply();

    }

    public String getAdvertisingId() {
        // Loads lazily; an empty stored value means preferences are read again on every call.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = getPrefs().getString("advertising_id", "");
        }
        return advertisingId;
    }

    /**
     * Checks for a cached or stored id before generating one, so an existing id survives across
     * launches.
     */
    public void ensureDeviceId() {
        if (TextUtils.isEmpty(getInstance().loadDeviceUniqueId())) {
            getInstance().generateDeviceId();
        }
    }

    public void saveGroup(String group) {
        getPrefs().edit().putString("group", group).apply();
        Log.e("", "### user group : " + group);
    }

    public String getGroup() {
        return getPrefs().getString("group", "");
    }

    /**
     * Static cache behind getAdvertisingId, filled by saveAdvertisingId.
     */
    static String advertisingId;

    public void saveAdvertisingId(String id) {
        advertisingId = id;
        getPrefs().edit().putString("advertising_id", id).apply();
    }

    public void saveFetchCateTime(String time) {
        getPrefs().edit().putString("fetch_cate_time", time).apply();
    }

    public String getFetchCateTime() {
        return getPrefs().getString("fetch_cate_time", "");
    }

    public String loadDeviceUniqueId() {
        // Reads preferences only while the cache is empty; after the first non-empty read, the
        // cached id is returned directly.
        if (TextUtils.isEmpty(deviceUniqueId)) {
            deviceUniqueId = getPrefs().getString("device_unique_id", "");
        }
        return deviceUniqueId;
    }

    public void saveAnonymousName(String name) {
        getPrefs().edit().putString("anonymous_name", name).apply();
    }

    public String getAnonymousName() {
        return getPrefs().getString("anonymous_name", "");
    }

    public void saveAnonymousUserImg(String url) {
        getPrefs().edit().putString("anonymous_user_img", url).apply();
        anonymousUserImg = url;
    }

    public String getAnonymousUserImg() {
        // Cached lazily; an empty stored URL means preferences are read on every call.
        if (TextUtils.isEmpty(anonymousUserImg)) {
            anonymousUserImg = getPrefs().getString("anonymous_user_img", "");
        }
        return anonymousUserImg;
    }
}

package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.BelvaLinSdk;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfig {

    protected final String configName;

    protected JSONObject remoteJson;

    /**
     * Runs during each subclass's static INSTANCE setup, so BelvaLinSdk's context must exist first.
     * A malformed cache leaves remoteJson null.
     */
    public RemoteConfig(String configName) {
        // Must be assigned before the read below, because getPrefs uses configName as the file
        // name.
        this.configName = configName;

        try {
            // 读取本地缓存
            String localString = getString(RAW_STRING, "{}");
            if (!TextUtils.isEmpty(localString)) {
                remoteJson = new JSONObject(localString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void saveInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putInt(key, value).apply();
        }
    }

    public void saveLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putLong(key, value).apply();
        }
    }

    public void saveString(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putString(key, value).apply();
        }
    }

    public void saveBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putBoolean(key, value).apply();
        }
    }

    private static final String RAW_STRING = "RAW_STRING";

    public void saveRemoteConfig(String raw) {
        // Empty or null input becomes "{}", which replaces remoteJson with an empty object.
        if (TextUtils.isEmpty(raw)) {
            raw = "{}";

        }
        if (!TextUtils.isEmpty(raw) && raw.contains("res")) {
            Log.e("", "### ===> 拿到 remote config : " + raw);
        }

        try {
            // The raw text is cached only after it parses, so invalid JSON leaves both remoteJson
            // and the cache as they were.
            remoteJson = new JSONObject(raw);

            // 缓存到本地
            saveString(RAW_STRING, raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInt(String field, int defaultValue) {
        // An empty or null field name returns the default without touching prefs, and the other
        // typed getters behave the same way.
        if (!TextUtils.isEmpty(field)) {
            return getPrefs().getInt(field, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public long getLong(String field, long defaultValue) {
        if (!TextUtils.isEmpty(field)) {
            return getPrefs().getLong(field, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public String getString(String field, String defaultValue) {
        if (!TextUtils.isEmpty(field)) {
            return getPrefs().getString(field, defaultValue);
        } else {
            return defaultValue;
        }
    }


    /**
     * Returns null when remoteJson is null, the key is missing or its value is not an object.
     */
    public JSONObject getJsonObject(String key){
        return remoteJson != null ? remoteJson.optJSONObject(key) : null;
    }

    public boolean getBoolean(String field, boolean defaultValue) {
        if (!TextUtils.isEmpty(field)) {
            return getPrefs().getBoolean(field, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Reads the parsed remote JSON, not the prefs written by saveInt, so the two stores can hold
     * different values.
     */
    public int optInt(String field, int defaultValue) {
        return remoteJson != null ? remoteJson.optInt(field, defaultValue) : defaultValue;
    }

    public String optString(String field, String defaultValue) {
        return remoteJson != null ? remoteJson.optString(field, defaultValue) : defaultValue;
    }

    public boolean optBoolean(String field, boolean defaultValue) {
        return remoteJson != null ? remoteJson.optBoolean(field, defaultValue) : defaultValue;
    }

    protected SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences(configName, Context.MODE_PRIVATE);
    }
}

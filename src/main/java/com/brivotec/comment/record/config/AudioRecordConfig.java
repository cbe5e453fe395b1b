/*
 * Keeps the audio recording settings as a JSON object. It is loaded once from app-private shared
 * preferences when the single instance is built, and each non-empty saveConfig call replaces it.
 * The getters read integer keys from it and apply defaults and lower bounds.
 */
package com.brivotec.comment.record.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivotec.comment.CommentSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordConfig {
    private static AudioRecordConfig instance;

    private JSONObject config;

    /**
     * The inner null check stops two threads that both passed the outer check from each creating
     * an instance.
     */
    public static AudioRecordConfig getInstance() {
        if (instance == null) {
            synchronized (AudioRecordConfig.class) {
                if (instance == null) {
                    instance = new AudioRecordConfig();
                }
            }
        }

        return instance;
    }

    private AudioRecordConfig() {
        parseConfig(readPref("audio_record","{}"));
    }

    private String readPref(String key, String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return getPrefs().getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * If parsing fails, config keeps its earlier object; the finally block supplies an empty one
     * only when none existed yet, as on a first load of bad text.
     */
    private void parseConfig(String json) {
        try {
            this.config = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if(this.config == null){
                this.config = new JSONObject();
            }
        }
    }

    public void saveConfig(String json) {
        if (!TextUtils.isEmpty(json)) {
            // The string is stored before it is parsed, so text that fails to parse is still kept
            // in preferences.
            getPrefs().edit().putString("audio_record", json).apply();
            parseConfig(json);
        }
    }

    public int getMinTime() {
        return getConfig() != null ? config.optInt("min_time", 1) : 1;
    }

    public int getMaxTime() {
        int maxTime = getConfig() != null ? config.optInt("max_time", 60) : 60;
        // A stored 0 or negative max_time comes back as 1.
        return Math.max(maxTime, 1);
    }

    public int getBitRate() {
        int rate = getConfig() !=null ? config.optInt("bit_rate", 64 * 1024) : 64 * 1024;
        // Floored at 18 * 1024: a stored 16000 yields 18432, and a missing key yields 65536.
        return Math.max(rate, 18*1024);
    }

    public JSONObject getConfig() {
        return config;
    }

    protected SharedPreferences getPrefs() {
        return CommentSDK.getInstance().getContext().getSharedPreferences("audio_record.pref", Context.MODE_PRIVATE);
    }
}

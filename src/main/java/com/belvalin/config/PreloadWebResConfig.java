/*
 * Caches a remote config whose "res" array lists web resources, and hands each one to AdPreloader.
 * Preloading runs after each saved config and can also be called directly. It needs a parsed
 * config and a registered device.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.belvalin.ads.AdPreloader;
import com.belvalin.ads.listener.AdLoadCallback;

import org.json.JSONArray;

public class PreloadWebResConfig extends RemoteConfig {

    private static final PreloadWebResConfig INSTANCE = new PreloadWebResConfig();

    /**
     * A shared no-op callback, so preload outcomes are dropped.
     */
    private AdLoadCallback emptyCallback = new AdLoadCallback() {
        @Override
        public void onFailure(String message) {

        }

        @Override
        public void onSuccess() {

        }
    };

    private PreloadWebResConfig() {
        super("PreloadWebResConfig");
    }

    public static PreloadWebResConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public void saveRemoteConfig(String json) {
        // The base save must run first so that remoteJson holds the new data before preloading
        // reads it.
        super.saveRemoteConfig(json);
        preloadWebRes();
    }

    public void preloadWebRes() {
        if (remoteJson != null && DeviceConfig.getInstance().isRegistered()) {
            JSONArray array = remoteJson.optJSONArray("res");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Empty entries, including missing ones that optString turns into empty
                    // strings, are skipped.
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        // relative paths are resolved against the static host
                        if (!url.startsWith("http")) url = "http://static.example" + url;
                        AdPreloader.getInstance().preload(url, emptyCallback);
                    }
                }
            }
        }
    }
}

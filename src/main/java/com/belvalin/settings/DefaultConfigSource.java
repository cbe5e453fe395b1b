package com.belvalin.settings;

import com.belvalin.BelvaLinSdk;

/**
 * The config used when the app installs none: no fixed host, keys or CDN host (the API host comes
 * from the chosen language), the SDK's app id and English.
 */
public class DefaultConfigSource implements ConfigSource {

    @Override
    public String getHost() {
        return "";
    }

    @Override
    public String getApiKey() {
        return "";
    }

    @Override
    public String getAppId() {
        return BelvaLinSdk.appId;
    }

    @Override
    public String getCdnHost() {
        return "";
    }

    @Override
    public String getLocale() {
        return "en";
    }
}

package com.belvalin.settings;

import com.belvalin.BelvaLinSdk;

/**
 * The source used until an application installs its own. It names no host, key or CDN, so the
 * API host comes from ApiHosts alone, and the app id is BelvaLinSdk.appId.
 */
class DefaultConfigSource implements ConfigSource {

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
        return "";
    }
}

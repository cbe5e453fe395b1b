package com.belvalin.settings;

/**
 * 为newsdog 提供配置
 */
public interface ConfigSource {
    /**
     * Installed with ConfigHolder.setConfig; with none set, DefaultConfigSource is used.
     */
    String getHost();

    String getApiKey();

    String getAppId();

    String getCdnHost();

    String getLocale();
}

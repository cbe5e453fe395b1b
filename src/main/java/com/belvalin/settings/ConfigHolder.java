/*
 * Lazily supplies the ConfigSource that the rest of the code reads. getConfig creates a
 * DefaultConfigSource on first use unless setConfig installed another, and setConfig(null) makes
 * the next getConfig fall back to a new default.
 */
package com.belvalin.settings;

/**
 * 可以持有新的 ConfigSource 引用, 平时读取配置的地方使用 getConfig()
 */
public final class ConfigHolder {
    public static String tag = "";

    private static ConfigHolder INSTANCE = new ConfigHolder();

    private ConfigSource config = null;

    ConfigHolder() {
    }

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    private void ensureConfig() {
        if (config != null) {
            return;
        }
        config = new DefaultConfigSource();

    }

    public void setConfig(ConfigSource config) {
        this.config = config;
    }

    public ConfigSource getConfig() {
        ensureConfig();
        return this.config;
    }
}

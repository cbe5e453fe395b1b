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

    /**
     * The Flurry key is the API key unless a source gives its own.
     */
    default String getFlurryKey() {
        return getApiKey();
    }

    /**
     * Sent as "app_type" when the device registers or a user logs in: which app this is.
     */
    default String getAppType() {
        return getAppId();
    }

    /**
     * Sent as the common "app_mode" query parameter; empty unless a source names a mode.
     */
    default String getAppMode() {
        return "";
    }

    /**
     * Path segment of users/mine/binding/<type>/ for a Google (FCM) push token.
     */
    default String getGcmBindingType() {
        return "gcm";
    }

    /**
     * Path segment of users/mine/binding/<type>/ for a Xiaomi push token.
     */
    default String getXiaomiBindingType() {
        return "xiaomi";
    }
}

/*
 * Keeps the current API host and ten versioned base URLs as shared static state. initHost asks
 * HostManager for the current language's host, stores it through setHost, then calls updateUrls to
 * rebuild the URLs. Before building, updateUrls may change the host in three steps: a mock
 * provider host on regression Nexus devices, then a language default if the host is still empty,
 * then a developer-configured URL, which overrides both. Until updateUrls runs, every apiVnUrl
 * field is an empty string.
 */
package com.belvalin.hostconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.host.LanguageManager;

import java.lang.reflect.Constructor;

public final class ApiHosts {
    /**
     * An empty host is what lets selectDefaultHost fall back to a language default.
     */
    private static String host = "";

    public static String apiV1Url = "";
    public static String apiV2Url = "";
    public static String apiV3Url = "";
    public static String apiV4Url = "";
    public static String apiV5Url = "";
    public static String apiV6Url = "";
    public static String apiV7Url = "";
    public static String apiV8Url = "";
    public static String apiV9Url = "";
    public static String apiV10Url = "";

    public static int offlinePerCount = 30;

    public static void initHost(Context context) {
        if (context == null) {
            return;
        }
        // setHost ignores a null or empty lookup result, so the host chosen earlier stays in
        // place.
        setHost(HostManager.getInstance().getHost(context));
        updateUrls();
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String hostCode) {
        if (hostCode != null && !TextUtils.isEmpty(hostCode)) {
            host = hostCode;
        }
    }

    public static void updateUrls() {
        selectDefaultHost();

        // This runs after selectDefaultHost and writes to host itself, so a developer URL beats
        // the mock and language hosts and is also what getHost returns afterwards.
        if(!TextUtils.isEmpty(DeveloperConfig.getInstance().getUrl())) {
            host = DeveloperConfig.getInstance().getUrl();
            Log.e("","### develop host url : " + host);
        }

        apiV1Url = host + "/v1/";
        apiV2Url = host + "/v2/";
        apiV3Url = host + "/v3/";
        apiV4Url = host + "/v4/";
        apiV5Url = host + "/v5/";
        apiV6Url = host + "/v6/";
        apiV7Url = host + "/v7/";
        apiV8Url = host + "/v8/";
        apiV9Url = host + "/v9/";
        apiV10Url = host + "/v10/";
    }

    public static String getApiV1Url() {
        return apiV1Url;
    }

    private static void selectDefaultHost() {
        // The mock provider is loaded by reflection only when both checks pass. A missing class, a
        // failed constructor or a failed cast is caught, and the host is left unchanged.
        if ("regression".equalsIgnoreCase(BelvaLinSdk.appId) && Build.MODEL.contains("Nexus")) {
            try {
                Class entryClazz = Class.forName("com.belvalin.net.protocol.MockServerHostProvider");
                Constructor constructor = entryClazz.getConstructor();
                HostProvider entry = (HostProvider) constructor.newInstance();
                host = entry.getUrl();
                Log.e("","### mock host is : " + host);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(host)) {
            String defaultHost;
            if(LanguageManager.getInstance().isHindi(BelvaLinSdk.getContext())){
                defaultHost = "https://api.hindi.portal.example";
            } else if(LanguageManager.getInstance().isEnglish(BelvaLinSdk.getContext())){
                defaultHost = "https://api.portal.example";
            } else if(LanguageManager.getInstance().isTamil(BelvaLinSdk.getContext())){
                defaultHost = "https://api.tamil.portal.example";
            } else if(LanguageManager.getInstance().isTelugu(BelvaLinSdk.getContext())){
                defaultHost = "https://api.telugu.portal.example";
            } else if(LanguageManager.getInstance().isMalayalam(BelvaLinSdk.getContext())){
                defaultHost = "https://api.malayalam.portal.example";
            } else if(LanguageManager.getInstance().isPunjabi(BelvaLinSdk.getContext())){
                defaultHost = "https://api.punjabi.portal.example";
            } else if (LanguageManager.getInstance().isMarathi(BelvaLinSdk.getContext())) {
                defaultHost = "https://api.marathi.portal.example";
            } else {
                // No matching language leaves host empty, so the URLs built afterwards have no
                // host part.
                return;
            }
            host = defaultHost;
        }
    }
}

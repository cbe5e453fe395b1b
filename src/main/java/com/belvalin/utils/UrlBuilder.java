/*
 * Adds the shared query parameters to a URL or app protocol string. lang is set to the current app
 * language, vcode is forced to 200, and id is appended when debug info is given.
 */
package com.belvalin.utils;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;

public class UrlBuilder {

    private static String appendQueryMarker(String url) {
        return url.contains("?") ? url + "&" : url + "?";
    }

    public static String addCommonParams(String protocol, String debugInfo) {
        if (!TextUtils.isEmpty(protocol)) {
            String lang = LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());

            if (protocol.contains("lang=")) {
                // Existing values are replaced in place, so calling this twice does not duplicate
                // lang or vcode.
                protocol = protocol.replaceAll("\\blang=[\\w-]*", "lang=" + lang);
            } else {
                protocol = appendQueryMarker(protocol) + "lang=" + lang;
            }

            if (protocol.contains("vcode=")) {
                protocol = protocol.replaceAll("\\bvcode=\\w*", "vcode=" + 200);
            } else {
                protocol = appendQueryMarker(protocol) + "vcode=" + 200;
            }

            if (!TextUtils.isEmpty(debugInfo)) {
                protocol = appendQueryMarker(protocol) + "id=" + debugInfo;
            }
        }
        return protocol;
    }
}

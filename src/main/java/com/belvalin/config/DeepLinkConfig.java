/*
 * Parses deep links that use the "belvalin" scheme, and keeps deferred links plus a fetched flag
 * in the "deeplink-config" preferences. parseLinkParts is static and reads no stored state; the
 * other methods are save/get pairs over three keys.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;

public class DeepLinkConfig {
    private static DeepLinkConfig instance = new DeepLinkConfig();

    public static DeepLinkConfig getInstance() {
        return instance;
    }

    private DeepLinkConfig() {
    }

    public void saveDeferredLink(String url) {
        getPrefs().edit().putString("deferred-link", url).apply();
    }

    public SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("deeplink-config", Context.MODE_PRIVATE);
    }

    public static String[] parseLinkParts(String url) {
        Uri uri = Uri.parse(url);

        if (!isBelvalinUri(uri)) {
            return null;
        }


        String[] parts = null;

        String host = uri.getHost();
        if (host.equalsIgnoreCase("main-tab")) {
            // The tab name is everything after the last slash of the raw string, so a query string
            // there becomes part of the name.
            parts = new String[]{"category", "", url.substring(url.lastIndexOf("/") + 1), ""};
        } else if (host.equalsIgnoreCase("detail")) {
            parts = new String[]{uri.getQueryParameter("type"), uri.getQueryParameter("lang"), "", uri.getQueryParameter("id")};
        }

        return parts;
    }

    private static boolean isBelvalinUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String schema = uri.getScheme();

        // Requiring a non-empty host is what lets parseLinkParts call host.equalsIgnoreCase
        // without a null check.
        if (!TextUtils.isEmpty(schema) && schema.equalsIgnoreCase("belvalin")) {
            return !TextUtils.isEmpty(uri.getHost());
        }
        return false;
    }

    public void saveFbDeferredLink(String uri) {
        getPrefs().edit().putString("fb-deferred-link", uri).apply();
    }

    public String getDeferredLink() {
        return getPrefs().getString("deferred-link", "");
    }

    public String getFbDeferredLink() {
        return getPrefs().getString("fb-deferred-link", "");
    }

    /**
     * Nothing in this class resets the flag, so once set, hasFetchedLink keeps returning true.
     */
    public void markFetched() {
        getPrefs().edit().putBoolean("has-fetch-link", true).apply();
    }

    public boolean hasFetchedLink() {
        return getPrefs().getBoolean("has-fetch-link", false);
    }
}

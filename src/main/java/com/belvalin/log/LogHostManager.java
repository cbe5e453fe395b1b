/*
 * Keeps the current log-upload host as a static index into a fixed table of three hosts. The index
 * is persisted through HostConfig, so it survives restarts. loadCurrentHost restores it and
 * rotateHost advances it after a failure; both return the base URL, which is the host plus "/v1".
 */
package com.belvalin.log;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.host.prefs.HostConfig;

public class LogHostManager {
    private static int hostIndex;
    private static SparseArray<String> hosts;
    private static String currentHost = "";

    static {
        hosts = new SparseArray<>();
        hosts.put(0, "https://log.primary.example");
        hosts.put(1, "https://log.secondary.example");
        hosts.put(2, "https://log.tertiary.example");
    }

    public static String loadCurrentHost() {
        hostIndex = HostConfig.getLogHostIndex(BelvaLinSdk.getContext());
        // A stored index past the end of the table falls back to the first host.
        if (hostIndex >= hosts.size()) {
            hostIndex = 0;
        }
        return applyHost();
    }

    // Moves to the next host only when the failed host is still the current one.
    public static String rotateHost(String host) {
        // An empty host, or one equal to currentHost, advances the index with wrap-around; with
        // three hosts, index 2 becomes 0. Any other host means a rotation has already happened, so
        // the current base is returned unchanged.
        if (TextUtils.isEmpty(host) || host.equals(currentHost)) {
            hostIndex++;

            if (hostIndex >= hosts.size()) {
                hostIndex = 0;
            }

            HostConfig.setLogHostIndex(BelvaLinSdk.getContext(), hostIndex);

            return applyHost();
        }

        return baseUrl();
    }

    public static int hostCount() {
        return hosts.size();
    }

    private static String applyHost() {
        String host = hosts.get(hostIndex);

        if (TextUtils.isEmpty(host)) {
            host = "https://log.primary.example";
        }

        // A non-empty developer URL overrides the table entry, so every index then resolves to
        // that URL.
        if (!TextUtils.isEmpty(DeveloperConfig.getInstance().getUrl())) {
            host = DeveloperConfig.getInstance().getUrl();
        }

        currentHost = host;

        return baseUrl();
    }

    private static String baseUrl() {
        return currentHost + "/v1";
    }
}

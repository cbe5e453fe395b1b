/*
 * Lazily created singleton that maps the current language id to a Language and reads that
 * language's host. refreshHost advances the language to its next host, then has ApiHosts rebuild
 * its URLs. Refreshes are throttled: a refresh within three seconds of the last one that ran is
 * skipped.
 */
package com.belvalin.hostconfig;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.host.Language;
import com.belvalin.host.LanguageManager;

public class HostManager {
    private long lastRefreshTime = 0;
    private boolean forceRefresh = false;

    public static Language toLanguage(String id) {
        // An empty id maps to EN. Any other id goes through Language.fromCode, which callers treat
        // as possibly null.
        if(TextUtils.isEmpty(id)) {
            return Language.EN;
        }
        return Language.fromCode(id);
    }

    private HostManager() {}

    private static HostManager instance;
    public static HostManager getInstance() {
        if (instance == null) {
            synchronized (HostManager.class) {
                if (instance == null) {
                    instance = new HostManager();
                }
            }
        }
        return instance;
    }

    // 获取对应语种的Host抬头
    private String getCodeFor(String languageId) {
        Language language = toLanguage(languageId);
        return language != null ? language.getCurrentHost() : "";
    }

    // 3秒内重复刷新时跳过
    private boolean shouldThrottle() {
        long now = System.currentTimeMillis();
        long duration = now - lastRefreshTime;
        // A lastRefreshTime of 0 means the first call always passes. The time is stored only when
        // a refresh passes, so with a pass at 10.0s, a call at 12.0s is skipped and a call at
        // 13.5s passes.
        if (lastRefreshTime > 0 && duration < 3 * 1000 && !forceRefresh) {
            return true;
        }
        lastRefreshTime = now;
        return false;
    }

    public void refreshHost(Context context){
        if (shouldThrottle()) {
            return;
        }

        Language language = toLanguage(LanguageManager.getInstance().getLanguage(context));
        if(language != null) {
            // nextHost advances the language's current host. initHost then re-reads it through
            // getHost, which calls getCurrentHost, and rebuilds the ApiHosts URLs.
            String hostCode = language.nextHost();
            ApiHosts.setHost(hostCode);
            ApiHosts.initHost(context);
        }
    }

    public String getHost(Context context){
        return getCodeFor(LanguageManager.getInstance().getLanguage(context));
    }
}

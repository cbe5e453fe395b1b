/*
 * Sends Flurry timed events for opening an article and for fetching article lists. Each method
 * builds one parameter map and logs it twice: once under a fixed event name, and once under that
 * name with the language from LanguageManager appended.
 */
package com.belvalin.mvp.ui.newsdetail.helper;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public final class ArticleEventLogger {
    public static final void logReadArticle(final String category, String source, final boolean isPartnerMedia) {
        final Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("cate", category);
        // A null or empty source is recorded as "main", so the source parameter is never empty.
        if (TextUtils.isEmpty(source)) {
            source = "main";
        }
        hashMap.put("source", source);
        try {
            hashMap.put("is_partner_media", String.valueOf(isPartnerMedia));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        FlurryAgent.logEvent("readArticle", hashMap, true);
        // The same map goes with both events, so the plain and the language-suffixed counts carry
        // identical parameters.
        FlurryAgent.logEvent("readArticle_" + LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()), hashMap, true);
    }

    public static final void logGetArticles(final String category, final String type, final boolean tap) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("cate", category);
        hashMap.put("type", type);
        hashMap.put("tap", String.valueOf(tap));
        FlurryAgent.logEvent("getArticles", hashMap, true);
        FlurryAgent.logEvent("getArticles_" + LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()), hashMap, true);
    }
}

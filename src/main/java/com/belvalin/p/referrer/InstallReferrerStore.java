/*
 * Provides the install referrer. The value ReferrerReceiver currently holds is preferred; the one
 * saved under "install_referrer" in the SDK's private preferences is used when that is empty. The
 * same preferences file also records whether the referrer was sent.
 */
package com.belvalin.p.referrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.receiver.ReferrerReceiver;
import com.belvalin.support.DebugLog;

public final class InstallReferrerStore {
    private static String referrer = "";

    static SharedPreferences prefs;

    public static String getReferrer(Context context) {
        // The static field is overwritten on each call, so it only mirrors the last lookup.
        referrer = ReferrerReceiver.getInstallReferrer();
        DebugLog.logError("", "### reflect sInstallReferrer = " + referrer);
        if (TextUtils.isEmpty(referrer)) {
            referrer = getPrefs(context).getString("install_referrer", "");
        }
        return referrer;
    }

    public static void saveReferrer(Context context, String referrer) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("install_referrer", referrer);
        editor.apply();
    }

    public static void markReferrerSent(Context context) {
        getPrefs(context)
                .edit()
                .putBoolean("referrer_sent", true)
                .apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Created with the first context passed in and reused for all later calls.
        if (null == prefs) {
            prefs = context.getSharedPreferences("avazu.config", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}

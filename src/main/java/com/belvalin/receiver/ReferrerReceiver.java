package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.p.referrer.InstallReferrerStore;

/**
 * Receives the referrer the store broadcasts after an install
 * ("com.android.vending.INSTALL_REFERRER", extra "referrer"). The value is kept for this process
 * and saved, so later launches still find it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private static String sInstallReferrer = "";

    /**
     * The referrer received in this process, or "" when none came.
     */
    public static String getInstallReferrer() {
        return sInstallReferrer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (!TextUtils.isEmpty(referrer)) {
            sInstallReferrer = referrer;
            InstallReferrerStore.saveReferrer(context, referrer);
        }
    }
}

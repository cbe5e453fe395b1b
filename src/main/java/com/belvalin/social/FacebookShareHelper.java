package com.belvalin.social;

import android.content.pm.PackageManager;

import com.belvalin.BelvaLinSdk;

/**
 * Facebook availability for the Me tab's sign-in header.
 */
public class FacebookShareHelper {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * True when the Facebook app is installed on the device.
     */
    public static boolean isFacebookEnabled() {
        try {
            BelvaLinSdk.getContext().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

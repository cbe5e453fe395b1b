package com.belvalin.ad.util;

import com.belvalin.BelvaLinSdk;

/**
 * Resources of the app, for code that has no context at hand.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static String getString(int resId) {
        return BelvaLinSdk.getContext().getString(resId);
    }
}

/*
 * Small numeric helpers that turn a dotted version string into an int and test whether a float is
 * close to zero.
 */
package com.belvalin.support;

import android.text.TextUtils;

public final class NumberUtils {
    /**
     * Removes the dots and parses what is left: "1.2.3" gives 123; null, empty or non-numeric
     * input gives 0.
     */
    public static int parseVersionNumber(String s) {
        int num = 0;
        if (!TextUtils.isEmpty(s)) {
            final String ver = s.replace(".", "");
            try {
                num = Integer.parseInt(ver);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    public static boolean isNearZero(float n) {
        float epsilon = 1e-05f;
        return n >= -epsilon && n <= epsilon;
    }
}

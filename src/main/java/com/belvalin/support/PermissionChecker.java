/*
 * Wraps the write-external-storage check from PermissionUtils in a positive form and a negated
 * form.
 */
package com.belvalin.support;

import android.Manifest;
import android.content.Context;

import com.brivotec.utils.PermissionUtils;

public final class PermissionChecker {
    public static boolean lacksStoragePermission(Context context) {
        return !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}

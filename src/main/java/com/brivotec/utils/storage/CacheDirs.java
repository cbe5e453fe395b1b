package com.brivotec.utils.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder: the external one when it can be had, otherwise the internal one.
 */
public class CacheDirs {
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cache folder's path with a trailing separator, so a file name can be appended.
     */
    public static String getCacheDirPath(Context context) {
        return getCacheDir(context).getAbsolutePath() + File.separator;
    }

    /**
     * A folder of the given name inside the cache folder, created when missing.
     */
    public static File getCacheSubDir(Context context, String name) {
        File dir = new File(getCacheDir(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

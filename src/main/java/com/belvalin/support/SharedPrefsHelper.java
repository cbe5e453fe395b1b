/*
 * Opens a private SharedPreferences file by name; with a null context it logs and returns null, so
 * callers must check the result.
 */
package com.belvalin.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 保存SharedPreferences工具类
 */
public final class SharedPrefsHelper {
    /**
     * 获取SharedPreferences对象
     * @param c context
     * @param filename 文件名
     */
    public static SharedPreferences openPreferences(Context c, String filename) {
        if (c == null) {
            Log.d("", "###context is null...");
            return null;
        }

        return c.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }
}

/*
 * Base class for string storage in one private SharedPreferences file. The file name is either the
 * one given or the subclass's own simple name.
 */
package com.brivotec.utils.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PreferenceHelper {

    protected String prefName = null;
    private Context context = null;

    public PreferenceHelper(Context context, String prefName) {

        this.prefName = prefName;
        // A null or empty name falls back to the runtime class's simple name, so a subclass named
        // AppPrefs uses the file AppPrefs.
        if (TextUtils.isEmpty(prefName)) {
            this.prefName = this.getClass().getSimpleName();
        }
        this.context = context;
    }

    public void putString(String key, String value) {
        // An empty key is ignored on write and returns the default on read. apply saves
        // asynchronously.
        if (!TextUtils.isEmpty(key))
            getPreferences().edit().putString(key, value).apply();

    }

    public String getString(String key, String defValue) {
        return !TextUtils.isEmpty(key) ? getPreferences().getString(key, defValue) : defValue;
    }

    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

}

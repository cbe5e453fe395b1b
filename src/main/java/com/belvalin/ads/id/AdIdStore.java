package com.belvalin.ads.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class AdIdStore {
    /**
     * Returns an empty string when context is null or no ID has been stored yet.
     */
    public static String getAdvertisingId(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("nd_ads.pref", Context.MODE_PRIVATE);
            return pref.getString("advertising_id", "");
        }
        return "";
    }

    public static void setAdvertisingId(Context context, String id) {
        if (context != null) {
            // Null or empty IDs are ignored, so this method never clears an ID that is already
            // stored.
            if (!TextUtils.isEmpty(id)) {
                SharedPreferences pref = context.getSharedPreferences("nd_ads.pref", Context.MODE_PRIVATE);
                pref.edit().putString("advertising_id", id).apply();
            }
        }
    }
}

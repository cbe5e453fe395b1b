/*
 * Static helpers for push messages carried as Bundles of mostly string fields. They convert JSON
 * payloads to bundles and back, read fields such as title, type, language, preview and pop-up
 * flags, and tell vendor ROMs from stock ones. They also hold two shared key-to-text override
 * maps.
 */
package com.belvalin.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.brivotec.utils.rom.RomUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.R;
import com.belvalin.host.LanguageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    
    public static Bundle prependTitle(Bundle bundle, String prefix) {
        // The title is changed only when the SDK is enabled and a non-empty title exists; the same
        // bundle is modified and returned.
        if(BelvaLinSdk.isEnabled() && bundle != null) {
            String title = bundle.getString("title");
            if (!TextUtils.isEmpty(title)) {
                title = prefix + title;
                bundle.putString("title", title);
            }
        }
        return bundle;
    }
    
    public static int getSmallIconRes() {
        // API 21 and above use the icon_21 drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icon_21;
        } else {
            return R.drawable.icon;
        }
    }
    
    /**
     * Shared static maps filled by the put methods; putting an existing key replaces its value.
     */
    protected static final Map<String, String> textOverrides = new HashMap<>();
    
    protected static final Map<String, String> labelOverrides = new HashMap<>();
    
    public static Bundle parseJsonToBundle(String str) {
        // The result stays null when str is not valid JSON.
        Bundle bundle = null;
        try {
            JSONObject jsonData = new JSONObject(str);
            bundle = toBundle(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }
    
    public static Bundle toBundle(JSONObject jsonData) {
        Bundle bundle = new Bundle();
        Iterator<String> iter = jsonData.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Every value is stored as a string: 5 becomes "5", a nested object becomes its JSON
            // text, and JSON null becomes "null". opt is non-null for keys returned by keys().
            Object value = jsonData.opt(key);
            bundle.putString(key, value.toString());
        }
        return bundle;
    }
    
    public static String getPushId(Bundle bundle) {
        // A missing push_id reads as an empty string.
        return bundle.getString("push_id", "");
    }

    public static void putTextOverride(String key, String value) {
        textOverrides.put(key, value);
    }
    
    public static void putLabelOverride(String key, String value) {
        labelOverrides.put(key, value);
    }
    
    // true when the ROM is unknown or none of the listed vendor ROMs
    public static boolean isStockRom() {
        String romName = RomUtils.getInstance().getRomName();
        // An empty name counts as stock; any of the five vendor names (for example "EMUI") does
        // not.
        return TextUtils.isEmpty(romName)
                || (!TextUtils.isEmpty(romName) && !romName.equals("EMUI") && !romName.equals("MIUI") && 
                !romName.equals("FLYME") && !romName.equals("VIVO") && !romName.equals("OPPO"));
    }

    /**
     * Vendor ROMs (any listed in isStockRom) draw their own notification background, so the
     * notification layouts ending in _bg bring one.
     */
    public static boolean isRestrictedRom() {
        return !isStockRom();
    }

    /**
     * A replayed cached push is shown quietly: it is not counted again and its notification makes
     * no sound or vibration.
     */
    public static boolean isSilent(Bundle bundle) {
        return isCachedMessage(bundle);
    }

    public static boolean areNotificationsEnabled(Context context) {
        if(context != null) {
            // A null context is treated as notifications enabled.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return true;
    }
    
    public static String getLabelOverride(String key) {
        // An empty key gives "", and a key that was never put gives null.
        return TextUtils.isEmpty(key) ? "": labelOverrides.get(key);
    }
    
    public static void openAppSettings(Context context) {
        // Opens this package's system app-details screen; NEW_TASK lets a non-activity context
        // start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isCachedMessage(Bundle bundle) {
        // A missing flag reads as false.
        return bundle.getBoolean("cached_msg");
    }

    public static boolean isCurrentLanguage(Bundle bundle) {
        String language = getLanguage(bundle);
        // A bundle without a language never matches; the comparison with the current language
        // ignores case.
        if(TextUtils.isEmpty(language)) {
            return false;
        }
        return language.equalsIgnoreCase(LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext()));
    }

    public static boolean isPreview(Bundle bundle) {
        String preview = bundle.getString("preview");
        // Only the exact string "1" counts as a preview.
        return !TextUtils.isEmpty(preview) && "1".equals(preview);
    }

    public static boolean isPopUp(Bundle bundle) {
        // pop_up may hold a Boolean or a String, and toString handles both: true or "true" match,
        // "TRUE" does not.
        Object value = bundle.get("pop_up");
        return value == null ? false : "true".equals(value.toString());
    }
    
    public static String getLanguage(Bundle bundle) {
        return bundle.getString("language");
    }
    
    public static String getType(Bundle bundle) {
        return bundle.getString("type");
    }
    
    public static String getTitle(Bundle bundle) {
        return bundle.getString("title");
    }
    
    public static String getImageUrl(Bundle bundle) {
        return bundle.getString("img_url");
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            Set<String> keys = bundle.keySet();
            for (String key: keys) {
                // Values are put as-is. A JSONException stops the loop at that key, and the keys
                // already copied are kept.
                json.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

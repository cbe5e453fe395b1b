/*
 * Holds app style switches from a remote config, saved as separate prefs in the app-style-config
 * file. saveRemoteConfig writes the list and category flags, the category icon version and a menu
 * icon, whose URL is posted for image preloading. The getters cache their first read for the
 * lifetime of the instance.
 */
package com.belvalin.config;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.event.ImagePreloadEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStyleConfig extends RemoteConfig {

    private static AppStyleConfig INSTANCE = new AppStyleConfig();

    private Boolean cateNew;
    private Boolean listNew;
    private Boolean cateIconChanged;

    public AppStyleConfig() {
        super("app-style-config");
    }

    public static AppStyleConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public void saveRemoteConfig(String data) {
        Log.e("APP_STYLE", "saveRemoteConfig: " + data);
        try {
            JSONObject json = new JSONObject(data);
            // list 是否为新
            saveBoolean("list_new", json.optBoolean("list_new", true));

            // cate 是否为新
            saveBoolean("cate_new", json.optBoolean("cate_new", false));

            // 分类图标 版本号
            saveInt("cate_icon_v_new", json.optInt("cate_icon_v", 0));

            // menu icon
            String menuIcon = json.optString("menu_icon", "");
            if (!TextUtils.isEmpty(menuIcon)) {
                saveString("menu_icon", menuIcon);
                EventBus.getDefault().post(new ImagePreloadEvent(menuIcon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isCateNew() {
        // Cached after the first read, so this instance does not see a later saveRemoteConfig.
        if (cateNew == null) {
            cateNew = getBoolean("cate_new", false);
        }
        return cateNew;
    }

    public boolean isListNew() {
        if (listNew == null) {
            listNew = getBoolean("list_new", true);
        }
        return listNew;
    }

    /**
     * With old 0 and new 3, it saves 3 as old and returns true for this instance. A fresh instance
     * then finds 3 equal to 3 and returns false.
     */
    public boolean isCateIconUpdated() {
        if (cateIconChanged == null) {
            cateIconChanged = false;
            int cateIconVOld = getInt("cate_icon_v_old", 0);
            int cateIconV = getInt("cate_icon_v_new", 0);
            if (cateIconV != cateIconVOld) {
                cateIconChanged = true;
                saveInt("cate_icon_v_old", cateIconV);
            }
        }
        return cateIconChanged;
    }

    public String getMenuIcon() {
        return getString("menu_icon", "");
    }
}

/*
 * Static store for promotion state in the "prom_config" preferences: login reward, inviter name
 * and avatar, promotion code, check-in URL, guide flags and the promotion switch. parsePromotion
 * copies fields from a server response into these entries. setPromSwitch posts a NavigationEvent
 * on the default EventBus only when the switch value changes. The promotion code, the anonymous
 * flag and the timer JSON are also cached in static fields.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.bus.events.NavigationEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public final class PromConfig {
    /**
     * Parsed form of the last timer promotion JSON; it stays null until saveTimerProm receives a
     * string that parses.
     */
    private static JSONObject promJson;
    private static String promotionCode = "";

    /**
     * Once true it is returned without reading preferences; while false it is read again on each
     * call.
     */
    static boolean anonymousUserCached;

    public static boolean isPromEnabled() {
        // Returns false whatever is stored.
        return false;
    }

    public static void saveTimerProm(String json) {
        // Clearing the cache first lets parsePromJson replace the old object. An empty or
        // unparsable string leaves it null.
        promJson = null;
        getPrefs().edit().putString("timer_prom", json).apply();
        parsePromJson(json);
    }

    public static void setFirstInCheckin(boolean first) {
        getPrefs().edit().putBoolean("first_in_checkin", first).apply();
    }

    public static void markAnonymousProm() {
        getPrefs().edit().putBoolean("prom_anonymous_user", true).apply();
    }

    public static boolean isAnonymousProm() {
        if (anonymousUserCached) {
            return anonymousUserCached;
        }
        anonymousUserCached = getPrefs().getBoolean("prom_anonymous_user", false);
        return anonymousUserCached;
    }

    public static void setshouldShowPromGuide(boolean show) {
        getPrefs().edit().putBoolean("should_show_prom_guide", show).apply();
    }

    public static void saveLoginCash(int loginCash) {
        getPrefs().edit().putInt("login_cash", loginCash).apply();
    }

    public static int getLoginCash() {
        // Returns 50 when unset; parsePromotion uses the same default when "join_cash" is missing.
        return getPrefs().getInt("login_cash", 50);
    }

    public static void saveCheckinUrl(String url) {
        // Empty URLs are ignored, so a URL stored earlier is kept.
        if (!TextUtils.isEmpty(url)) {
            getPrefs().edit().putString("prom_checkinurl", url).apply();
        }
    }

    public static void saveParentName(String parentName) {
        getPrefs().edit().putString("prom_parent_name", parentName).apply();
    }

    public static void saveParentImg(String parentImg) {
        getPrefs().edit().putString("prom_parent_img", parentImg).apply();
    }

    public static void savePromotionCode(String promCode) {
        promotionCode = promCode;
        getPrefs().edit().putString("promotion_code", promCode).apply();
    }

    public static void saveTimerPromCoinTime(long cointime) {
        getPrefs().edit().putLong("timer_prom_coin_time", cointime).apply();
    }

    public static long getTimerPromCoinTime() {
        return getPrefs().getLong("timer_prom_coin_time", 0);
    }

    public static boolean isTreasureGuideShown() {
        return getPrefs().getBoolean("show_treasure_guide", false);
    }

    public static void markTreasureGuideShown() {
        getPrefs().edit().putBoolean("show_treasure_guide", true).apply();
    }

    /**
     * Accepts either the promotion object itself or a wrapper holding it under "promotion":
     * {"promotion":{"join_cash":80,"p_name":"A"}} stores 80 and "A". If "promotion" is present but
     * is not an object, nothing is saved. The parent image is updated only when "avatar" is an
     * object.
     */
    public static void parsePromotion(JSONObject response) {
        if (response == null) {
            return;
        }
        JSONObject promJson = response;
        if (promJson.has("promotion")) {
            promJson = promJson.optJSONObject("promotion");
        }
        if (promJson != null) {
            saveLoginCash(promJson.optInt("join_cash", 50));
            // optString gives "" for a missing "p_name", so an absent name overwrites the stored
            // one with "".
            saveParentName(promJson.optString("p_name"));
            JSONObject avatarJson = promJson.optJSONObject("avatar");
            if (avatarJson != null) {
                saveParentImg(avatarJson.optString("thumbnail", ""));
            }
        }
    }

    /**
     * Order of precedence: the developer override URL, then the stored check-in URL, then the
     * built-in default page.
     */
    public static String getCheckinUrl() {
        String configUrl = DeveloperConfig.getInstance().getPromUrl();
        if (!TextUtils.isEmpty(configUrl)) {
            return configUrl;
        }
        return getPrefs().getString("prom_checkinurl", "http://static.promo-host.example/p/index.html?v=50");
    }

    public static String getPromotionCode() {
        // Cached lazily; an empty stored code is read again on each call.
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = getPrefs().getString("promotion_code", "");
        }
        return promotionCode;
    }

    private static void parsePromJson(String json) {
        if (promJson == null && !TextUtils.isEmpty(json)) {
            try {
                promJson = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static SharedPreferences getPrefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("prom_config", Context.MODE_PRIVATE);
    }

    public static void setPromSwitch(boolean prom) {
        // Reading the old value before the write is what lets the event fire only on a change:
        // false to true posts an event, true to true posts nothing.
        boolean oldProm = isPromSwitchOn();
        getPrefs().edit().putBoolean("prom_switch", prom).apply();

        if (oldProm != prom) {
            EventBus.getDefault().post(NavigationEvent.create(prom));
        }
    }

    public static boolean isPromSwitchOn() {
        return getPrefs().getBoolean("prom_switch", false);
    }
}

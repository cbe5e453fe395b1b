/*
 * Reads banner-ad settings from the JSON kept by RemoteConfig and exposes them as one process-wide
 * singleton. The getters cover banner flags, refresh interval, unit ids and a network order. Each
 * getter falls back to a fixed default when the JSON or the key is missing. It also works out the
 * banner pixel size once from the screen width and caches it.
 */
package com.belvalin.ad.banner;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class BannerAdConfig extends RemoteConfig {

    private static final BannerAdConfig instance = new BannerAdConfig();

    private BannerAdConfig() {
        super("BannerAdConfig.pref");
    }

    public static BannerAdConfig getInstance() {
        return instance;
    }

    private int[] sizes;

    /**
     * With no remote JSON, all three flags are false. Once JSON exists, a missing key gives true
     * for the detail and prom banners and false for the overlay banner.
     */
    public boolean isDetailBannerEnabled() {
        return remoteJson != null && remoteJson.optBoolean("detail_banner", true);
    }

    public boolean isPromBannerEnabled() {
        return remoteJson != null && remoteJson.optBoolean("prom_banner", true);
    }

    public boolean isOverlayBannerEnabled() {
        return remoteJson != null && remoteJson.optBoolean("overlay_banner", false);
    }

    /**
     * In seconds. Returns 30 when the JSON or the key is absent.
     */
    public int getIntervalSeconds() {
        return remoteJson != null ? remoteJson.optInt("interval", 30) : 30;
    }

    public String getDetailUnitId() {
        return remoteJson != null ? remoteJson.optString("detail_unitid", "") : "";
    }

    public String getPromUnitId() {
        return remoteJson != null ? remoteJson.optString("prom_unitid", "") : "";
    }

    /**
     * Returns null, not an empty array, when the JSON or the key is missing or the array is empty.
     * A JSONException while reading the elements is printed and also returns null.
     */
    public String[] getOrder() {
        if (remoteJson != null) {
            log("firebase  banner config：" + remoteJson.toString());
            try {
                JSONArray jsonOrder = remoteJson.optJSONArray("order");
                if (jsonOrder != null && jsonOrder.length() > 0) {
                    String[] params = new String[jsonOrder.length()];
                    for (int i = 0; i < jsonOrder.length(); i++) {
                        params[i] = jsonOrder.getString(i);
                    }
                    return params;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The body is empty, so the config dump built in getOrder is discarded.
     */
    public void log(String msg) {
    }

    public int[] getBannerSizes() {
        // Computed on the first call and cached, so later screen changes do not update it. Width
        // is the screen width less 30 dp, and height is 0.15625 (5/32) of that. Example: a 1080 px
        // screen where 30 dp is 90 px gives 990 × 154, since 154.6875 is truncated.
        if (sizes == null) {
            int width = ScreenUtils.getScreenWidth(BelvaLinApp.getInstance()) - ScreenUtils.dp2px(BelvaLinApp.getInstance(), 30.0F);
            int height = (int) (0.15625F * width);
            sizes = new int[]{width, height};
        }
        return sizes;
    }
}

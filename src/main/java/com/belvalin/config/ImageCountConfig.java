/*
 * Persists the mobile-image switch as a boolean through RemoteConfig under "image-count-config",
 * logging each value it writes.
 */
package com.belvalin.config;

import android.util.Log;

public class ImageCountConfig extends RemoteConfig {
    private static final ImageCountConfig instance = new ImageCountConfig();

    private ImageCountConfig() {
        super("image-count-config");
    }

    public static ImageCountConfig getInstance() {
        return instance;
    }

    public void setMobileImageEnabled(boolean enabled) {
        Log.e("ImageCountConfig", "saveBoolean: " + enabled);
        super.saveBoolean("mobile_image", enabled);
    }
}

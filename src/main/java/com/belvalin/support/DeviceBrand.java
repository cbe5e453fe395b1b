/*
 * Holds one app-wide device brand string and an enabled flag, both changeable through chained
 * setters. The brand starts as Build.BRAND URL-encoded in UTF-8, so a brand "A B" becomes "A+B";
 * if encoding fails it stays empty, and getBrand then falls back to the raw brand with spaces
 * replaced by underscores.
 */
package com.belvalin.support;

import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

public class DeviceBrand {
    private static final DeviceBrand instance = new DeviceBrand();

    private boolean enabled;
    private String brand;

    private DeviceBrand() {
        enabled = false;
        brand = "";

        try {
            brand = URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static DeviceBrand getInstance() {
        return instance;
    }

    public DeviceBrand setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public DeviceBrand setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            return Build.BRAND.replace(" ", "_");
        }
        return brand;
    }
}

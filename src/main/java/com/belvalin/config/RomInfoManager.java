package com.belvalin.config;

import android.content.Context;

import com.belvalin.BelvaLinSdk;

/**
 * The ROM description found on this device, kept in the "config" preferences; "" until found.
 */
public final class RomInfoManager {

    private static final RomInfoManager INSTANCE = new RomInfoManager();

    private RomInfoManager() {
    }

    public static RomInfoManager getInstance() {
        return INSTANCE;
    }

    public String getRomInfo() {
        return BelvaLinSdk.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("rom_info", "");
    }
}

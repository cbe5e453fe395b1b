package com.belvalin.utils;

import android.content.Context;
import android.os.Build;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.rom.RomUtils;
import com.belvalin.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends what describes the device (maker, model, system, ROM and app version) as a "device_info"
 * event, so that a failure reported next can be told apart by device.
 */
public final class DeviceInfoCollector {

    private static final DeviceInfoCollector instance = new DeviceInfoCollector();

    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector getInstance() {
        return instance;
    }

    public void collect(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("rom", String.valueOf(RomUtils.getInstance().getRomName()));
        if (context != null) {
            info.put("app_version", String.valueOf(ScreenUtils.getVersionName(context)));
        }
        Analytics.logEvent("device_info", info);
    }
}

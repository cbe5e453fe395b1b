/*
 * Works out which vendor ROM the device runs by checking build.prop keys. It caches the ROM name
 * and the MIUI version in RomUtils preferences and answers later questions from that cache.
 * Detection runs only while the stored name is empty, so after the first save the checks read
 * preferences, not the file. init fills both values up front.
 */
package com.brivotec.utils.rom;

import android.text.TextUtils;

import java.io.IOException;

public class DeviceUtils {
    /**
     * The checks run in order and the first match wins, so a build with both an EMUI key and a
     * MIUI key reports EMUI. A read failure yields OTHER. reset in finally drops the cached
     * BuildProp, so a later lookup reloads the file.
     */
    private static String detectRom() {
        BuildProp buildProp = null;
        try {
            buildProp = BuildProp.getInstance();
            if (buildProp.hasKey("ro.build.version.emui")) {
                return "EMUI";
            }
            if (buildProp.hasKey("ro.miui.ui.version.code") || buildProp.hasKey("ro.miui.ui.version.name")) {
                return "MIUI";
            }
            if (buildProp.hasKey("persist.sys.use.flyme.icon") || buildProp.hasKey("ro.meizu.setupwizard.flyme") || buildProp.hasKey("ro.flyme.published")) {
                return "FLYME";
            }
            // A display id containing "Flyme" also counts as Flyme when none of the dedicated
            // Flyme keys exist.
            if (buildProp.hasKey("ro.build.display.id")) {
                String property = buildProp.getProperty("ro.build.display.id");
                if (!TextUtils.isEmpty(property) && property.contains("Flyme")) {
                    return "FLYME";
                }
            }
            if (buildProp.hasKey("ro.vivo.os.version")) {
                return "VIVO";
            }
            if (buildProp.hasKey("ro.build.version.opporom")) {
                return "OPPO";
            }
            return "OTHER";
        } catch (IOException e) {
            e.printStackTrace();
            return "OTHER";
        } finally {
            if (buildProp != null) {
                buildProp.reset();
            }
        }
    }

    private static String loadRomName() {
        // OTHER is a non-empty result too, so it is stored and detection does not run again.
        if (TextUtils.isEmpty(RomUtils.getInstance().getRomName())) {
            RomUtils.getInstance().setRomName(detectRom());
        }
        return RomUtils.getInstance().getRomName();
    }

    public static void init() {
        loadRomName();
        if (isMiui()) {
            fillMiuiVersion();
        }
    }

    public static boolean isMiui() {
        String romName = loadRomName();
        return !TextUtils.isEmpty(romName) && romName.equals("MIUI");
    }

    public static boolean isFlyme() {
        String romName = loadRomName();
        return !TextUtils.isEmpty(romName) && romName.equals("FLYME");
    }

    public static String fillMiuiVersion() {
        if (TextUtils.isEmpty(RomUtils.getInstance().getMiuiVersion())) {
            try {
                // This BuildProp is not reset afterwards, so it stays cached for later getInstance
                // calls.
                String property = BuildProp.getInstance().getProperty("ro.miui.ui.version.name");
                RomUtils.getInstance().setMiuiVersion(property);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return RomUtils.getInstance().getMiuiVersion();
    }

    public static boolean isMeizu() {
        return isFlyme();
    }

    public static String getMiuiVersion() {
        return fillMiuiVersion();
    }
}

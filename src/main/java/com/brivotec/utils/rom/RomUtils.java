/*
 * Keeps the detected ROM name and MIUI version in a preference file named "rom-config" through
 * PreferenceHelper. Both getters default to an empty string when nothing is stored.
 */
package com.brivotec.utils.rom;

import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.utils.dialog.PreferenceHelper;

public class RomUtils extends PreferenceHelper {
    /**
     * The instance is created when the class loads, so AppContextHolder must already hold a
     * context by then.
     */
    private static RomUtils instance = new RomUtils();

    private RomUtils() {
        super(AppContextHolder.getAppContext(), "rom-config");
    }

    public static RomUtils getInstance() {
        return instance;
    }

    public void setRomName(String romName) {
        putString("rom_name", romName);
    }

    public String getRomName() {
        return getString("rom_name", "");
    }

    public void setMiuiVersion(String miuiVersion) {
        putString("miui_version", miuiVersion);
    }

    public String getMiuiVersion() {
        return getString("miui_version", "");
    }
}

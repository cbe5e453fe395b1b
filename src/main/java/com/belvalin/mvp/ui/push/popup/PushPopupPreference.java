/*
 * Remote settings for the push popup, held in one shared instance stored under push_popup.pref.
 * popup_enable defaults to true, and popup_show_time defaults to 0, meaning no auto-close.
 */
package com.belvalin.mvp.ui.push.popup;

import com.belvalin.config.RemoteConfig;
import com.belvalin.mvp.ui.push.manager.PushConfig;

public class PushPopupPreference extends RemoteConfig {

    private static final PushPopupPreference INSTANCE = new PushPopupPreference();

    private PushPopupPreference() {
        super("push_popup.pref");
    }

    public static PushPopupPreference getInstance() {
        return INSTANCE;
    }

    @Override
    public void saveRemoteConfig(String json) {
        super.saveRemoteConfig(json);
        // After the base class stores the json, push_history_enable is copied into PushConfig, but
        // only when remoteJson is set.
        if (remoteJson != null) {
            PushConfig.getInstance().setPushHistoryEnabled(remoteJson.optBoolean("push_history_enable"));
        }
    }

    public boolean isPopupEnabled() {
        return optBoolean("popup_enable", true);
    }

    public int getPopupShowTime() {
        return optInt("popup_show_time", 0);
    }
}

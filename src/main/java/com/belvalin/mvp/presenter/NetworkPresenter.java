/*
 * Decides when to offer the no-picture choice after a network change, and records the user's
 * answer. disposeNetworkChange compares the current network type with a static last type shared by
 * all instances. It counts switches to mobile in persistent preferences, and from the third such
 * switch asks the attached DialogView to show its dialog, unless a choice is remembered or large
 * images are set. The two setters store an image size and the remember flag, then log the choice.
 */
package com.belvalin.mvp.presenter;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.config.AppPreferences;
import com.belvalin.config.AppSettings;
import com.belvalin.mvp.view.DialogView;

import java.util.HashMap;
import java.util.Map;

public class NetworkPresenter extends BasePresenter<DialogView> {
    protected static String lastNetworkType = "";

    private void logNoPicTips(boolean action, boolean remembered) {
        Map<String, String> param = new HashMap<>();
        param.put("action", action ? "OK" : "NO");
        param.put("remembered", remembered ? "Y" : "N");
        FlurryAgent.logEvent("NoPicTips", param);
    }

    protected boolean isMobileNetwork() {
        boolean isRemembered = AppSettings.getInstance().isRememberNet();
        boolean isLargeImage = AppSettings.getInstance().isLargeImage();
        return !isRemembered && !isLargeImage;
    }

    protected void showNoPicDialog() {
        if (getView() != null) {
            getView().showDialog();
        }
    }

    protected boolean isMobile(String currentNetworkType) {
        // True only on a change into "mobile": mobile followed by mobile gives false, while the
        // empty starting value lets the first mobile report count.
        return currentNetworkType.equals("mobile") && !lastNetworkType.equals(currentNetworkType);
    }

    public void disposeNetworkChange() {
        String currentNetworkType = networkMonitor != null ? networkMonitor.getNetworkType() : "";
        if (TextUtils.isEmpty(currentNetworkType)) return;
        if (isMobile(currentNetworkType)) {
            // Example: a stored count of 0 gives times 1 and a count of 1 gives 2, and both return
            // early. A count of 2 gives 3, which reaches the dialog check, and so does every later
            // switch.
            int times = AppPreferences.getInstance().getMobileNetTimes() + 1;
            AppPreferences.getInstance().setMobileNetTimes(times);
            // lastNetworkType is updated before returning, so a repeated mobile report does not
            // count again.
            if (times < 3) {
                lastNetworkType = currentNetworkType;
                return;
            }
            if (isMobileNetwork()) {
                showNoPicDialog();
            }
        }
        lastNetworkType = currentNetworkType;
    }

    public void setNoImageOnMobileNet(boolean remember) {
        AppSettings.getInstance().setImageSize(2);
        AppSettings.getInstance().setRememberNet(remember);
        logNoPicTips(true, remember);
    }

    public void setThumbnailImageOnMobileNet(boolean remember) {
        AppSettings.getInstance().setImageSize(1);
        AppSettings.getInstance().setRememberNet(remember);
        logNoPicTips(false, remember);
    }
}

package com.belvalin.push.log;

import android.os.Bundle;

import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.push.PushUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.DebugLog;

/**
 * Why a push was dropped or failed to show. Each reason goes to the debug log, and is sent as a
 * "push_err" event while the remote config turns the push error log on ("push_err_log").
 */
public final class PushLogger {

    private static final String TAG = "push_err";

    private PushLogger() {
    }

    private static void log(String reason, String pushId, String extra) {
        DebugLog.logError(TAG, reason + " push_id=" + pushId + " " + extra);
        if (!PushConfig.getInstance().isPushErrLogEnabled()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("reason", reason);
        if (pushId != null) {
            params.putString("push_id", pushId);
        }
        if (extra != null && extra.length() > 0) {
            params.putString("extra", extra);
        }
        Analytics.logEvent(TAG, params);
    }

    public static void logNullBundle() {
        log("null_bundle", null, null);
    }

    public static void logEmptyPushId() {
        log("empty_push_id", null, null);
    }

    /**
     * The push is not in the saved language; pushSdk names the service, "" when not known.
     */
    public static void logLanguageMismatch(Bundle bundle, String pushSdk) {
        log("language_mismatch", PushUtils.getPushId(bundle), "lang=" + PushUtils.getLanguage(bundle) + " sdk=" + pushSdk);
    }

    /**
     * A push that arrived through pushSdk in another language than the saved one.
     */
    public static void logBundle(Bundle bundle, String pushSdk) {
        logLanguageMismatch(bundle, pushSdk);
    }

    public static void logEmptyType() {
        log("empty_type", null, null);
    }

    public static void logDuplicate() {
        log("duplicate", null, null);
    }

    public static void logUnknownType() {
        log("unknown_type", null, null);
    }

    public static void logInvalidPush() {
        log("invalid_push", null, null);
    }

    public static void logPopupError() {
        log("popup_error", null, null);
    }

    public static void logNotifyError() {
        log("notify_error", null, null);
    }

    /**
     * The result of fetching a multi-article push; a null result is a success and is not logged.
     */
    public static void logResult(ApiResult result) {
        if (result == null) {
            return;
        }
        log("fat_push_error", null, "code=" + result.code + " msg=" + result.message);
    }
}

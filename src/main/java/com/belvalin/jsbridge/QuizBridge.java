/*
 * Adds quiz-page calls on top of the promotion bridge: a deferred login, vibration and the status
 * bar height. login starts the presenter's login and stores the callback in the inherited
 * loginCallback field instead of answering. fireLoginCallback later answers that stored callback
 * with {} and clears it, so each stored callback is answered at most once, and a second login
 * before that replaces the first callback. vibrate plays either a pattern or a single duration.
 */
package com.belvalin.jsbridge;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizBridge extends PromotionBridge {
    public QuizBridge(String namespace, WebView webView, SocialPresenter socialPresenter) {
        super(namespace, webView, socialPresenter);
    }

    public void fireLoginCallback() {
        if (loginCallback != null) {
            sendEmpty(loginCallback);
        }
        loginCallback = null;
    }

    @Override
    public void login(final JSONObject params, JsCallback callback) {
        if (isDetached() || isActivityGone()) {
            return;
        }
        // Without a presenter the callback is neither stored nor answered.
        if (presenter != null) {
            presenter.loginToFacebook();
            loginCallback = callback;
        }
    }


    private void vibrateForDuration(long duration) {
        Vibrator v = (Vibrator) getContext2().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }


    public void vibrate(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        // A non-null "pattern" array wins over "duration"; {"pattern":[0,100,50,100]} waits 0,
        // vibrates 100, pauses 50 and vibrates 100 ms, while {} vibrates 200 ms.
        if (params.has("pattern") && !params.isNull("pattern")) {
            long[] pattern = toLongArray(params.optJSONArray("pattern"));
            // The default -1 plays the pattern once; an index instead repeats from that position.
            int repeat = params.optInt("repeat", -1);
            vibratePattern(pattern, repeat);
        } else {
            long duration = params.optLong("duration", 200);
            vibrateForDuration(duration);
        }
        sendEmpty(callback);
    }


    private void vibratePattern(long[] pattern, int repeat) {
        if (pattern == null) {
            return;
        }
        Vibrator v = (Vibrator) getContext2().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern, repeat);
    }


    /**
     * Returns null for a missing or empty array, making vibratePattern do nothing; entries that
     * are not numbers become 0 through optLong.
     */
    private static long[] toLongArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        long[] array = new long[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            array[i] = jsonArray.optLong(i);
        }
        return array;
    }

    public void getStatusBarHeight(JSONObject params, JsCallback callback) {
        if (isCallbackInvalid(callback)) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("height", ScreenUtils.getStatusBarHeight(BelvaLinSdk.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(result);
    }
}

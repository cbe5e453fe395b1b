/*
 * Unbinds the last stored package-name and token pair from the server, retrying on failure, and
 * can start a fresh token bind. cleanup reads the pair from LanguageManager and starts an unbind
 * chain guarded by the rebinding flag. On success, the unbindToken callback marks tokens cleared
 * and removes the stored pair; on failure, it retries every five seconds. The tokenClear flag in
 * PushConfig records whether the last chain succeeded, and retryCleanup uses it to decide whether
 * to try again.
 */
package com.belvalin.push.common.token;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.net.ApiResult;
import com.belvalin.api.BindingApi;
import com.belvalin.push.common.PushManager;
import com.belvalin.support.DebugLog;

public final class PushTokenManager {

    private static PushTokenManager instance;

    /**
     * The instance is created once under the class lock; later calls skip the lock.
     */
    public static PushTokenManager getInstance(){
        if (instance == null){
            synchronized (PushTokenManager.class){
                if (instance == null){
                    instance = new PushTokenManager();
                }
            }
        }
        return instance;
    }

    private BindingApi requester = new BindingApi();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This flag is set by cleanup and cleared by reset when a chain ends. While it is true,
     * cleanup and retryCleanup return at once.
     */
    private boolean rebinding = false;

    private int retryCount;


    private PushTokenManager(){}


    private void unbindToken(final Context context, final String packageName, final String token,
                             final boolean isLanguageSwitch, final String where){
        //标记为tk 未绑定
        PushConfig.getInstance().setTokenClear(false);
        String log;
        log= "### 1. start 解绑 p tk...调用位置: "+where;
        DebugLog.logError("REG-P",log);
        requester.unbindAllTokens(packageName, token, new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean value) {

                String log;
                if (value!=null && value){
                    markUnbound(context);
                    reset();
                    log ="### 2. 解绑 p tk 成功...";
                }else {//解绑失败后处理
                    // A failed unbind during a language switch is not retried. The chain ends,
                    // tokenClear stays false and the stored pair is kept.
                    if (isLanguageSwitch){//切换语言的请求,直接清除
                        reset();
                        log="### 切换语言,解绑p tk 失败...";
                        DebugLog.logError("REG-P",log);
                        return;
                    }
                    // The check uses post-increment: failures at counts 0, 1 and 2 schedule a
                    // retry, and the fourth failure falls through to give up.
                    if (retryCount++ < 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unbindToken(context,packageName,token,isLanguageSwitch, where);
                            }
                        }, 5000);
                        return;
                    }
                    reset();
                    // Giving up leaves the stored pair in place, so a later retryCleanup can start
                    // a new chain.
                    PushConfig.getInstance().setTokenClear(false);
                    log="### 重试 解绑p tk 失败...";
                }

                DebugLog.logError("REG-P",log);
            }
        });
    }

    private static void markUnbound(Context context) {
        PushConfig.getInstance().setTokenClear(true);
        // Removing the stored pair means the next cleanup finds nothing to unbind.
        LanguageManager.getInstance().clearStoredTokens(context);
    }

    private void reset(){
        rebinding = false;
        retryCount = 0;
    }

    /**
     * Does nothing once a previous unbind succeeded or while an unbind chain is still in flight.
     */
    public void retryCleanup(Context context){
        if (PushConfig.getInstance().isTokenClear()){
            return;
        }
        if (rebinding){
            return;
        }
        // The counters are reset before starting, and cleanup sets retryCount to 0 again when it
        // finds a pair.
        reset();
        //开始重新清理
        PushTokenManager.getInstance().cleanup(context, false,"上一次清理失败,再清理");
    }

    /** 解绑已保存的 packageName 和 tk */
    public void cleanup(Context context, boolean isLanguageSwitch, String where){
        if (rebinding){
            return;
        }
        String[] stored = LanguageManager.getInstance().getStoredTokens(context);
        // The stored value must have exactly two entries, the package name then the token. Any
        // other shape, or an empty entry, returns without setting rebinding.
        if (stored!=null && stored.length == 2){
            String packageName = stored[0];
            String lastValidTk = stored[1];
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(lastValidTk) ){
                return;
            }
            rebinding = true;
            retryCount = 0;
            unbindToken(context, packageName, lastValidTk,isLanguageSwitch,where);
        }
    }

    public void rebindPushToken(){//先解绑之前的 tk,再重新绑定
        // The unbind runs asynchronously. The tokens are cleared and the event recorded straight
        // away, without waiting for the unbind result.
        cleanup(BelvaLinApp.getInstance(),false,"解绑并重新绑定");

        PushConfig.getInstance().setGcmToken("");
        PushConfig.getInstance().setXiaomiToken("");
        PushManager.recordEvent(BelvaLinApp.getInstance(), "PushTokenManager_rebindPushToken");

        String log ="### =====> tk rebind start ";
        DebugLog.logError("",log);
    }
}

/*
 * Root activity that keeps the UI in the language given by getLanguage and forwards one-shot
 * results. The language is applied to the base context in attachBaseContext and applied again in
 * onCreate and on each configuration change. Activity results and permission results each go to a
 * single stored listener, which is cleared after its first delivery.
 */
package com.belvalin.mvp.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.brivotec.utils.LocaleUtils;
import com.brivotec.utils.rom.DeviceUtils;
import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.permission.PermissionCallback;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    private PermissionCallback permissionCallback;
    private ActivityResultListener resultListener;

    /**
     * Called from attachBaseContext, before onCreate, so implementations must work before any
     * subclass setup has run.
     */
    protected abstract String getLanguage();

    protected final void applyLanguage() {
        LocaleUtils.applyLanguage(this, getLanguage());
    }

    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, 0xFFCCCCCC);
    }

    protected void applyStatusBarStyle() {
        if (DeviceUtils.isMiui()) {
            StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
        } else if (DeviceUtils.isMeizu()) {
            StatusBarUtils.setMeizuStatusBarDarkIcon(getWindow(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
            // Cleared after one delivery, so a listener must be set again before each launch whose
            // result it should receive.
            resultListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init language.
        applyLanguage();
    }

    @Override
    protected void onDestroy() {
        ViewReleaser.release(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared after any permission result, whatever its request code and whether or not a
        // callback was set.
        permissionCallback = null;
    }

    public void requestPermissions(String[] permissions, PermissionCallback permissionCallback) {
        // Always uses request code 0. A second request made before the first result replaces the
        // stored callback, so only the latest one receives a result.
        ActivityCompat.requestPermissions(this, permissions, 0);
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void setContentView(int layout) {
        super.setContentView(layout);
        // Every setContentView call resets the status bar color, so subclasses overriding
        // setStatusBarColor see it applied after each layout change.
        setStatusBarColor();
    }

    @Override
    protected void attachBaseContext(Context base) {
        base = new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                // The same audio redirection as in BaseActivity, applied before the locale
                // wrapping.
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(LocaleUtils.wrapContext(base, getLanguage()));
    }

    public void setResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}

package com.belvalin.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivotec.permission.R;
import com.brivotec.utils.PermissionUtils;
import com.belvalin.config.PermissionConfig;
import com.belvalin.dialog.TipDialog;
import com.belvalin.mvp.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One request per permission set. prefKey in PermissionConfig records that the flow finished,
 * whether granted or finally denied. After that, shouldRequest() is false and the request fails at
 * once until resetRequested() is called.
 */
public class PermissionRequest {

    /**
     * Static, so it is shared by every request and gets grantKey or deniedKey from whichever
     * request finishes.
     */
    private static StatusCallback globalCallback;
    private String[] permissions;
    private PermissionCallback2 resultListener;
    private PermissionCallback permissionCallback;
    private int requestCount = 0;

    private String grantKey = "";
    private String deniedKey = "";

    private String prefKey = "";
    private String message = "";
    private int tipsResId = 0;
    private boolean neverRetry = false;

    private TipDialog tipDialog;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    private TipDialog createDialog(Context context, String message, View.OnClickListener listener) {
        TipDialog dialog = new TipDialog(context);
        dialog.setMessage(message);
        // Not cancelable, so the dialog closes only through confirm, and confirm asks for the
        // permissions again.
        dialog.setCancelable(false);
        dialog.setConfirmListener(listener);
        return dialog;
    }

    public static PermissionRequest forContacts(String message) {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        PermissionRequest request = new PermissionRequest(permissions);
        request.message = message;
        request.prefKey = "p_contacts";

        // With neverRetry, the first denial is final, with no rationale dialog.
        request.neverRetry = true; // no rationale dialog after a denial
        request.grantKey = "p_contact_grant";
        request.deniedKey = "p_contact_denied";
        return request;
    }

    private void showRationale(final BaseAppCompatActivity activity) {
        // Stops a second rationale dialog from stacking on one that is still showing.
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(message) && tipsResId != 0) {
            message = activity.getString(tipsResId);
        }
        tipDialog = createDialog(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(activity, resultListener);
            }
        });
        tipDialog.show();
    }

    /**
     * Shows the rationale first; its confirm asks for the permissions, and callback hears the
     * result.
     */
    public void showRationale(BaseAppCompatActivity activity, PermissionCallback2 callback) {
        resultListener = callback;
        showRationale(activity);
    }

    /**
     * 已过期，建议用第二种callback
     */
    @Deprecated
    public static void setGlobalCallback(StatusCallback callback) {
        globalCallback = callback;
    }

    private void notifyResult(boolean granted) {
        if (resultListener != null) {
            resultListener.onResult(granted);
        }
    }

    /**
     * An empty results array counts as all granted.
     */
    private boolean allGranted(int[] results) {
        boolean grantAll = true;
        for (int grant : results) {
            grantAll &= grant == PackageManager.PERMISSION_GRANTED;
        }
        return grantAll;
    }

    private String[] filterUngranted(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String s : permissions) {
            if (!PermissionUtils.hasPermission(context, s)) {
                list.add(s);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public static PermissionRequest forRecordAudio(String message) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionRequest request = new PermissionRequest(permissions);
        request.message = message;
        request.prefKey = "p_record_audio";

        request.grantKey = "p_record_audio_grant";
        request.deniedKey = "p_record_audio_denied";
        return request;
    }

    public static PermissionRequest forSdcard() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionRequest request = new PermissionRequest(permissions);
        request.tipsResId = R.string.permission_sdcard_tips;
        request.prefKey = "p_sdcard";

        request.grantKey = "p_sdcard_grant";
        request.deniedKey = "p_sdcard_denied";
        return request;
    }

    public static PermissionRequest forGps() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionRequest request = new PermissionRequest(permissions);
        request.tipsResId = R.string.permission_gps_tips;
        request.prefKey = "p_gps";
        request.grantKey = "p_gps_grant";
        request.deniedKey = "p_gps_denied";
        return request;
    }

    /**
     * Despite the name grant, this only records that the flow finished, whatever the result was.
     */
    private void markRequested() {
        PermissionConfig.getInstance().grant(this.prefKey);
    }

    public void reset() {
        // Drops the listener so later results are not delivered to it.
        resultListener = null;
    }

    public void requestPermissions(final Context context, PermissionCallback2 callback) {
        resultListener = callback;

        // Only BaseAppCompatActivity can request; any other context, or null, fails with false at
        // once.
        if (context == null || !(context instanceof BaseAppCompatActivity)) {
            Log.e("", "### requestPermissions -> activity is not instance of BaseAppCompatActivity. " + context);
            notifyResult(false);
            return;
        }

        PermissionConfig.getInstance().setContext(context.getApplicationContext());
        final BaseAppCompatActivity activity = (BaseAppCompatActivity) context;

        // keep only the permissions not granted yet
        permissions = filterUngranted(activity, permissions);

        // ungranted permissions is zero
        if (permissions.length == 0) {
            notifyResult(true);
            markRequested();
            return;
        }

        // already requested before
        if (shouldRequest() == false) {
            notifyResult(false);
            return;
        }
        // First call makes this 1, and a denial shows the rationale. Its confirm calls back in,
        // making it 2, so a second denial is final.
        requestCount++;

        permissionCallback = new PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Results are handled only on API 23 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        boolean allGranted = allGranted(grantResults);
                        if (allGranted) {
                            notifyResult(true);
                            markRequested();

                            if (globalCallback != null) {
                                globalCallback.onResult(grantKey);
                            }
                        } else {
                            // A final denial is recorded via markRequested, so shouldRequest()
                            // blocks any further attempt.
                            if (neverRetry || requestCount > 1) { // do not retry request permission
                                notifyResult(false);
                                markRequested();

                                if (globalCallback != null) {
                                    globalCallback.onResult(deniedKey);
                                }
                            } else {
                                // show prompt cause of permission denied.
                                showRationale(activity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        activity.requestPermissions(permissions, permissionCallback);
    }

    public boolean shouldRequest() {
        return !PermissionConfig.getInstance().isGranted(this.prefKey);
    }

    public void resetRequested() {
        PermissionConfig.getInstance().revoke(this.prefKey);
    }

    public interface StatusCallback {
        void onResult(String extra);
    }
}

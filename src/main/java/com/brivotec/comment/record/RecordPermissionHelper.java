/*
 * Gates each recording on two conditions, a logged-in account and the RECORD_AUDIO permission,
 * using the SDK's account provider and permission requester. ensureRecordPermission() returns true
 * only when both hold. Otherwise it starts a login or a permission request and returns false, so
 * the press that triggered it never records and the user must press again after the toast prompt.
 */
package com.brivotec.comment.record;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback.AccountProvider;
import com.brivotec.comment.callback.PermissionRequester;
import com.brivotec.comment.callback2.PermissionListener;
import com.brivotec.comment.callback2.ResultListener;
import com.brivotec.utils.ActivityUtils;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ToastUtils;

class RecordPermissionHelper {
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private AudioRecordLayout layout;

    RecordPermissionHelper(AudioRecordLayout layout) {
        this.layout = layout;
    }

    /**
     * Used after login completes: it prompts the user to press again and requests the permission
     * if it is still missing, but it does not start recording itself.
     */
    void requestAndStart(Context context) {
        ToastUtils.showToast(context, R.string.hold_and_start_record);
        if (!hasPermission(context)) {
            requestPermission(context);
        }
    }

    boolean ensureRecordPermission() {
        // A null layout leaves no context to check with, so recording is refused.
        if (layout == null) {
            return false;
        }
        // check if a logged-in user
        final Context context = layout.getContext();
        AccountProvider provider = CommentSDK.getInstance().getAuthProvider();
        if (!provider.isLoggedIn()) {
            // Login is asynchronous: success leads to requestAndStart, and failure shows the error
            // text.
            provider.login(ActivityUtils.getActivity(context), new ResultListener() {
                @Override
                public void onComplete() {
                    requestAndStart(context);
                }

                @Override
                public void onError(int code, String errMsg) {
                    ToastUtils.showToast(context, errMsg);
                }
            });
            return false;
        }

        // check if has permission
        if (!hasPermission(context)) {
            requestPermission(context);
            return false;
        }

        return true;
    }

    void requestPermission(final Context context) {
        // The requester comes from getEventListener(); when none is set, the request is only
        // logged and the user gets no prompt.
        PermissionRequester requester = CommentSDK.getInstance().getEventListener();
        if (requester != null) {
            requester.request(ActivityUtils.getActivity(context), RECORD_PERMISSIONS, new PermissionListener() {
                @Override
                public void onGranted(String[] permissions) {
                    // Granting only prompts another press; no recording starts from here.
                    ToastUtils.showToast(context, R.string.hold_and_start_record);
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastUtils.showToast(context, R.string.permission_audio_record_tips);
                }
            });
        } else {
            Log.e("", "### error : no CommentSDK.PermissionQuery in AudioRecordLayout!!!");
        }
    }

    boolean hasPermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }
}

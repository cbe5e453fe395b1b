/*
 * Contract for requesting several permissions for an Activity, reporting the outcome to a
 * PermissionListener.
 */
package com.brivotec.comment.callback;

import android.app.Activity;

import com.brivotec.comment.callback2.PermissionListener;

public interface PermissionRequester {

    void request(Activity activity, String[] permissions, PermissionListener listener);

}

/*
 * Callback that reports which requested permissions were granted and which were denied, each as a
 * String array.
 */
package com.brivotec.comment.callback2;

public interface PermissionListener {

    void onGranted(String[] permissions);

    void onDenied(String[] permissions);

}

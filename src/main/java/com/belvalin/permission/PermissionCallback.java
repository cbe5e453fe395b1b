package com.belvalin.permission;

/**
 * Receives the system's answer to a permission request made through
 * BaseAppCompatActivity.requestPermissions.
 */
public interface PermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

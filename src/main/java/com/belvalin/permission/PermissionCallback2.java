package com.belvalin.permission;

/**
 * Result of a PermissionRequest: granted is true when every permission of the request is held.
 */
public interface PermissionCallback2 {
    void onResult(boolean granted);
}

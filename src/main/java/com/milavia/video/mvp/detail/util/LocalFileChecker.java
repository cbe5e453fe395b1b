package com.milavia.video.mvp.detail.util;

import android.text.TextUtils;

public class LocalFileChecker {
    public static boolean isLocalPath(String path) {
        boolean isLocal = false;
        // The "http" prefix also covers https URLs. Null or empty paths are never local.
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return false;
        }
        // Only absolute paths and file URIs count, so a relative name such as "clip.mp4" returns
        // false.
        if (path.startsWith("file://") || path.startsWith("/")) {
            isLocal = true;
        }
        return isLocal;
    }
}

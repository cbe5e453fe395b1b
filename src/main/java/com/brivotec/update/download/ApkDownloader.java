/*
 * Starts downloading an update's APK and reports progress to a listener.
 */
package com.brivotec.update.download;

import com.brivotec.appupdate.model.UpdateInfo;

public interface ApkDownloader {
    void download(UpdateInfo info, ProgressListener listener);
}

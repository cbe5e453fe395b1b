/*
 * Receives download progress as sizes and a percentage, or a failure status.
 */
package com.brivotec.update.download;

public interface ProgressListener {
    void onProgress(int total, int current, int percentage);
    void onFailure(int status);
}

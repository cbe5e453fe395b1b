/*
 * Notified with a file path when a recording finishes.
 */
package com.brivotec.audio.record;

public interface RecordCallback {
    void onRecordFinished(String filePath);
}

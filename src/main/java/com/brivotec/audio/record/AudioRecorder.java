/*
 * Recorder contract: prepare it, register a finish callback, release it.
 */
package com.brivotec.audio.record;

public interface AudioRecorder {
    void prepare();

    void setCallback(RecordCallback callback);

    void release();
}

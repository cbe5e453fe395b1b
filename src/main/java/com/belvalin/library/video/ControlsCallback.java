/*
 * Lets playback controls start, lock, refresh, read progress from and release a target of generic
 * type T.
 */
package com.belvalin.library.video;

public interface ControlsCallback<T> {

    void onStart();

    boolean isLocked();

    int getProgress();

    void refresh();

    T getTarget();

    void release();

    void setLocked(boolean value);

}

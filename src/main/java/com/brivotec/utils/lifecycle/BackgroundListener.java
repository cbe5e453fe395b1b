/*
 * Callbacks BackgroundTracker invokes when the app enters the foreground or background.
 */
package com.brivotec.utils.lifecycle;

public interface BackgroundListener {

    public void onForeground();

    public void onBackground();

}

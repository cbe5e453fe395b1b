package com.belvalin.dialog;

/**
 * Developer debug options of release builds.
 */
public class DebugDialog {
    /**
     * Turns on debug-only features, such as article translation, in a release build.
     */
    public static boolean debugMode = false;
}

/*
 * Signals that some work has finished, or passes along a text message.
 */
package com.belvalin.callback;

/**
 * Description   : 通用的回调
 */

public interface SimpleCallback {

    void onFinished();

    void onMessage(String message);
}

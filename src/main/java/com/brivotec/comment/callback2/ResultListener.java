/*
 * Callback for an operation that either completes or fails with an int code and a message.
 */
package com.brivotec.comment.callback2;

public interface ResultListener {

    void onComplete();

    void onError(int code, String msg);

}

/*
 * ResultListener whose completion and error callbacks both do nothing, so it can stand wherever a
 * listener is required but its outcome is ignored.
 */
package com.brivotec.comment.callback2;

public class NoOpListener implements ResultListener {

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(int errorCode, String errorTips) {

    }

}

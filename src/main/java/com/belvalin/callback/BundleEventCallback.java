package com.belvalin.callback;

import android.os.Bundle;

/**
 * Description   :  使用 Bundle 作为参数的事件回调api
 */

public interface BundleEventCallback {

    /**
     * Pairs an action name with its values packed in a Bundle.
     */
    void onEventBundle(String action, Bundle value);
}

/*
 * Callback that receives an event identifier together with a Bundle of event data.
 */
package com.brivotec.comment.callback;

import android.os.Bundle;

public interface EventCallback {

    void onEvent(String eventId, Bundle eventData);

}

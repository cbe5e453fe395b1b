/*
 * Receives taps on the upload-success notification. It checks the action without regard to case
 * and then takes no further action.
 */
package com.brivotec.gallerypicker.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadSuccessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.brivotec.video.post.success".equalsIgnoreCase(intent.getAction())) {

        }
    }
}

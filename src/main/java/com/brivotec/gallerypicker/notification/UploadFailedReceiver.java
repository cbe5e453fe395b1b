/*
 * Handles taps on the upload-failed notification. It reads back the title and item that
 * showUploadFailed placed in the intent and starts the upload again through the shared
 * UploadNotifier. The action is compared without regard to case.
 */
package com.brivotec.gallerypicker.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivotec.gallerypicker.domain.GalleryItem;

public class UploadFailedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.brivotec.video.post.failed".equalsIgnoreCase(intent.getAction())) {
            String title = intent.getStringExtra("title");
            GalleryItem item = intent.getParcelableExtra("media");
            UploadNotifier.getInstance().startUpload(title, item);
        }
    }
}

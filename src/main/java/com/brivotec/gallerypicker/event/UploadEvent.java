/*
 * Carries an uploaded item and its JSON upload response. UploadNotifier posts it on EventBus after
 * a successful upload.
 */
package com.brivotec.gallerypicker.event;

import com.brivotec.gallerypicker.domain.GalleryItem;

import org.json.JSONObject;

public class UploadEvent {
    public final GalleryItem item;
    public final JSONObject response;

    public UploadEvent(GalleryItem item, JSONObject response) {
        this.item = item;
        this.response = response;
    }

}

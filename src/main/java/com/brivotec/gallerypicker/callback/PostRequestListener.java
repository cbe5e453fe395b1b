/*
 * Uploads one gallery item and reports the outcome through the given callback.
 */
package com.brivotec.gallerypicker.callback;

import com.brivotec.gallerypicker.domain.GalleryItem;

/**
 * 上传动态接口
 */
public interface PostRequestListener {

    void postItem(GalleryItem item, UploadCallback uploadCallback);
}

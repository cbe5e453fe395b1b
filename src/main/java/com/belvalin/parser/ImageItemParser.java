/*
 * Builds an ImageItem from an image JSON object, together with a nested cover ImageItem for its
 * thumbnail. The cover copies the main image's path, extension and caption, but its URL and size
 * come from the thumbnail fields.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;

import org.json.JSONObject;

public class ImageItemParser implements ResponseParser<ImageItem, JSONObject> {
    @Override
    public ImageItem parse(JSONObject response) {
        ImageItem image = new ImageItem();
        image.url = response.optString("origin");
        image.width = response.optInt("width");
        image.height = response.optInt("height");
        // setPath is called before the cover is built, because the cover reads its path back
        // through getPath.
        image.setPath(response.optString("source"));

        String extension = response.optString("type");
        // The extension is assigned only when "type" is non-empty, so otherwise ImageItem's own
        // default is kept. The cover copies whichever value results.
        if (!TextUtils.isEmpty(extension)) {
            image.extension = extension;
        }

        image.caption = response.optString("desc");
        image.cover = new ImageItem();
        image.cover.url = response.optString("thumb");
        image.cover.width = response.optInt("thumb_width");
        image.cover.height = response.optInt("thumb_height");
        image.cover.setPath(image.getPath());
        image.cover.extension = image.extension;
        image.cover.caption = image.caption;

        image.imageUrl = response.optString("thumbnail");
        // The literal string "null", in any case, is turned into "" so later code sees no
        // thumbnail URL.
        if ("null".equalsIgnoreCase(image.imageUrl)) {
            image.imageUrl = "";
        }
        return image;
    }
}

package com.belvalin.dialog.autoload;

import android.content.Context;

/**
 * Asks whether GIFs should load on their own; the same choice as for HD images.
 */
public class AutoLoadGifDialog extends AutoLoadImageDialog {

    public AutoLoadGifDialog(Context context) {
        super(context, "GIF");
    }
}

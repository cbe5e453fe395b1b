package com.belvalin.dialog.autoload;

import android.content.Context;

import com.belvalin.R;

/**
 * Asks whether GIFs should load on their own; the same choice as for HD images.
 */
public class AutoLoadGifDialog extends AutoLoadImageDialog {

    public AutoLoadGifDialog(Context context) {
        super(context, context.getString(R.string.auto_load_gifs));
    }
}

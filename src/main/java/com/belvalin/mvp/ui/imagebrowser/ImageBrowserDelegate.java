package com.belvalin.mvp.ui.imagebrowser;

import android.content.Context;

import com.belvalin.R;
import com.belvalin.share2.ShareImageRenderer;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.util.UrlNameUtils;

/**
 * Labels and icons of the article image browser: save to the phone and share to WhatsApp. An
 * image counts as saved once its share copy exists in the shared-images folder.
 */
public class ImageBrowserDelegate implements ImageBrowserDialog.Options {
    private final Context context;

    public ImageBrowserDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getSaveText() {
        return context.getString(R.string.save_image_to);
    }

    @Override
    public String getShareText() {
        return "WhatsApp";
    }

    @Override
    public int getSaveIcon() {
        return R.drawable.icon_bookmark_white;
    }

    @Override
    public int getSavedIcon() {
        return R.drawable.downloaded_offline;
    }

    @Override
    public int getShareIcon() {
        return R.drawable.icon_whatsapp;
    }

    @Override
    public boolean isSaved(String imageUrl) {
        return ShareImageRenderer.getSharedImageFile(context, UrlNameUtils.getFileName(imageUrl)).exists();
    }
}

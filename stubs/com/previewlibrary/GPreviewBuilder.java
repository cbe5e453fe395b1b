// Stand-in for GPreviewBuilder of the image-preview library (com.previewlibrary): collects what to
// preview and opens GPreviewActivity with it.
package com.previewlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.previewlibrary.enitity.ImageViewInfo;

import java.util.ArrayList;

public class GPreviewBuilder {

    /**
     * How the preview marks the page shown among several images.
     */
    public enum IndicatorType {
        Dot
    }

    private final Context context;
    private final ArrayList<ImageViewInfo> images = new ArrayList<>();
    private boolean fullscreen;
    private IndicatorType type = IndicatorType.Dot;

    private GPreviewBuilder(Context context) {
        this.context = context;
    }

    public static GPreviewBuilder from(Context context) {
        return new GPreviewBuilder(context);
    }

    /**
     * Previews this one image.
     */
    public GPreviewBuilder setSingleData(ImageViewInfo info) {
        images.clear();
        images.add(info);
        return this;
    }

    /**
     * Whether the preview hides the status bar.
     */
    public GPreviewBuilder setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, GPreviewActivity.class);
        intent.putParcelableArrayListExtra(GPreviewActivity.EXTRA_IMAGES, images);
        intent.putExtra(GPreviewActivity.EXTRA_FULLSCREEN, fullscreen);
        intent.putExtra(GPreviewActivity.EXTRA_TYPE, type.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Process-wide entry point that holds the post provider and image loader the picker dialogs read.
 * Clients configure it through the chainable setters, then call show or showFromActivity to open a
 * GalleryChooseDialog.
 */
package com.brivotec.gallerypicker;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;

import com.brivotec.gallerypicker.callback.ImageLoader2;
import com.brivotec.gallerypicker.callback.PostRequestListener;

public class GalleryPicker {
    private PostRequestListener provider;
    private ImageLoader2 imageLoader;

    private static GalleryPicker instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GalleryPicker getInstance() {
        if(instance == null) {
            synchronized (GalleryPicker.class) {
                if(instance == null) {
                    instance = new GalleryPicker();
                }
            }
        }
        return instance;
    }

    private GalleryPicker() {
    }

    public GalleryPicker setProvider(PostRequestListener provider) {
        this.provider = provider;
        return this;
    }

    public GalleryPicker setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * The provider and image loader are read while the dialog is being built, so both should be
     * set before this call.
     */
    public void show(Context context, LoaderManager loaderManager) {
        GalleryChooseDialog chooseDialog = new GalleryChooseDialog(context, loaderManager);
        chooseDialog.show();
    }

    public void showFromActivity(AppCompatActivity activity) {
        // Passes the activity's support loader manager, so the media query is managed by that
        // activity.
        show(activity, activity.getSupportLoaderManager());
    }

    PostRequestListener getProvider() {
        return provider;
    }

    ImageLoader2 getImageLoader() {
        return imageLoader;
    }
}

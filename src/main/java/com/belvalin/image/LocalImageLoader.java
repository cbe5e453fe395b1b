/*
 * Loads bitmaps from local files off the main thread and shows them in ImageViews. displayImage
 * tags the view with the url, then queues the work on one shared single-thread executor. The
 * worker takes the bitmap from BitmapCache under the url key, or decodes the file and caches it.
 * It then posts the result to the main looper. There the bitmap is applied only if the view's tag
 * still matches, so a view reused for a newer url is not overwritten by an older load.
 */
package com.belvalin.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivotec.utils.BitmapUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalImageLoader {

    /**
     * A single worker thread, so local decodes run one at a time, in the order they were
     * submitted.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static LocalImageLoader instance = null;


    /**
     * The url is the cache key, so a second request under the same url reuses the cached bitmap
     * even if its local path differs; a failed decode returns null, is not cached, and is retried
     * next time.
     */
    private Bitmap loadBitmap(String cacheKey, String localResRoot){
        Bitmap bmp = BitmapCache.getInstance().getBitmap(cacheKey);
        if(bmp == null){
            bmp = BitmapUtils.decodeFile(localResRoot);
            if( bmp != null){
                BitmapCache.getInstance().putBitmap(cacheKey, bmp);
            }
        }
        return bmp;
    }

    private LocalImageLoader(){
    }

    public static LocalImageLoader getInstance(){
        if(instance == null){
            synchronized (LocalImageLoader.class) {
                if (instance == null) {
                    instance = new LocalImageLoader();
                }
            }
        }
        return instance;
    }



    private void displayBitmap(final ImageView view,
                               final String url,
                               final String localRes,
                               final ImageLoadingListener listener){

        final Bitmap bitmap = loadBitmap(url, localRes);

        mainHandler.post(new Runnable() {
            @Override public void run() {
                // the view may have been reused for another url meanwhile
                if(ImageLoaderHelper.isTagMatch(view, url)){
                    view.setImageBitmap(bitmap);
                    if(listener != null){
                        // The listener always receives an empty imageUri here, not the url.
                        listener.onLoadingComplete("", view, bitmap);
                    }
                }
            }
        });
    }

    private void notifyEmptyLoad(final ImageLoadingListener listener){
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if(listener != null){
                    listener.onLoadingComplete("", null, null);
                }
            }
        });

    }

    public void displayImage(final String url,
                             final String localRes,
                             final ImageView view,
                             final ImageLoadingListener listener){
        // A null view or empty url returns at once, and the listener is never called.
        if(view == null || TextUtils.isEmpty(url)){
            return;
        }

        // This tag is what displayBitmap later compares on the main thread to detect that the view
        // has been reused.
        view.setTag(url);


        executor.submit(new Runnable() {
            @Override public void run() {
                if(!TextUtils.isEmpty(localRes)){
                    displayBitmap(view, url, localRes, listener);
                }else{
                    // With no local path the view is left untouched, but the listener still gets a
                    // completion with a null view and bitmap.
                    notifyEmptyLoad(listener);
                }

            }
        });
    }


}

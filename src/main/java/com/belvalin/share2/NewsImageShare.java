/*
 * Turns a news image into the watermarked share picture and either sends it to WhatsApp or saves
 * it to the gallery. Bitmaps come from the image loader caches, then the network, then
 * BitmapCache. ShareImageRenderer draws and writes the JPEG, and insertIntoMediaStore registers it
 * with MediaStore. Rendering and file work run on new threads, and results and toasts are posted
 * back to the main looper.
 */
package com.belvalin.share2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.image.BitmapCache;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.R;
import com.belvalin.support.PermissionChecker;
import com.belvalin.fileuri.FileUriHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.imagebrowser.util.UrlNameUtils;

import java.io.File;

public final class NewsImageShare {

    /**
     * Tries the memory cache, then decodes the disk-cache file, then loads synchronously over the
     * network. The last step blocks, so callers run this off the main thread. Returns null when
     * all three fail.
     */
    private static Bitmap loadBitmapFromCache(String imageUrl) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imageUrl);
        if (bitmap == null) {
            File diskCache = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if (diskCache != null && diskCache.exists()) {
                bitmap = BitmapFactory.decodeFile(diskCache.getAbsolutePath());
            }
            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
            }
        }
        return bitmap;
    }

    public static File renderShareImage(Context context, NewsItem newsItem, String imageUrl, String imageCacheFileName) {
        Bitmap cachedBitmap = loadBitmapFromCache(imageUrl);

        // ImageLoader 缓存失效时，尝试使用 BitmapCache 的缓存
        if (cachedBitmap == null) {
            // This fallback is keyed by the article URL rather than the image URL.
            cachedBitmap = BitmapCache.getInstance().getBitmap(newsItem.url);
        }

        // A null bitmap makes the renderer post a "downloading" toast and return null.
        return ShareImageRenderer.renderWatermarkedImage(newsItem, context, cachedBitmap, imageCacheFileName);
    }

    public static void shareNewsImageToWhatsApp(Context context, final NewsItem item, final String imageUrl) {
        final Context appContext = context.getApplicationContext();
        final SharePresenter sharePresenter = new SharePresenter();
        // The presenter is attached to the caller's context before the thread starts, so it is
        // ready when the main-thread post runs.
        sharePresenter.attach(context, null);
        new Thread() {

            @Override
            public void run() {
                String imageCacheFileName = UrlNameUtils.getFileName(imageUrl);
                final File shareImageFile = renderShareImage(appContext, item, imageUrl, imageCacheFileName);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Uri fileUri = null;
                        if (shareImageFile != null) {
                            // When rendering fails, shareToWhatsApp receives a null URI. No grant
                            // intent is passed, so no permission flags are added here.
                            fileUri = FileUriHelper.getUriForFile(appContext, shareImageFile, null);
                        }
                        sharePresenter.shareToWhatsApp(item, fileUri);
                    }
                });
            }
        }.start();
    }

    public static void downloadNewsImage(final Context context, final NewsItem item, final String imageUrl, final String imageCacheFileName, final String area, final BooleanCallback booleanCallback) {
        // These early returns do not call booleanCallback.
        if (TextUtils.isEmpty(imageUrl) || context == null || item == null) {
            Log.e("", "### downloadNewsImage null -> return ");
            return;
        }

        final NewsReadRecord record = NewsReadRecord.fromNewsItem(item);
        Bundle extras = record.extras;
        extras.putString("area", area);

        // The download is recorded before rendering, whether or not the save later succeeds.
        new ArticleActionApi().recordImageDownload(record, null);

        new Thread() {

            @Override
            public void run() {
                Context appContext = context.getApplicationContext();
                File newShareFile = renderShareImage(appContext, item, imageUrl, imageCacheFileName);
                // Success needs a rendered file on disk and storage permission. Any other outcome
                // reports false on the main thread, when a callback is given.
                if (newShareFile != null && newShareFile.exists() && !PermissionChecker.lacksStoragePermission(context)) {
                    insertIntoMediaStore(context, newShareFile);
                    notifyImageSaved(booleanCallback);
                } else if (booleanCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            booleanCallback.onComplete(null, false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Shows the saved toast and reports true, both on the main thread.
     */
    protected static void notifyImageSaved(final BooleanCallback booleanCallback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.show(BelvaLinSdk.getContext(), R.string.image_saved_to_gallery);
                if (booleanCallback != null) {
                    booleanCallback.onComplete(null, true);
                }
            }
        });
    }

    /**
     * Saves the raw bitmap as a JPEG at quality 80, without the banner, logos or title. A failure
     * shows nothing and reports nothing.
     */
    public static void saveNetworkImage(final String imageUrl) {
        new Thread() {

            @Override
            public void run() {
                Bitmap bitmap = loadBitmapFromCache(imageUrl);
                if (bitmap != null) {
                    String imageCacheFileName = UrlNameUtils.getFileName(imageUrl);
                    File newShareFile = ShareImageRenderer.getSharedImageFile(AppContextHolder.getAppContext(), imageCacheFileName);
                    String result = ShareImageRenderer.saveBitmapToJpeg(bitmap, newShareFile.getAbsolutePath(), 80);
                    if (!TextUtils.isEmpty(result)) {
                        insertIntoMediaStore(AppContextHolder.getAppContext(), newShareFile);
                        notifyImageSaved(null);
                    }
                }
            }
        }.start();
    }

    /**
     * Registers an already written file with the gallery and does not copy it. The DATA column
     * points at the file's own path, and the size is read from disk.
     */
    private static void insertIntoMediaStore(Context context, File newShareFile) {
        if (newShareFile == null || !newShareFile.exists()) {
            return;
        }
        // The permission is checked again here because saveNetworkImage reaches this without the
        // check done in downloadNewsImage.
        if (PermissionChecker.lacksStoragePermission(context)) {
            return;
        }

        long currTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.Images.Media.TITLE, newShareFile.getName());
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, newShareFile.getName());
        values.put(android.provider.MediaStore.Images.Media.DATE_MODIFIED, currTime);
        values.put(android.provider.MediaStore.Images.Media.DATE_ADDED, currTime);
        values.put(android.provider.MediaStore.Images.Media.DATA, newShareFile.getAbsolutePath());
        values.put(android.provider.MediaStore.Images.Media.SIZE, newShareFile.length());
        values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, currTime);
        values.put(android.provider.MediaStore.Images.Media.ORIENTATION, 0);
        values.put(android.provider.MediaStore.Images.Media.ORIENTATION, 0);
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, guessMimeType(newShareFile.getAbsolutePath()));

        context.getApplicationContext().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Chooses the type by name ending, case-insensitive: "x_shared.JPG" gives image/jpeg and
     * "a.png" gives image/png. Any other ending also gives image/jpeg.
     */
    private static String guessMimeType(String s) {
        s = s.toLowerCase();
        if (s.endsWith("jpg") || s.endsWith("jpeg")) {
            return "image/jpeg";
        }
        if (s.endsWith("png")) {
            return "image/png";
        }
        if (s.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }
}

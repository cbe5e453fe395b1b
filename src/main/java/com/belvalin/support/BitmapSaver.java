/*
 * Saves a bitmap as a JPEG file on a background thread and reports the result on the main thread.
 * saveBitmap does the work synchronously and can be called on its own; run calls it, then posts a
 * runnable to the main looper that either shows a failure toast and calls onFailure, or calls
 * onSuccess and then adds the file to the gallery, may show a toast, and posts the path on the
 * default EventBus. The Context is held weakly: if it has been collected, the toast and gallery
 * steps are skipped but the callback still runs.
 */
package com.belvalin.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvalin.R;
import com.brivotec.utils.GalleryUtils;
import com.brivotec.utils.io.IoUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class BitmapSaver extends Thread {
    public interface Callback {
        void onSuccess(String filePath);
        void onFailure();
    }

    final Bitmap bitmap;
    private int quality = 80;
    private String filePath;
    /**
     * Weak so that a running save does not keep an activity alive; run reads it once, before the
     * file work starts.
     */
    final WeakReference<Context> contextRef;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;
    /**
     * When true, notifySaved shows the saved path in a toast.
     */
    private boolean showToast;

    public BitmapSaver(Context c, Bitmap bmp, int quality, String filePath) {
        this.contextRef = new WeakReference<>(c);
        this.bitmap = bmp;
        this.quality = quality;
        this.filePath = filePath;
    }

    public BitmapSaver(Context c, Bitmap bmp, String filePath) {
        this(c, bmp, 80, filePath);
    }

    /**
     * Creates the file, compresses to JPEG in memory, writes the bytes through a buffered file
     * stream and returns the absolute path; any exception, including one from createNewFile, gives
     * an empty string instead. Quality is the JPEG level from 0 to 100; the shorter constructor
     * uses 80.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath, int quality) {
        OutputStream output = null;
        OutputStream out = null;
        File file = new File(filePath);
        try {
            file.createNewFile();
        } catch (Exception e) {
            return "";
        }
        try {
            output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            byte[] data = ((ByteArrayOutputStream)output).toByteArray();
            // The memory stream is closed here and nulled, so the finally block has only the file
            // stream left to close.
            IoUtils.closeQuietly(output);
            output = null;
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(data);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(out);
        }
    }

    private void notifySaved(Context context, String filePath) {
        if (context != null && filePath != null) {
            GalleryUtils.addToGallery(context, filePath);
            if (showToast) {
                Toast.makeText(context,
                        context.getString(R.string.image_saved_to_gallery) + filePath,
                        Toast.LENGTH_LONG).show();
            }

            EventBus.getDefault().post(filePath);
        }
    }

    public BitmapSaver setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        final Context context = contextRef.get();
        // Runs on this worker thread, so the main thread never waits for compression or disk
        // writes.
        final String path = saveBitmap(bitmap, filePath, quality);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty path is how saveBitmap signals failure.
                if (TextUtils.isEmpty(path)) {
                    if (context != null) {
                        Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    // The callback runs before the gallery, toast and EventBus steps.
                    if (callback != null) {
                        callback.onSuccess(path);
                    }
                    notifySaved(context, path);
                }
            }
        });
    }
}

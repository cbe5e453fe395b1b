/*
 * Writes bitmaps to disk as PNG files on a background thread, then asks the media scanner to index
 * each file and shows a toast with its path. The target folder is fixed once in the constructor: a
 * folder named after the app label under the external storage root when it is mounted and
 * writable, otherwise under the app's cache directory. Files are named by the MD5 of the name
 * passed to saveImage, so saving the same URL again overwrites the same file.
 */
package com.simple.imagebrowser;

import com.belvalin.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.simple.imagebrowser.util.MD5Helper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaver {

    private final Context context;
    private final String directory;

    public ImageSaver(Context context) {
        // Keeping the application context means a save still running does not hold on to the
        // calling Activity.
        this.context = context.getApplicationContext();
        directory = resolveDirectory();
    }

    /**
     * 解析保存图片的路径
     * 外部存储已挂载且有写权限时为：外部存储根目录/AppName，否则为：缓存目录/AppName
     *
     * @return dir 路径
     */
    private String resolveDirectory() {
        String dir;
        if (isExternalStorageMounted() && hasWritePermission(context)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dir = context.getCacheDir().getPath();
        }

        File file = new File(dir + File.separator + getAppName(context));
        if (!file.exists()) {
            // mkdir creates only the last folder and its result is not checked, so a failure shows
            // up later as a write error in writeBitmap.
            file.mkdir();
        }

        return file.getAbsolutePath();
    }

    private static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    private void showSavedToast(final File file) {
        // A toast needs a thread with a Looper, so it is posted to the main thread from the save
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                String message = context.getResources().getString(R.string.save_image_to) + file.getAbsolutePath();
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private File writeBitmap(String name, Bitmap bitmap) {
        FileOutputStream out = null;
        File file = null;
        try {
            file = new File(directory, name + ".png");

            out = new FileOutputStream(file);
            // For PNG the quality value 80 is ignored, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a missing folder, yields null so saveImage skips the scan and
            // the toast.
            file = null;
        } finally {
            // Runs on success and on failure so the stream is closed either way; errors from close
            // are dropped.
            closeQuietly(out);
        }
        return file;
    }

    private void scanMedia(File file) {
        // The broadcast asks the media scanner to add the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean hasWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    void saveImage(final String name, final Bitmap bitmap) {
        // Empty names and null bitmaps are dropped at once, before any thread is started.
        if (TextUtils.isEmpty(name) || null == bitmap) return;

        new Thread() {
            @Override
            public void run() {
                // Hashing the name gives a file name free of URL characters such as slashes, and
                // the same name always maps to the same file.
                File file = writeBitmap(MD5Helper.md5(name), bitmap);
                if (file != null && context != null) {
                    scanMedia(file);
                    showSavedToast(file);
                }
            }
        }.start();
    }
}

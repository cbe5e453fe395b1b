/*
 * Shared base for recorders that works out an output folder named AudioRecordFile on prepare and
 * creates it if absent. The parent is external storage when it is mounted and writing is
 * permitted, otherwise the app cache directory. Subclasses inherit the context and the cached
 * storageDir.
 */
package com.brivotec.audio.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public abstract class AudioRecorderBase implements AudioRecorder {
    protected final Context context;
    protected File storageDir;

    public AudioRecorderBase(Context context) {
        this.context = context;
    }

    /**
     * A null context counts as granted, so getStorageDir can pick external storage without asking
     * anything.
     */
    protected static boolean hasPermission(Context context, String permission) {
        // In older versions, this is decided before installation time.
        return context == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void prepare() {
        // The folder is resolved only once; later prepare calls reuse it even if storage state or
        // permission has changed.
        if (storageDir == null) {
            String basePath = getStorageDir();
            storageDir = new File(basePath + File.separator + "AudioRecordFile");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        }
    }

    protected String getStorageDir() {
        File rootDir;
        String externalState = Environment.getExternalStorageState();
        if (externalState.equals(Environment.MEDIA_MOUNTED)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rootDir = Environment.getExternalStorageDirectory();
        } else if (context == null) {
            // With no context and no usable external storage the base path is empty, so prepare
            // builds a path that begins with the separator.
            return "";
        } else {
            rootDir = context.getCacheDir();
        }

        return rootDir.getAbsolutePath();
    }
}

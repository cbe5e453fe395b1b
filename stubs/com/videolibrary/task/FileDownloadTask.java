// Stand-in for com.videolibrary.task.FileDownloadTask of the in-house video library (not served).
package com.videolibrary.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.videolibrary.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Downloads a file into the app's pictures folder, named after its URL. A file already there is
 * returned without downloading it again.
 */
public class FileDownloadTask extends AsyncTask<Object, Void, Object> {
    /**
     * File type whose name gets a ".gif" extension.
     */
    public static final int TYPE_GIF = 2;

    protected final String url;
    private final WeakReference<Context> contextRef;
    private final int fileType;
    /**
     * Set by the owner when the file should also be saved once this download ends.
     */
    public boolean pendingSave;

    public FileDownloadTask(Context context, String url, int fileType) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.fileType = fileType;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs on the background thread. Returns the file, or null when there is no context or the
     * download fails.
     */
    protected File loadFile(Void... params) {
        Context context = getContext();
        if (context == null || url == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "pictures");
        }
        File file = new File(dir, FileUtils.md5(url) + (fileType == TYPE_GIF ? ".gif" : ""));
        if (file.exists() && file.length() > 0) {
            return file;
        }
        return FileUtils.download(url, file);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadFile();
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}

/*
 * Registers video files in the device media library. saveVideoToGallery checks the path, context,
 * file and write permission, copies the file out of app-private storage through getPublicCopy when
 * needed, then inserts a MediaStore video row on a single background thread. buildVideoValues and
 * getMimeType fill that row from the file and its extension.
 */
package com.belvalin.support;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.io.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaGallery {
    public static final String TAG = "n";

    /**
     * A single worker thread, so inserts run one at a time in the order they were submitted and
     * off the caller's thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Copies a file whose path contains the package name into BelvaLin-Media at the external
     * storage root, but only with write permission and mounted storage. Otherwise, or if the copy
     * fails, returns source unchanged; null only for a null source.
     */
    public static File getPublicCopy(Context c, File source) {
        if (source == null) {
            return null;
        }

        if (source.getAbsolutePath().contains(c.getPackageName())
                && PermissionUtils.hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), "BelvaLin-Media");
            if (!dir.exists()) {
                dir.mkdir();
            }

            File dest = new File(dir.getAbsolutePath(), source.getName());
            boolean success = FileUtils.copyFile(source, dest);
            return success ? dest : source;
        }

        return source;
    }

    /**
     * Does nothing unless the path is non-empty, the context is present, the file exists and write
     * permission is held. The copy to public storage runs on the caller's thread and only the
     * MediaStore insert is deferred; an insert failure is printed and otherwise dropped.
     */
    public static void saveVideoToGallery(final Context c, final String filePath) {
        if (!TextUtils.isEmpty(filePath) && c != null
                && fileExists(filePath) && PermissionUtils.hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // 转换视频文件的存放位置到公共路径下
            final String publicPath = getPublicCopy(c, new File(filePath)).getAbsolutePath();

            // 保存到本地相册
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One timestamp is shared by DATE_TAKEN, DATE_ADDED and DATE_MODIFIED, so
                        // all three agree.
                        long ts = System.currentTimeMillis();
                        ContentValues values = buildVideoValues(publicPath, ts);
                        values.put(MediaStore.Video.Media.DATE_TAKEN, ts);
                        // The MIME type goes in under its raw column name and is derived from the
                        // path's ending.
                        values.put("mime_type", getMimeType(publicPath));

                        c.getContentResolver().insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Title and display name are both the file name; DATA holds the absolute path, and SIZE is
     * read from the file at the moment of the call.
     */
    private static ContentValues buildVideoValues(String path, long ts) {
        ContentValues values = new ContentValues();
        File file = new File(path);

        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, ts);
        values.put(MediaStore.Video.Media.DATE_ADDED, ts);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Matches on the lower-cased ending: clip.MP4 and x.mpeg4 give video/mp4, a.3gp gives
     * video/3gp, and any other ending falls back to video/mp4.
     */
    private static String getMimeType(String path) {
        String mimeType = "video/mp4";
        String ext = path.toLowerCase();
        if (ext.endsWith("mp4") || ext.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (ext.endsWith("3gp")) {
            mimeType = "video/3gp";
        }

        return mimeType;
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }
}

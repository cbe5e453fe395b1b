/*
 * Copies bundled asset files into the app cache and checks whether a downloaded file exists.
 * copyAssets walks an asset path recursively: a path that lists children is treated as a folder
 * and each child is copied in turn, while a path with no children is opened and streamed into
 * cacheDir/html/images.
 */
package com.belvalin.support;

import android.content.Context;

import com.belvalin.app.BelvaLinApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public static File getDownloadDir(Context context) {
        // Directory named belvalin_download, obtained from the image loader's StorageUtils.
        return StorageUtils.getOwnCacheDirectory(context, "/belvalin_download/");
    }

    /**
     * When no file exists at the path, the update manager's stored APK path is reset before false
     * is returned.
     */
    public static boolean checkFileExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            ApkUpdateManager.getInstance().setApkPath("");
            return false;
        } else {
            return true;
        }
    }

    public static void copyAssets(String fromAssetPath) {
        try {
            String[] fileNames = BelvaLinApp.getInstance().getAssets().list(fromAssetPath);
            // An asset that lists no children, including an empty folder, goes to the file branch;
            // an IOException from list or open is caught and printed, and that branch of the copy
            // stops there.
            if (fileNames.length > 0) {
                // 文件夹
                File file = new File(fromAssetPath);
                if (!file.exists()) file.mkdirs();
                for (String e : fileNames) {
                    // Appends the child name and strips it again after the recursive call, so the
                    // next child starts from the folder path: for folder a with child b.png the
                    // call sees a/b.png, then the path goes back to a.
                    fromAssetPath = fromAssetPath + "/" + e;
                    copyAssets(fromAssetPath);
                    fromAssetPath = fromAssetPath.substring(0, fromAssetPath.lastIndexOf('/'));
                }
            } else {
                // 文件
                InputStream is = BelvaLinApp.getInstance().getAssets().open(fromAssetPath);
                try {
                    DebugLog.logDebug("文件名:", fromAssetPath.substring(fromAssetPath.lastIndexOf('/') + 1, fromAssetPath.length()));
                    // Every file lands directly in html/images under its last name segment, so
                    // folder structure is flattened and two same-named assets in different folders
                    // overwrite each other.
                    File fileOut = new File(BelvaLinApp.getInstance().getCacheDir() + "/html/images/");
                    if (!fileOut.exists()) fileOut.mkdirs();
                    String name = fromAssetPath.substring(fromAssetPath.lastIndexOf('/') + 1, fromAssetPath.length());
                    fileOut = new File(fileOut, name);
                    FileOutputStream fos = new FileOutputStream(fileOut);
                    try {
                        int len;
                        // Copies in 8 KB chunks until read returns -1; the nested finally blocks
                        // close the output and then the input even when the copy throws.
                        byte[] buffer = new byte[8192];
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Helpers for files: building a Uri that another app can open, writing a stream to disk with a
 * minimum-size check, recursive delete, copy and folder size. writeStreamToFile and copyFile catch
 * IOException, print it, and signal failure through null or false. The delete and size helpers
 * walk directories recursively.
 */
package com.brivotec.utils.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.brivotec.utils.dialog.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static Uri getUri(Intent intent, Context context, File file) {
        return getUri(intent, context, file, false);
    }

    public static Uri getUri(Intent intent, Context context, File file, boolean forceFileProvider) {
        // Below Android N a plain file Uri is returned unless forceFileProvider is set. From N on,
        // or when forced, a content Uri comes from the FileProvider whose authority is the package
        // name plus ".fileProvider", so the app must declare a provider with that authority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !forceFileProvider) {
            return Uri.fromFile(file);
        }
        if (intent != null) {
            // The read-grant flag lets the app receiving the intent open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    // Deletes the file and returns null when fewer than minSize bytes were written
    public static File writeStreamToFile(InputStream inputStream, String path, int minSize) {
        File file = null;
        OutputStream outputStream = null;
        int written = 0;
        try {
            file = new File(path);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                written += read;
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
            // This runs after both success and failure. A read error midway leaves written at the
            // count so far, so a partial file of at least minSize bytes is still returned. With
            // minSize 0 or less, nothing is ever deleted. For example, minSize 1024 with 800 bytes
            // written deletes the file and returns null.
            if (file != null && written < minSize) {
                file.delete();
                file = null;
            }
        }
        return file;
    }

    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    // The first child that fails to delete stops the walk, and the call returns
                    // false with the remaining entries left in place.
                    if (!deleteRecursively(new File(file, list[i]))) {
                        return false;
                    }
                }
            }
        }
        if (file != null) {
            Logger.log("", "### 清空缓存 : " + file.getAbsolutePath());
        }
        // A directory is deleted only after its contents, because File.delete fails on a non-empty
        // directory. A null argument returns false.
        return file != null && file.delete();
    }

    public static boolean copyFile(File source, File target) {
        if (source == null || !source.exists() || target == null) {
            return false;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (target.exists()) {
                target.delete();
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(source));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[8192];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(bufferedInputStream);
            IoUtils.closeQuietly(bufferedOutputStream);
        }
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so those count as 0.
        // A null argument throws. Only file lengths are summed, and subdirectories add their own
        // totals recursively.
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return 0;
        }
        for (File child : listFiles) {
            if (child.isDirectory()) {
                size += getFolderSize(child);
            }
            if (child.isFile()) {
                size += child.length();
            }
        }
        return size;
    }
}

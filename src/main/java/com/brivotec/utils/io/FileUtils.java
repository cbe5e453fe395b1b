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

    public static Uri getUri(Intent intent, Context context, File file, boolean z) {
        if (Build.VERSION.SDK_INT < 24 && !z) {
            return Uri.fromFile(file);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    // Deletes the file and returns null when fewer than i bytes were written
    public static File writeStreamToFile(InputStream inputStream, String str, int i) {
        File file = null;
        OutputStream outputStream = null;
        int i3 = 0;
        try {
            file = new File(str);
            outputStream = new FileOutputStream(file);
            byte[] bArr = new byte[8192];
            while (true) {
                int read = inputStream.read(bArr);
                if (read < 0) {
                    break;
                }
                outputStream.write(bArr, 0, read);
                i3 += read;
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
            if (file != null && i3 < i) {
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
                    if (!deleteRecursively(new File(file, list[i]))) {
                        return false;
                    }
                }
            }
        }
        if (file != null) {
            Logger.log("", "### 清空缓存 : " + file.getAbsolutePath());
        }
        return file != null && file.delete();
    }

    public static boolean copyFile(File file, File file2) {
        if (file == null || !file.exists() || file2 == null) {
            return false;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (file2.exists()) {
                file2.delete();
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file2));
            byte[] bArr = new byte[8192];
            while (true) {
                int read = bufferedInputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                bufferedOutputStream.write(bArr, 0, read);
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
        long j2 = 0;
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return 0;
        }
        for (File file2 : listFiles) {
            if (file2.isDirectory()) {
                j2 += getFolderSize(file2);
            }
            if (file2.isFile()) {
                j2 += file2.length();
            }
        }
        return j2;
    }
}

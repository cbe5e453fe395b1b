/*
 * Builds URIs that other apps can open for local files. getUriForFile returns a file URI below
 * Android N and a FileProvider content URI from N on. getUriWithReadFlag always uses FileProvider.
 * The authority is "<package>.fileProvider", and FileProvider requires it to match a provider
 * declared by the app.
 */
package com.belvalin.fileuri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriHelper {

    public static Uri getUriForFile(Context context, File file, Intent intent) {
        if (file == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }

        String authority = getAuthority(context);
        Uri uri = FileProvider.getUriForFile(context, authority, file);

        // A null intent gets no grant flags, so the receiver of the content URI must be granted
        // access some other way.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return uri;
    }

    public static Uri getUriWithReadFlag(Intent intent, Context context, File file, boolean writeAble) {
        if (file == null) {
            return null;
        }

        if (intent != null) {
            // setFlags replaces any flags already on the intent, unlike addFlags in getUriForFile.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        String authority = getAuthority(context);
        return FileProvider.getUriForFile(context, authority, file);
    }

    private static String getAuthority(Context context) {
        String pkg = context.getPackageName();
        return pkg + ".fileProvider";
    }

}

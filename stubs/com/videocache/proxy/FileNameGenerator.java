// Stand-in for the file-name generator of a forked video cache library (not served): names a
// cached video after the MD5 of its URL.
package com.videocache.proxy;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Names each cache file after the MD5 of its URL plus the URL's file extension.
 */
public class FileNameGenerator {

    public String generate(String url) {
        String extension = getExtension(url);
        String name = md5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * The extension of the URL's last path segment, of 1 to 4 letters or digits; "" when there is
     * none.
     */
    protected String getExtension(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        String extension = path.substring(dot + 1);
        if (extension.length() > 4) {
            return "";
        }
        for (int i = 0; i < extension.length(); i++) {
            if (!Character.isLetterOrDigit(extension.charAt(i))) {
                return "";
            }
        }
        return extension;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}

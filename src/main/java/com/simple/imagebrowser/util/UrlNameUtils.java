package com.simple.imagebrowser.util;

public class UrlNameUtils {
    /**
     * A file name for the url: its MD5, so any url gives a distinct name that is safe on disk.
     */
    public static String getFileName(String url) {
        return MD5Helper.md5(url);
    }
}

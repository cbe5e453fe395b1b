package com.simple.database.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Closes the cursor if it is open; null is ignored.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Closes the stream; null is ignored and a failure to close is logged.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

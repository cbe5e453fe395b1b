/*
 * A content provider used only for its onCreate, which passes the provider's context to
 * AppContextHolder.initialize when the platform creates it. The query, getType and insert methods
 * return null and delete and update return 0, so it serves no data.
 */
package com.brivotec.utils.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CommonInitContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // initialize is package-private, so only classes in this package, such as this provider,
        // can call it.
        AppContextHolder.initialize(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }
}

package com.simple.database;

import android.content.Context;

/**
 * Sets up the app database: give the name and version, then call init once, e.g.
 * new DatabaseHelper(context).setVersion(57).setDatabaseName("belvalin.db").init().
 */
public class DatabaseHelper {
    private final Context context;
    private String databaseName;
    private int version = 1;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public DatabaseHelper setVersion(int version) {
        this.version = version;
        return this;
    }

    public DatabaseHelper setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    /**
     * Opens the database, creating or upgrading its tables. Runs on the caller's thread.
     */
    public DatabaseHelper2 init() {
        return DatabaseHelper2.init(context, databaseName, version);
    }

    public static boolean isInitialized() {
        return DatabaseHelper2.isInitialized();
    }
}

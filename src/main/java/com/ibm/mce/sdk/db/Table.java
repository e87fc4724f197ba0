package com.ibm.mce.sdk.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the SDK database, created and upgraded by DbAdapter.
 */
public interface Table {
    void onCreate(SQLiteDatabase database);

    /**
     * Gets the schema version found on disk and the version being opened.
     */
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}

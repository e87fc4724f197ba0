/*
 * Defines the SQLite table for queued attribute tasks, with an auto-increment id, non-null task
 * text and optional extra text. Creation uses "if not exists", so running onCreate again is
 * harmless. Any version upgrade drops the table and recreates it empty.
 */
package com.ibm.mce.sdk.attributes;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.queue.TasksTable;

public class AttributesTasksTable implements TasksTable {

    public static final String TABLE_NAME = "MCEAttributesQueue";
    public static final String DATABASE_CREATE = "create table if not exists " + TABLE_NAME
            + " (idcol integer primary key autoincrement , task text not null, extra text );";

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w("Log",
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping the table discards every queued attribute task that has not yet been sent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}

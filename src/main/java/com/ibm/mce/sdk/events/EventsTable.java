/*
 * Defines the SQLite schema for stored events, one row per event, and creates it in onCreate.
 * onUpgrade drops the table and builds it again, so any schema version change discards every
 * stored event. The public column constants let queries use the same names as the create
 * statement.
 */
package com.ibm.mce.sdk.events;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.db.Table;

/**
 * The events table. This has 1 row per event.
 */
public class EventsTable implements Table {

    public static final String COPYRIGHT= "\n\n" 
			+"Licensed Materials - Property of Northwind Labs\n" 
			+"5725E28, 5725S01, 5725I03\n" 
			+"© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+"US Government Users Restricted Rights - Use, duplication or disclosure\n" 
			+"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
    public static final String TABLE_NAME = "events";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ATTRIBUTES = "attributes";
    public static final String COLUMN_TS = "timestamp";
    public static final String COLUMN_ATTRIBUTION = "attribution" ;
    public static final String COLUMN_MAILING_ID = "mailingId" ;
    public static final String COLUMN_ROW_ID = "idcol";

    /**
     * Type, name, timestamp and attributes are declared not null, so an insert missing any of them
     * fails, while attribution and mailing id may be null. The autoincrement row id only grows and
     * is never reused.
     */
    public static final String DATABASE_CREATE = "create table if not exists " + TABLE_NAME + " ("
            + COLUMN_ROW_ID + " integer primary key autoincrement, "
            + COLUMN_TYPE + " text not null, "
            + COLUMN_NAME + " text not null, "
            + COLUMN_TS + " text not null, "
            + COLUMN_ATTRIBUTES + " text not null, "
            + COLUMN_ATTRIBUTION + " text, "
            + COLUMN_MAILING_ID + " text "
            + ");";

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Because of "if not exists", calling this on a database that already has the table leaves
        // it and its rows unchanged.
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops the table and recreates it
        Log.w("Log", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The drop has to come before onCreate, because "if not exists" would otherwise keep the
        // old table and its schema.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}

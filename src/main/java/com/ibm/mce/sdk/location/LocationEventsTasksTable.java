/*
 * Defines the SQLite table for queued location event tasks: an autoincrement id, a required task
 * text and an optional extra text.
 */
package com.ibm.mce.sdk.location;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.queue.TasksTable;

public class LocationEventsTasksTable implements TasksTable {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2016, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String TABLE_NAME = "LocationEventsQueue";
	/**
	 * "if not exists" lets onCreate run on a database that already has the table without raising
	 * an error.
	 */
	public static final String DATABASE_CREATE =
			"create table if not exists " + TABLE_NAME + " (idcol"
			+ " integer primary key autoincrement , task"
			+ " text not null, extra text );";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int from, int to) {
		// Any version change drops and recreates the table, so tasks still queued at upgrade time
		// are lost.
		Log.w("Log", "Upgrading database from version " + from + " to " + to + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
		onCreate(db);
	}
}

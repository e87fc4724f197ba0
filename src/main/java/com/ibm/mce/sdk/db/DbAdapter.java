/*
 * Keeps one process-wide SQLiteOpenHelper for the "mce3x" database at schema version 2. When the
 * database is first created, the helper has four table classes each create their tables. On
 * upgrade it lets three of them migrate and then runs creation again. getSQLiteDb opens the
 * writable database through the shared helper.
 */
package com.ibm.mce.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.attributes.AttributesTasksTable;
import com.ibm.mce.sdk.events.EventsTable;
import com.ibm.mce.sdk.location.LocationEventsTasksTable;
import com.ibm.mce.sdk.registration.RegistrationTasksTable;
import com.ibm.mce.sdk.util.Logger;

/**
 * Db Adapter to centrally control creation and migration of database.
 */

public class DbAdapter
{
	public static final String TAG = "DbAdapter";

	public static final String DATABASE_NAME = "mce3x";

	/**
	 * Raising this number makes the platform call onUpgrade with the stored and new versions the
	 * next time an older database is opened, for example oldVersion 1 and newVersion 2.
	 */
	public static final int DATABASE_VERSION = 2;

	public static class DatabaseHelper
		extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase mDb)
		{
			Logger.d(TAG, "Creating database");

			// Create all tables on database.
			new EventsTable().onCreate(mDb);
			new RegistrationTasksTable().onCreate(mDb);
			new AttributesTasksTable().onCreate(mDb);
			new LocationEventsTasksTable().onCreate(mDb);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Logger.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					 + ", which will destroy all old data");

			// Upgrade all tables.
			new EventsTable().onUpgrade(db, oldVersion, newVersion);
			new RegistrationTasksTable().onUpgrade(db, oldVersion, newVersion);
			new AttributesTasksTable().onUpgrade(db, oldVersion, newVersion);

			// Database upgrade may create some new table, Make sure they are also created.
			onCreate(db);
		}
	}

	public static DatabaseHelper instance = null;

	/**
	 * Synchronized so that concurrent first calls still produce one helper. Only the first
	 * caller's context is kept, and contexts passed later are ignored.
	 */
	public static synchronized DatabaseHelper getHelper(Context ctx)
	{
		if (instance == null) {
			instance = new DatabaseHelper(ctx);
		}

		return instance;
	}

	public static SQLiteDatabase getSQLiteDb(Context ctx)
		throws SQLException
	{
		// Opening may first run onCreate or onUpgrade. A failure to open reaches the caller as the
		// declared SQLException.
		return getHelper(ctx).getWritableDatabase();
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
		"5725E28, 5725S01, 5725I03\n" +
		"© Copyright IBM Corp. 2015, ${YEAR}.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
}

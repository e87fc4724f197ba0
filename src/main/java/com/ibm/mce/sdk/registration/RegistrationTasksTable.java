package com.ibm.mce.sdk.registration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.queue.TasksTable;

public class RegistrationTasksTable implements TasksTable {
    public static final String  COPYRIGHT
    	= "\n\nLicensed Materials - Property of ExampleCo\n"
    	+ "5725E28, 5725S01, 5725I03\n"
    	+ "© Copyright ExampleCo Corp. 2015, ${YEAR}.\n"
    	+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
    	+ "restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n";
    
    /**
     * Database creation SQL statement
     */
    public static final String DATABASE_CREATE = "create table if not exists " + "RegistrationQueue" + " ("
                                                  + "idcol" + " integer primary key autoincrement , "
                                                  + "task" + " text not null, "
                                                  + "extra" + " text );";

    /**
     * Database Table Name
     */
    public static final String TABLE_NAME = "RegistrationQueue";

    /**
     * Called when no database exists in disk and the helper class needs
     * to create a new one.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // "if not exists" turns a repeat call into a no-op when the table already exists.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Called when there is a database version mismatch meaning that
     * the version of the database on disk needs to be upgraded to
     * the current version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Log the version upgrade.
        Log.w("Log", "Upgrading database from version " + oldVersion
        		+ " to " + newVersion + ", which will destroy all old data");
        // Every queued registration task is discarded on a version change. The table is then
        // recreated empty, whichever versions are involved.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}

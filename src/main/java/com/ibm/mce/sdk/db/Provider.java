/*
 * Exposes the SDK's four SQLite queue tables through a ContentProvider whose authority is the app
 * package name plus ".MCE_PROVIDER". Every CRUD call maps its URI to a table through the static
 * MATCHER built in onCreate, and any unmatched URI throws UnsupportedOperationException. The
 * database is fetched on each call through getfailSafeWritableDatabase. When that yields nothing,
 * insert and query return null and delete and update return 0. Writes notify content observers,
 * and insert returns the new row's URI or throws SQLException when no row was written.
 */
package com.ibm.mce.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ibm.mce.sdk.util.Logger;

import java.util.Arrays;

/**
 * Provider for Database.
 */
public class Provider
	extends ContentProvider
{
	public static final String TAG = "Provider";

	// The index (key) of the provider. Use positive numbers, so that it does not
	// get confused with UriMatcher.NO_MATCH=-1.
	public static final int EVENTS = 100;
	/**
	 * An item URI such as events/5 is recognised only by getType; delete, insert, query and update
	 * reach their default branch for it and throw.
	 */
	public static final int EVENTS_ID = 101;
	public static final int REGISTRATION_TASKS = 300;
	public static final int MCE_ATTRIBUTES_TASKS = 400;
	public static final int LOCATION_EVENTS_TASKS = 500;

	public static final String EVENTS_URI_POSTFIX = "events";
	public static final String EVENTS_TASKS_URI_POSTFIX = "eventsTasks";
	public static final String EVENTS_ID_URI_POSTFIX = "events/#";
	public static final String MCE_ATTRIBUTES_TASKS_URI_POSTFIX = "attributes";
	public static final String REGISTRATION_TASKS_URI_POSTFIX = "registrations";
	public static final String LOCATION_EVENTS_URI_POSTFIX = "locationEvents";

	/**
	 * Built in onCreate from the package name; both the matcher and the URIs returned by insert
	 * depend on it.
	 */
	public ContentUriData uriData;

	/**
	 * A helper created by this provider in onCreate, separate from the instance held by
	 * DbAdapter.getHelper.
	 */
	public DbAdapter.DatabaseHelper dbHelper;

	/**
	 * Static and rebuilt by every onCreate. Each CRUD method reads it, so setupUriMatcher has to
	 * have run first.
	 */
	public static UriMatcher MATCHER = null;

	/**
	 * Get a safe writable database instance to prevent crashes in some situations where a disk write error occurs,
	 * but it is not a real problem.
	 *
	 * @param dbHelper the Database Helper class for Mce events database.
	 * @return a SQLiteDatabase instance ready for writing, can be <code>null</code> if any error occurs.
	 */
	private SQLiteDatabase getfailSafeWritableDatabase(DbAdapter.DatabaseHelper dbHelper)
	{
		if (dbHelper != null) {
			try {
				return dbHelper.getWritableDatabase();
			} catch (Exception e) {
				// Failures are only logged, the caller gets no database.
				Logger.e(TAG, "Error while getting writableDataBase");
			}
		}

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String table = null;

		// The table is picked before the database is opened, so an unknown URI throws even when no
		// database is available.
		switch (MATCHER.match(uri)) {
		case EVENTS:
			table = "events";
			break;
		case REGISTRATION_TASKS:
			table = "RegistrationQueue";
			break;
		case MCE_ATTRIBUTES_TASKS:
			table = "MCEAttributesQueue";
			break;
		case LOCATION_EVENTS_TASKS:
			table = "LocationEventsQueue";
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);
		if (db != null) {
			int count = db.delete(table, selection, selectionArgs);
			// Observers of the given URI are notified after each delete, even when no rows
			// matched.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (MATCHER.match(uri)) {
		case EVENTS:
			return "vnd.ibm.mce.cursor.dir/events";
		case EVENTS_ID:
			return "vnd.ibm.mce.cursor.item/events";
		case REGISTRATION_TASKS:
			return "vnd.ibm.mce.cursor.dir/registrations";
		case MCE_ATTRIBUTES_TASKS:
			return "vnd.ibm.mce.cursor.dir/attributes";
		case LOCATION_EVENTS_TASKS:
			return "vnd.ibm.mce.cursor.dir/locationEvents";
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Building this message calls values.toString(), so values has to be non-null here.
		Logger.d(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

		String table = null;
		Uri contentUri = null;

		int matchedId = MATCHER.match(uri);

		// Unlike the other methods, the database is opened before the URI check, so when it cannot
		// be opened an unknown URI yields null instead of an exception.
		SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);
		if (db == null) {
			return null;
		}

		long rowId = 0;
		switch (matchedId) {
		case EVENTS:
			table = "events";
			rowId = db.insert(table, null, values);
			contentUri = uriData.getEventsContentURI();
			break;
		case REGISTRATION_TASKS:
			table = "RegistrationQueue";
			rowId = db.insert(table, null, values);
			contentUri = uriData.getRegistrationTasksContentURI();
			break;
		case MCE_ATTRIBUTES_TASKS:
			table = "MCEAttributesQueue";
			rowId = db.insert(table, null, values);
			contentUri = uriData.getAttributesTasksContentURI();
			break;
		case LOCATION_EVENTS_TASKS:
			table = "LocationEventsQueue";
			rowId = db.insert(table, null, values);
			contentUri = uriData.getLocationEventsContentURI();
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// SQLiteDatabase.insert returns -1 on error, and SQLite row ids start at 1, so any
		// non-positive id means nothing was stored.
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		// Notify observers about the newly inserted row.
		Uri pushUri = ContentUris.withAppendedId(contentUri, rowId);
		getContext().getContentResolver().notifyChange(pushUri, null);

		return pushUri;
	}

	@Override
	public boolean onCreate()
	{
		// uriData has to exist before setupUriMatcher, because the matcher registers every path
		// under uriData's authority.
		uriData = new ContentUriData(getContext());
		setupUriMatcher();
		dbHelper = new DbAdapter.DatabaseHelper(getContext());

		return (dbHelper != null);
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String select, String[] selectArgs,
			String order)
	{
		Logger.d(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(proj) + ")");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (MATCHER.match(uri)) {
		case EVENTS:
			qb.setTables("events");
			break;
		case REGISTRATION_TASKS:
			qb.setTables("RegistrationQueue");
			break;
		case MCE_ATTRIBUTES_TASKS:
			qb.setTables("MCEAttributesQueue");
			break;
		case LOCATION_EVENTS_TASKS:
			qb.setTables("LocationEventsQueue");
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Queries go through the same writable connection as the writes.
		SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);
		if (db != null) {
			Cursor c = qb.query(db, proj, select, selectArgs, null, null, order);
			// Ties the cursor to the queried URI, so the notifyChange calls made by delete and
			// update on that URI reach cursor observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);

			return c;
		}

		return null;
	}

	public void setupUriMatcher()
	{
		MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		MATCHER.addURI(uriData.getAuthority(), EVENTS_URI_POSTFIX, EVENTS);
		// The "#" segment matches only numbers, so events/12 maps to EVENTS_ID while events/abc
		// matches nothing.
		MATCHER.addURI(uriData.getAuthority(), EVENTS_ID_URI_POSTFIX, EVENTS_ID);
		MATCHER.addURI(uriData.getAuthority(), REGISTRATION_TASKS_URI_POSTFIX, REGISTRATION_TASKS);
		MATCHER.addURI(uriData.getAuthority(), MCE_ATTRIBUTES_TASKS_URI_POSTFIX, MCE_ATTRIBUTES_TASKS);
		MATCHER.addURI(uriData.getAuthority(), LOCATION_EVENTS_URI_POSTFIX, LOCATION_EVENTS_TASKS);
	}

	@Override
	public int update(Uri uri, ContentValues values, String select, String[] selectArgs)
	{
		Logger.d(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		String table = null;

		switch (MATCHER.match(uri)) {
		case EVENTS:
			table = "events";
			break;
		case REGISTRATION_TASKS:
			table = "RegistrationQueue";
			break;
		case MCE_ATTRIBUTES_TASKS:
			table = "MCEAttributesQueue";
			break;
		case LOCATION_EVENTS_TASKS:
			table = "LocationEventsQueue";
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);
		if (db != null) {

			// Returns the number of rows changed; notification uses the incoming URI just as
			// delete does.
			int count = db.update(table, values, select, selectArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
		return 0;
	}

	public static class ContentUriData
	{
		public final String authority;

		public static final String authoritySuffix = ".MCE_PROVIDER";

		public ContentUriData(Context context)
		{
			// Using the package name gives each app embedding the SDK its own authority, e.g.
			// "a.b" becomes "a.b.MCE_PROVIDER".
			authority = context.getPackageName() + authoritySuffix;
		}

		public String getAuthority()
		{
			return authority;
		}

		/**
		 * Uri for the events database provider.
		 */
		public Uri getEventsContentURI()
		{
			return Uri.parse("content://" + authority + "/" + EVENTS_URI_POSTFIX);
		}

		public Uri getEventsTasksContentURI()
		{
			return Uri.parse("content://" + authority + "/" + EVENTS_TASKS_URI_POSTFIX);
		}

		public Uri getAttributesTasksContentURI()
		{
			return Uri.parse("content://" + authority + "/" + MCE_ATTRIBUTES_TASKS_URI_POSTFIX);
		}

		public Uri getRegistrationTasksContentURI()
		{
			return Uri.parse("content://" + authority + "/" + REGISTRATION_TASKS_URI_POSTFIX);
		}

		public Uri getLocationEventsContentURI()
		{
			return Uri.parse("content://" + authority + "/" + LOCATION_EVENTS_URI_POSTFIX);
		}
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
		"5725E28, 5725S01, 5725I03\n" +
		"© Copyright IBM Corp. 2015, ${YEAR}.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
}

/*
 * Stores geofences and iBeacons as rows of one SQLite table keyed by location id, each row
 * carrying a precomputed bounding box (min/max latitude and longitude) so that findLocations can
 * pick candidate regions with plain indexed range comparisons instead of distance math. Both kinds
 * share the same columns: geofence rows get an empty uuid and -1 major/minor, and
 * LocationCursor.getLocation uses the uuid length to rebuild the right subclass. The add methods
 * delete any row with the same id before inserting, so they act as insert-or-replace, while the
 * update methods change only an existing row. Every query method returns a LocationCursor already
 * moved to its first row, from which callers read MceLocation objects.
 */
package com.ibm.mce.sdk.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.util.Logger;

import java.util.Set;

/**
 * Helper class for storing Location objects to SQLite.
 */
public class LocationsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These names are used both by the CREATE TABLE statement in onCreate and by every query and
     * ContentValues map, so a rename here only matches databases created afterwards, because
     * onUpgrade does nothing.
     */
    public static final String COLUMN_LOCATION_ID = "locationId";
    public static final String COLUMN_CENTER_LATITUDE = "centerLatitude";
    public static final String COLUMN_CENTER_LONGITUDE = "centerLongitude";
    public static final String COLUMN_DWELL_TIME = "dwellTime";
    public static final String COLUMN_MAX_LATITUDE = "maxLatitude";
    public static final String COLUMN_MAX_LONGITUDE = "maxLongitude";
    public static final String COLUMN_MIN_LATITUDE = "minLatitude";
    public static final String COLUMN_MIN_LONGITUDE = "minLongitude";
    public static final String COLUMN_RADIUS = "radius";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_MAJOR = "major";
    public static final String COLUMN_MINOR = "minor";

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    public static final String DB_NAME = "locations.sqlite";

    public static final String TAG = "@Location.@Geofence.@DatabaseHelper";

    public static final String TABLE_NAME = "locations";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher; since onUpgrade is empty, raising it alone does not change an existing table.
     */
    public static final int VERSION = 1;
    
    /**
     * Shared instance, created lazily by geGeofencesDatabaseHelper and kept for the life of the
     * process.
     */
    public static LocationsDatabaseHelper locationsDatabaseHelper;
    
    /**
     * The database is not opened here; SQLiteOpenHelper opens it on the first getWritableDatabase
     * or getReadableDatabase call, running onCreate at that point if the file does not exist yet.
     */
    public LocationsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }
    
    /**
     * Only the first call's context is used to build the helper; later calls return the same
     * instance and ignore their argument.
     */
    public static LocationsDatabaseHelper geGeofencesDatabaseHelper(Context context) {
        if (locationsDatabaseHelper == null) {
            locationsDatabaseHelper = new LocationsDatabaseHelper(context);
        }
        
        return locationsDatabaseHelper;
    }
    
    /**
     * Adds a MceGeofence to the database.
     * 
     * @param geofence the object to be added
     * @param locationBounds the bounds before the region in which a region can be considered entered
     * 
     * @return boolean for if the add operation was successful
     */
    public boolean addGeofence(MceGeofence geofence, LocationUtil.LocationBounds locationBounds) {
        // Removing any existing row first makes this an insert-or-replace: without it the insert
        // would violate the locationId PRIMARY KEY, fail and return false for an id already
        // stored.
        this.deleteLocationById(geofence.getId());
        
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LOCATION_ID, geofence.getId());
        contentValues.put(COLUMN_CENTER_LATITUDE, geofence.getLatitude());
        contentValues.put(COLUMN_CENTER_LONGITUDE, geofence.getLongitude());
        // The bounds are stored instead of being derived from center and radius so findLocations
        // can compare columns directly; they can come from LocationUtil.getLocationBounds for the
        // same center and radius.
        contentValues.put(COLUMN_MIN_LATITUDE, locationBounds.getMinLatitude());
        contentValues.put(COLUMN_MIN_LONGITUDE, locationBounds.getMinLongitude());
        contentValues.put(COLUMN_MAX_LATITUDE, locationBounds.getMaxLatitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_RADIUS, geofence.getRadius());
        contentValues.put(COLUMN_DWELL_TIME, geofence.getDwellTime());
        
        // An empty uuid marks the row as a geofence when LocationCursor.getLocation reads it back,
        // and because these columns are NOT NULL the geofence still needs placeholder values, with
        // -1 used for major and minor.
        contentValues.put(COLUMN_UUID, ""); 
        contentValues.put(COLUMN_MAJOR, -1); 
        contentValues.put(COLUMN_MINOR, -1); 
        
        SQLiteDatabase database = this.getWritableDatabase();
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so result is
        // true only when a row was written.
        boolean result = database.insert(TABLE_NAME, null, contentValues) != -1;
        
        Logger.v(TAG, new StringBuilder().append("Adding geofence ").append(geofence.getId()).append(", ")
                .append(geofence.getLatitude()).append(", ").append(geofence.getLongitude()).append(", ")
                .append(geofence.getRadius()).append(" [").append(locationBounds.getMinLatitude()).append(", ")
                .append(locationBounds.getMinLongitude()).append(" - ")
                .append(locationBounds.getMaxLatitude()).append(", ")
                .append(locationBounds.getMaxLongitude()).append("] -> ")
                .append(result).toString());
        
        return result;
    }
    
    /**
     * Adds a iBeacon to the database.
     * 
     * @param iBeacon the object to be added
     * @param locationBounds the bounds before the region in which a region can be considered entered
     * 
     * @return boolean for if the add operation was successful
     */
    public boolean addIBeacon(IBeacon iBeacon, LocationUtil.LocationBounds locationBounds) {
        // Same insert-or-replace behaviour as addGeofence: the old row with this id is removed so
        // the insert cannot hit the primary key.
        this.deleteLocationById(iBeacon.getId());
        
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LOCATION_ID, iBeacon.getId());
        contentValues.put(COLUMN_CENTER_LATITUDE, iBeacon.getLatitude());
        contentValues.put(COLUMN_CENTER_LONGITUDE, iBeacon.getLongitude());
        contentValues.put(COLUMN_MIN_LATITUDE, locationBounds.getMinLatitude());
        contentValues.put(COLUMN_MIN_LONGITUDE, locationBounds.getMinLongitude());
        contentValues.put(COLUMN_MAX_LATITUDE, locationBounds.getMaxLatitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_RADIUS, iBeacon.getRadius());
        contentValues.put(COLUMN_DWELL_TIME, iBeacon.getDwellTime());
        
        // A non-empty proximity UUID is what makes this row read back as an IBeacon; an empty one
        // would be rebuilt as a MceGeofence.
        contentValues.put(COLUMN_UUID, iBeacon.getProximityUUID()); 
        contentValues.put(COLUMN_MAJOR, iBeacon.getMajor()); 
        contentValues.put(COLUMN_MINOR, iBeacon.getMinor()); 
        
        SQLiteDatabase database = this.getWritableDatabase();
        boolean result = database.insert(TABLE_NAME, null, contentValues) != -1;
        
        Logger.v(TAG, new StringBuilder().append("Adding iBeacon ").append(iBeacon).append(" [")
                .append(locationBounds.getMinLatitude()).append(", ")
                .append(locationBounds.getMinLongitude()).append(" - ")
                .append(locationBounds.getMaxLatitude()).append(", ")
                .append(locationBounds.getMaxLongitude()).append("] -> ")
                .append(result).toString());
        
        return result;
    }
    
    /**
     * Remove all locations from the database
     */
    public void clear() {
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause removes every row; the table and its indexes stay in place.
        database.delete(TABLE_NAME, null, null);
    }
    
    /**
     * Deletes locations matching the provided key.
     *
     * @param locationId The location key to search for.
     *
     * @return The number of deleted rows, 0 if no location matching the provided key was found.
     */   
    public int deleteLocationById(String locationId) {
        String[] whereArgs = new String[] {locationId};
        SQLiteDatabase database = this.getWritableDatabase();
        // The id is bound to the ? placeholder, and since locationId is the primary key the result
        // is 0 or 1.
        int result = database.delete(TABLE_NAME, COLUMN_LOCATION_ID+"=?", whereArgs);
        
        return result;
    }
    
    /**
     * Finds all the MceGeofences and IBeacons which have a min/max latitude/longitude
     * that is within the specified query bounds.
     * 
     * @param queryBounds the query bounds
     * 
     * @return a data access object to the locations matching the provided query bounds 
     */
    public LocationCursor findLocations(LocationUtil.LocationBounds queryBounds) {
        // The order of these four values must match the four placeholders in the selection below:
        // minimum latitude, maximum latitude, minimum longitude, maximum longitude.
        String[] selectionArgs = new String[] { 
                String.valueOf(queryBounds.getMinLatitude()),
                String.valueOf(queryBounds.getMaxLatitude()),
                String.valueOf(queryBounds.getMinLongitude()),
                String.valueOf(queryBounds.getMaxLongitude())};
        
        SQLiteDatabase database = this.getReadableDatabase();

        // A stored box overlaps the query box when, on both axes, its maximum is above the query
        // minimum and its minimum is below the query maximum; for example a stored latitude range
        // 10.0 to 10.1 and a query range 10.05 to 10.2 match because 10.1 > 10.05 and 10.0 < 10.2.
        // The comparisons are strict, so boxes that only touch at an edge are not returned.
        final String selection = COLUMN_MAX_LATITUDE + " > ? AND " + COLUMN_MIN_LATITUDE + " < ? AND " + COLUMN_MAX_LONGITUDE + " > ? AND " + COLUMN_MIN_LONGITUDE + " < ?";

        // Only the columns that LocationCursor.getLocation reads are selected; the stored bounds
        // are used for filtering but not returned.
        Cursor cursor = database.query(TABLE_NAME, new String[] { COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS, COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR }, selection, selectionArgs, null, null, null);
        // Positioning on the first row lets callers call getLocation right away; on an empty
        // result moveToFirst returns false and leaves no current row, so callers need to check
        // getCount before reading.
        cursor.moveToFirst();

        return new LocationCursor(cursor);    
    }
    
    /**
     * Retrieves all locations in database.
     *
     * @return List of Locations.
     */
    public LocationCursor getAllLocations() {
        SQLiteDatabase database = this.getReadableDatabase();

        // With no selection every stored geofence and iBeacon is returned, in no particular order.
        Cursor cursor = database.query(TABLE_NAME, new String[] { COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS, COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR}, null, null, null, null, null);
        cursor.moveToFirst();

        return new LocationCursor(cursor);    
    }
    
    /**
     * Retrieves the location with the given id from the database.
     *
     * @return List of Locations.
     */
    public LocationCursor getLocation(String locationId) {
        // The match is on the primary key, so the cursor holds at most one row.
        StringBuilder locationIdCriteria = new StringBuilder(COLUMN_LOCATION_ID);
        locationIdCriteria.append(" = ?");
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query(TABLE_NAME, new String[] { COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS, COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR}, locationIdCriteria.toString(), new String[] { locationId }, null, null, null);
        cursor.moveToFirst();

        return new LocationCursor(cursor);    
    }
    
    /**
     * Retrieves multiple locations by id in database.
     *
     * @param locationIds set of ids to get locations for
     * 
     * @return List of Locations.
     */
    public LocationCursor getLocations(Set<String> locationIds) {
        // Each id becomes one bound argument, and the loop appends one ",?" for every id after the
        // first so the placeholder count equals the array length; for {a, b, c} the criteria is
        // "locationId IN (?,?,?)".
        String[] locationIdStrings = locationIds.toArray(new String[locationIds.size()]);
        StringBuilder locationIdCriteria = new StringBuilder(COLUMN_LOCATION_ID);
        locationIdCriteria.append(" IN (?");
        for (int i = 1; i < locationIdStrings.length; i++) {
            locationIdCriteria.append(",?");
        }
        locationIdCriteria.append(")");
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query(TABLE_NAME, new String[] { COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS, COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR}, locationIdCriteria.toString(), locationIdStrings, null, null, null);
        cursor.moveToFirst();

        return new LocationCursor(cursor);    
    }
    
    /**
     * SQLiteOpenHelper calls this once, when the database file is first created. Every column
     * except the primary key is NOT NULL, which is why the add and update methods supply uuid,
     * major and minor even for geofences.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String createTableQuery = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
                + "\"" + COLUMN_LOCATION_ID + "\" Text PRIMARY KEY, "
                + "\"" + COLUMN_CENTER_LATITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_CENTER_LONGITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_MAX_LATITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_MAX_LONGITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_MIN_LATITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_MIN_LONGITUDE + "\" FLOAT NOT NULL, "
                + "\"" + COLUMN_RADIUS + "\" INTEGER NOT NULL,"
                + "\"" + COLUMN_DWELL_TIME + "\" INTEGER NOT NULL,"
                + "\"" + COLUMN_UUID + "\" Text NOT NULL, "
                + "\"" + COLUMN_MAJOR + "\" INTEGER NOT NULL,"
                + "\"" + COLUMN_MINOR + "\" INTEGER NOT NULL);";

        Logger.v(TAG, createTableQuery);
        db.execSQL(createTableQuery);

        // One ascending index on each bound column supports the range comparisons in
        // findLocations.
        String indexQuery = "CREATE INDEX \"" + COLUMN_MIN_LATITUDE + "Idx" + "\" ON \"" + TABLE_NAME + "\"( \"" + COLUMN_MIN_LATITUDE + "\" ASC);";

        Logger.v(TAG, indexQuery);
        db.execSQL(indexQuery);

        indexQuery = "CREATE INDEX \"" + COLUMN_MAX_LATITUDE + "Idx" + "\" ON \"" + TABLE_NAME + "\"( \"" + COLUMN_MAX_LATITUDE + "\" ASC);";

        Logger.v(TAG, indexQuery);
        db.execSQL(indexQuery);

        indexQuery = "CREATE INDEX \"" + COLUMN_MIN_LONGITUDE + "Idx" + "\" ON \"" + TABLE_NAME + "\"( \"" + COLUMN_MIN_LONGITUDE + "\" ASC);";

        Logger.v(TAG, indexQuery);
        db.execSQL(indexQuery);

        indexQuery = "CREATE INDEX \"" + COLUMN_MAX_LONGITUDE + "Idx" + "\" ON \"" + TABLE_NAME + "\"( \"" + COLUMN_MAX_LONGITUDE + "\" ASC);";

        Logger.v(TAG, indexQuery);
        db.execSQL(indexQuery);

    }

    /**
     * Called only when VERSION is raised above the version stored in an existing database file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Not currently necessary because only one version exists

    }
    
    /**
     * Updates a MceGeofence.
     * 
     * @param geofence the geofence to update
     * @param locationBounds the bounds before the region in which a region can be considered entered
     * 
     * @return the number of updated rows.
     */
    public int updateGeofence(MceGeofence geofence, LocationUtil.LocationBounds locationBounds) {
        // Unlike addGeofence this neither deletes nor inserts: if no row has this id, nothing is
        // written and 0 is returned. The id is not among the values, so the key itself never
        // changes.
        String[] whereArgs = new String[] {geofence.getId()};
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CENTER_LATITUDE, geofence.getLatitude());
        contentValues.put(COLUMN_CENTER_LONGITUDE, geofence.getLongitude());
        contentValues.put(COLUMN_MIN_LATITUDE, locationBounds.getMinLatitude());
        contentValues.put(COLUMN_MIN_LONGITUDE, locationBounds.getMinLongitude());
        contentValues.put(COLUMN_MAX_LATITUDE, locationBounds.getMaxLatitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_RADIUS, geofence.getRadius());
        contentValues.put(COLUMN_DWELL_TIME, geofence.getDwellTime());
        
        // Writing the geofence markers here means a row previously stored as an iBeacon reads back
        // as a MceGeofence after this update.
        contentValues.put(COLUMN_UUID, ""); 
        contentValues.put(COLUMN_MAJOR, -1); 
        contentValues.put(COLUMN_MINOR, -1); 
        
        SQLiteDatabase database = this.getWritableDatabase();
        int result = database.update(TABLE_NAME, contentValues, COLUMN_LOCATION_ID+"=?", whereArgs);
        
        Logger.v(TAG, new StringBuilder().append("Updating geofence ").append(geofence.getId()).append(", ")
                .append(geofence.getLatitude()).append(", ").append(geofence.getLongitude()).append(", ")
                .append(geofence.getRadius()).append(" [").append(locationBounds.getMinLatitude()).append(", ")
                .append(locationBounds.getMinLongitude()).append(" - ")
                .append(locationBounds.getMaxLatitude()).append(", ")
                .append(locationBounds.getMaxLongitude()).append("] -> ")
                .append(result).toString());
        
        return result;        
    }
    
    /**
     * Updates an iBeacon.
     * 
     * @param iBeacon the iBeacon to update
     * @param locationBounds the bounds before the region in which a region can be considered entered
     * 
     * @return the number of updated rows.
     */
    public int updateIBeacon(IBeacon iBeacon, LocationUtil.LocationBounds locationBounds) {
        // As with updateGeofence, a missing id gives 0 and creates no row; the id is not
        // rewritten.
        String[] whereArgs = new String[] {iBeacon.getId()};
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CENTER_LATITUDE, iBeacon.getLatitude());
        contentValues.put(COLUMN_CENTER_LONGITUDE, iBeacon.getLongitude());
        contentValues.put(COLUMN_MIN_LATITUDE, locationBounds.getMinLatitude());
        contentValues.put(COLUMN_MIN_LONGITUDE, locationBounds.getMinLongitude());
        contentValues.put(COLUMN_MAX_LATITUDE, locationBounds.getMaxLatitude());
        contentValues.put(COLUMN_MAX_LONGITUDE, locationBounds.getMaxLongitude());
        contentValues.put(COLUMN_RADIUS, iBeacon.getRadius());
        contentValues.put(COLUMN_DWELL_TIME, iBeacon.getDwellTime());
        
        contentValues.put(COLUMN_UUID, iBeacon.getProximityUUID()); 
        contentValues.put(COLUMN_MAJOR, iBeacon.getMajor()); 
        contentValues.put(COLUMN_MINOR, iBeacon.getMinor());
        
        SQLiteDatabase database = this.getWritableDatabase();
        int result = database.update(TABLE_NAME, contentValues, COLUMN_LOCATION_ID+"=?", whereArgs);
        
        Logger.v(TAG, new StringBuilder().append("Updating iBeacon ").append(iBeacon).append(" [")
                .append(locationBounds.getMinLatitude()).append(", ")
                .append(locationBounds.getMinLongitude()).append(" - ")
                .append(locationBounds.getMaxLatitude()).append(", ")
                .append(locationBounds.getMaxLongitude()).append("] -> ")
                .append(result).toString());
        
        return result;
    }
    
    /**
     * Implementation of CursorWrapper for Locations.
     */
    public class LocationCursor extends CursorWrapper {
        /**
         * The wrapped cursor must contain all eight columns selected by the query methods, because
         * getLocation looks each of them up by name.
         */
        public LocationCursor(Cursor cursor) {
            super(cursor);
        }
        
        /**
         * Returns the Location that the cursor is currently pointing to.
         * 
         * @return the Location at the cursors current position
         */
        public MceLocation getLocation() {
            
            // Columns are found by name, so the projection order in the queries does not matter;
            // the values come from the current row, so the cursor must be positioned on one.
            String locationId = this.getString(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_LOCATION_ID));
            float centerLatitude = this.getFloat(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_CENTER_LATITUDE));
            float centerLongitude = this.getFloat(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_CENTER_LONGITUDE));
            int radius = this.getInt(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_RADIUS));
            int dwellTime = this.getInt(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_DWELL_TIME));
            String uuid = this.getString(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_UUID));
            
            // Only beacon rows have a non-empty uuid, so major and minor are read only for them.
            if (uuid.length() > 0) {
                int major = this.getInt(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_MAJOR));
                int minor = this.getInt(this.getColumnIndex(LocationsDatabaseHelper.COLUMN_MINOR));
                return new IBeacon(locationId, uuid, major, minor, centerLatitude, centerLongitude, dwellTime);
            }
            else {
                // Geofence rows are rebuilt with their stored radius; major and minor are ignored.
                return new MceGeofence(locationId, centerLatitude, centerLongitude, radius, dwellTime);
            }
        }
        
    }
    
}

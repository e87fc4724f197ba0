/*
 * Reads and writes place rows through the ClassAccess layer: finding the places whose box holds a
 * point, fetching by id, fetching the most recently updated place, updating only the timestamp and
 * deleting places not updated within a span.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;
import com.ibm.mce.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class PlaceClassAccess extends DatabaseHelper.ClassAccess<Place> {
    public static final String TABLE_NAME = "place";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MIN_LAT = "min_lat";
    public static final String COLUMN_MIN_LNG = "min_lng";
    public static final String COLUMN_MAX_LAT = "max_lat";
    public static final String COLUMN_MAX_LNG = "max_lng";
    public static final String COLUMN_LAST_UPDATED = "last_updated";

    public PlaceClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }

    /**
     * The places whose box holds the point.
     */
    public List<Place> getRelevantPlaces(float latitude, float longitude) {
        // All four comparisons are inclusive, so a point exactly on the edge counts; a box with
        // latitudes 10 to 11 holds latitude 10.0 but not 9.99.
        TableSelectionBuilder builder = new TableSelectionBuilder();
        builder.and(COLUMN_MIN_LAT, "<=", latitude);
        builder.and(COLUMN_MAX_LAT, ">=", latitude);
        builder.and(COLUMN_MIN_LNG, "<=", longitude);
        builder.and(COLUMN_MAX_LNG, ">=", longitude);
        return getAll(builder, null);
    }

    public Place getPlaceById(String placeId) {
        return getInstance(placeId);
    }

    public Place getLastUpdatedPlace() {
        // Sorts all places newest first and returns the first, or null when the table is empty.
        List<Place> places = getAll(COLUMN_LAST_UPDATED + " DESC");
        return places.isEmpty() ? null : places.get(0);
    }

    public int updateLastUpdatedTime(Place place) {
        // Writes only last_updated, so any changed coordinates on the object are not saved by this
        // call.
        return update(place, new String[]{COLUMN_LAST_UPDATED});
    }

    public int clearPlacesNotUpdateFor(long duration) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        // Deletes places whose last update is older than now minus duration.
        builder.and(COLUMN_LAST_UPDATED, "<", System.currentTimeMillis() - duration);
        return delete(builder);
    }
}

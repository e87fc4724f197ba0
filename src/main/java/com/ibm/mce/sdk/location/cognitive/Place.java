/*
 * Stores a place the device was seen at as a row of the place table: a center plus a
 * latitude/longitude box and the time it was last updated, kept in epoch milliseconds.
 * PlaceClassAccess queries the box bounds to find places holding a point and the lastUpdated
 * column to find the newest place and to prune stale ones. Identity is by id alone, so two
 * instances with the same id are equal whatever their coordinates.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

import java.util.Date;

/**
 * An area (a box around its center) where the device was seen.
 */
@Database.Table(name = PlaceClassAccess.TABLE_NAME)
public class Place {
    @Database.Column(name = PlaceClassAccess.COLUMN_ID, id = true, primaryKey = true)
    public String id;
    @Database.Column(name = "center_lat")
    public float centerLatitude;
    @Database.Column(name = "center_lng")
    public float centerLongitude;
    /**
     * The four bounds form the box that getRelevantPlaces tests, with each bound inclusive.
     */
    @Database.Column(name = PlaceClassAccess.COLUMN_MIN_LAT)
    public float minLatitude;
    @Database.Column(name = PlaceClassAccess.COLUMN_MIN_LNG)
    public float minLongitude;
    @Database.Column(name = PlaceClassAccess.COLUMN_MAX_LAT)
    public float maxLatitude;
    @Database.Column(name = PlaceClassAccess.COLUMN_MAX_LNG)
    public float maxLongitude;
    /**
     * Indexed descending, matching the newest-first order in which getLastUpdatedPlace sorts.
     */
    @Database.Column(name = PlaceClassAccess.COLUMN_LAST_UPDATED, index = Database.Column.DESC_INDEX)
    public long lastUpdated;

    public Place() {
    }

    public Place(String id, float centerLatitude, float centerLongitude, float minLatitude, float minLongitude,
                 float maxLatitude, float maxLongitude, Date lastUpdated) {
        this.id = id;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
        // Stored as epoch milliseconds; getLastUpdated builds a new Date each call, so changing
        // the returned Date does not change the place.
        this.lastUpdated = lastUpdated.getTime();
    }

    public String getId() {
        return id;
    }

    public float getCenterLatitude() {
        return centerLatitude;
    }

    public float getCenterLongitude() {
        return centerLongitude;
    }

    public float getMinLatitude() {
        return minLatitude;
    }

    public float getMinLongitude() {
        return minLongitude;
    }

    public float getMaxLatitude() {
        return maxLatitude;
    }

    public float getMaxLongitude() {
        return maxLongitude;
    }

    public Date getLastUpdated() {
        return new Date(lastUpdated);
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated.getTime();
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only; a place with a null id is equal to no place, not even itself.
        return o instanceof Place && id != null && id.equals(((Place) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and null ids hash to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Place[" + id + "]";
    }
}

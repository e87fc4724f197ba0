/*
 * Builds a circular geofence by passing its id, center, radius and dwell time unchanged to
 * MceLocation.
 */
package com.ibm.mce.sdk.location;

/**
 * A circular geofence.
 */
public class MceGeofence extends MceLocation {
    public MceGeofence(String id, float latitude, float longitude, int radius, int dwellTime) {
        super(id, latitude, longitude, radius, dwellTime);
    }
}

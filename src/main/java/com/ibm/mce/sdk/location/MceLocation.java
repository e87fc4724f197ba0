/*
 * Holds what all location regions share: an id, a center latitude and longitude, a radius and a
 * dwell time, exposed through getters for LocationApi and through public fields and setters.
 * LocationsDatabaseHelper reads these getters when it writes rows, and its cursor builds
 * MceGeofence and IBeacon objects back from the stored columns.
 */
package com.ibm.mce.sdk.location;

/**
 * Base class for most Location API data objects.
 */
public abstract class MceLocation implements LocationApi {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * The fields are public as well as having setters, so code can change them directly; neither
     * path checks ranges.
     */
    public int dwellTime;
    public String id;
    public float latitude;
    public float longitude;
    public int radius;

    public MceLocation(String id, float latitude, float longitude, int radius, int dwellTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
    }

    @Override
    public int getDwellTime() {
        return this.dwellTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    @Override
    public int getRadius() {
        return this.radius;
    }

    public void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public String toString() {
        // For id "g1" at 10.5, 20.25 with radius 100 and dwell time 30 this gives "{g1 [10.5,
        // 20.25] radius: 100 dwellTime: 30}".
        return new StringBuilder().append("{")
                                  .append(id)
                                  .append(" [").append(latitude)
                                  .append(", ")
                                  .append(longitude)
                                  .append("] radius: ")
                                  .append(radius)
                                  .append(" dwellTime: ")
                                  .append(dwellTime)
                                  .append("}")
                                  .toString();
    }
}

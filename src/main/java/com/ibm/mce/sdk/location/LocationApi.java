package com.ibm.mce.sdk.location;

/**
 * A location the SDK tracks: geofence, iBeacon or custom location.
 */
public interface LocationApi {
    String getId();

    float getLatitude();

    float getLongitude();

    int getRadius();

    int getDwellTime();
}

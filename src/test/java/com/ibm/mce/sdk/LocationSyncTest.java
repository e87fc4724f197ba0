package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LocationSyncTest extends MceTestSupport {
    @Test
    public void syncStoresTheServersNearbyLocations() throws Exception {
        register();
        // This point is about 0.001 degree north and east of the device, roughly 130 m away, so it
        // lies well inside the area.
        server.addLocation(new JSONObject().put("locationId", "near").put("type", "geofence")
                .put("latitude", 48.851).put("longitude", 2.351).put("radius", 100));
        // At latitude 40 this point is almost nine degrees of latitude from the device, hundreds
        // of kilometres away, so the sync must leave it out.
        server.addLocation(new JSONObject().put("locationId", "far").put("type", "geofence")
                .put("latitude", 40.0).put("longitude", -3.7).put("radius", 100));
        // a custom location's rule keeps its double threshold exactly
        server.addLocation(new JSONObject().put("locationId", "office").put("type", "custom")
                .put("latitude", 48.85).put("longitude", 2.35).put("radius", 200).put("rules", new JSONArray()
                        .put(new JSONObject().put("name", "hours").put("operation", ">").put("threshold", 0.1).put("delta", 1))));
        // The device sits exactly at office's coordinates and close to near.
        Location here = new Location("gps");
        here.setLatitude(48.85);
        here.setLongitude(2.35);

        // a new reference area around the device, as the location service makes one
        LocationPreferences.setCurrentLocationsState(app, new LocationPreferences.LocationsState(app));
        LocationPreferences.ReferenceArea area = new LocationPreferences.ReferenceArea(here, here, 5000, new Date(0));
        LocationPreferences.setCurrentRefArea(app, area);

        LocationManager.syncCurrentReferenceArea(app, area, here);

        // Both ids are asked for, so a result of one shows that far was filtered out by the sync
        // rather than left out of the query.
        List<LocationApi> stored = LocationManager.getLocations(app, Set.of("near", "far"));
        assertEquals(1, stored.size());
        assertEquals("near", stored.get(0).getId());
        assertEquals(100, stored.get(0).getRadius());
        // Only one custom location was served, so the first entry is office.
        CustomLocation office = CognitiveLocationDatabaseHelper.getInstance(app).getCustomLocationAccess().getAll(null).get(0);
        // A delta of 0 demands exactly the double 0.1, so any rounding or integer conversion of
        // the rule's threshold would fail here.
        assertEquals(0.1, office.getRules().get(0).getThreshold(), 0);
    }
}

package com.ibm.mce.sdk.location;

import android.location.Location;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location utility functions.
 */
public class LocationUtil {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /** The Earth's radius, in meters. */
    public static final double EARTH_RADIUS_IN_METERS = 6372797.6;
    
    /**
     * Location bounds object.
     * Holds information about the min/max latitude, min/max longitude.
     */
    public static class LocationBounds {
        
        public float minLatitude;
        public float minLongitude;
        public float maxLatitude;
        public float maxLongitude;
        
        /**
         * All arguments are required.
         */
        public LocationBounds(float minLatitude, float minLongitude, float maxLatitude, float maxLongitude) {
            this.minLatitude = minLatitude;
            this.minLongitude = minLongitude;
            this.maxLatitude = maxLatitude;
            this.maxLongitude = maxLongitude;
        }
        
        public float getMaxLatitude() {
            return maxLatitude;
        }
        
        public float getMaxLongitude() {
            return maxLongitude;
        }
        
        public float getMinLatitude() {
            return minLatitude;
        }
        
        public float getMinLongitude() {
            return minLongitude;
        }
        
    }
    
    /**
     * Fuzzes a location with the desired radius in meters.
     * 
     * @param location the desired location
     * @param radius the desired radius, in meters
     * 
     * @return the fuzzed location
     */
    public static Location fuzzLocation(Location location, int radius) {
        /** The angular distance in radians on a great circle. */
        double angularDistance = radius / EARTH_RADIUS_IN_METERS;

        // Random bearing uniform in [0, 2π), so the fuzzed point is always exactly radius meters
        // away in a random direction, never closer.
        float bearing = (float) (Math.random() * 2 * Math.PI);
        // Degrees to radians through a float factor; the float cast loses precision beyond about 7
        // significant digits, roughly a meter at typical coordinates.
        final float radLat = (float) (location.getLatitude() * (float) (Math.PI / 180));
        final float radLng = (float) (location.getLongitude() * (float) (Math.PI / 180));

        // The fuzzed Location carries only latitude and longitude under provider "fuzz"; accuracy,
        // altitude, speed and time of the input are not copied.
        final Location fuzzedLocation = new Location("fuzz");
        final float fuzzedLatitude = getLatitude(radLat, angularDistance, bearing);
        final float fuzzedLongitude = getLongitude(radLat, radLng, angularDistance, bearing);

        fuzzedLocation.setLatitude(fuzzedLatitude);
        fuzzedLocation.setLongitude(fuzzedLongitude);

        return fuzzedLocation;
    } 

    /**
     * Returns the latitude of a point of a given distance and angle from the given latitude. 
     * 
     * @param radLat the latitude, in radians
     * @param angularDistance the angular distance in radians
     * @param bearing the angle in radians
     * 
     * @return the latitude, in degrees
     */
    public static float getLatitude(final float radLat, double angularDistance, float bearing) {
        // Great-circle destination latitude: asin(sin φ·cos δ + cos φ·sin δ·cos θ). With bearing 0
        // and δ = 1000 / 6372797.6 ≈ 0.000157 rad, the result is the start latitude plus about
        // 0.009 degrees.
        final double firstTerm = Math.sin(radLat) * Math.cos(angularDistance);
        final double secondTerm = Math.cos(radLat) * Math.sin(angularDistance) * Math.cos(bearing);
        // asin returns radians in [-π/2, π/2], so the result is always within ±90 degrees.
        final float fuzzedLatitude = (float) Math.asin(firstTerm + secondTerm) * (float) (180 / Math.PI);

        return fuzzedLatitude;
    }
    
    /**
     * Returns a LocationBounds object of the bounds of a given location and radius.
     * 
     * @param latitude the latitude of the location, in degrees
     * @param longitude the longitude of the location, in degrees
     * @param radius the radius, in meters
     * 
     * @return LocationBounds object
     */
    public static LocationBounds getLocationBounds(float latitude, float longitude, int radius) {
        /** The angular distance in radians on a great circle. */
        double angularDistance = radius / EARTH_RADIUS_IN_METERS;
        final float radLat = latitude * (float) (Math.PI / 180);
        final float radLng = longitude * (float) (Math.PI / 180);

        // Bearings 0 and π give the north and south latitude extremes; π/2 and 3π/2 give the east
        // and west longitude extremes, which together form the box around the circle.
        float bearing0 = 0;
        float latitude0 = getLatitude(radLat, angularDistance, bearing0);
        float bearing90 = (float) (Math.PI / 2);
        float longitude90 = getLongitude(radLat, radLng, angularDistance, bearing90);

        float bearing180 = (float) Math.PI;
        float latitude180 = getLatitude(radLat, angularDistance, bearing180);
        float bearing270 = (float) (3 * Math.PI / 2);
        float longitude270 = getLongitude(radLat, radLng, angularDistance, bearing270);

        // min/max keeps the bounds ordered whatever the sign of the inputs. Near the ±180 meridian
        // the east and west longitudes can wrap, and the box can then span almost the whole globe.
        LocationBounds locationBounds = new LocationBounds(Math.min(latitude180, latitude0), 
                Math.min(longitude90, longitude270), Math.max(latitude180, latitude0), Math.max(longitude90, longitude270));        
        return locationBounds;
    }
    
    /**
     * Returns the longitude of a point of a given distance and angle from the given lat and lng. 
     * 
     * @param radLat the latitude, in radians
     * @param radLng the longitude, in radians
     * @param angularDistance the angular distance in radians
     * @param bearing the angle in radians
     * 
     * @return the longitude, in degrees
     */
    public static float getLongitude(final float radLat, float radLng, double angularDistance, float bearing) {
        // Destination latitude, kept in radians for the longitude formula
        final float radFuzzedLatitude = (float) Math.asin(Math.sin(radLat) * Math.cos(angularDistance)
                + Math.cos(radLat) * Math.sin(angularDistance) * Math.cos(bearing));

        final double firstTerm = Math.sin(bearing) * Math.sin(angularDistance);
        final double secondTerm = Math.cos(radLat);
        final double thirdTerm = Math.cos(angularDistance) - Math.sin(radLat) * Math.sin(radFuzzedLatitude);
        // Adding the atan2 offset to the start longitude and converting to degrees without
        // normalizing, so the result can fall outside [-180, 180] near the antimeridian.
        final float fuzzedLongitude = (float) (Math.atan2(firstTerm * secondTerm, thirdTerm) + radLng) * (float) (180 / Math.PI);

        return fuzzedLongitude;
    }
    
    /**
     * Returns a JSONObject which corresponds to the Location.
     * 
     * @param location the Location being serialized
     * 
     * @return the JSONObject
     */
    public static JSONObject locationToJSON(Location location) throws JSONException {
        // A null location gives an empty object, which locationFromJSON turns back into null
        // because "latitude" is missing.
        JSONObject json = new JSONObject();

        if (location != null) {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("provider", location.getProvider());
            // Accuracy, bearing and speed are written as strings; locationFromJSON parses them
            // back with Float.parseFloat, so both sides must keep this format.
            json.put("accuracy", String.valueOf(location.getAccuracy()));
            json.put("bearing", String.valueOf(location.getBearing()));
            json.put("speed", String.valueOf(location.getSpeed()));
            json.put("altitude", location.getAltitude());
        }

        return json;
    }
    
    /**
     * Returns a Location which corresponds to the JSONObject.
     * 
     * @param json the JSONObject being deserialized
     * 
     * @return the Location, null if no location was found
     */
    public static Location locationFromJSON(JSONObject json) throws JSONException {
        // Only "latitude" is checked; once it is present every other key is required, and
        // getString or getDouble throws JSONException for a missing one.
        if (json.has("latitude")) {
            String provider = json.getString("provider");
            Location location = new Location(provider);
            location.setLatitude(json.getDouble("latitude"));
            location.setLongitude(json.getDouble("longitude"));
            location.setAccuracy(Float.parseFloat(json.getString("accuracy")));
            location.setBearing(Float.parseFloat(json.getString("bearing")));
            location.setSpeed(Float.parseFloat(json.getString("speed")));
            location.setAltitude(json.getDouble("altitude"));
            return location;
        }

        return null;
    }

    /**
     * Returns a JSONObject which serializes the ReferenceArea.
     * 
     * @param refArea the reference area being serialized
     * 
     * @return the serialized reference area as a JSONObject
     */
    public static JSONObject refAreaToJSON(LocationPreferences.ReferenceArea refArea) throws JSONException {
        JSONObject json = new JSONObject();
        if (refArea.getLastSynched() != null) {
            json.put("lastSynched", refArea.getLastSynched().getTime());
        }

        // The real location is read whenever the fuzzed location is present, so a ReferenceArea
        // with a location but no real location throws here.
        if (refArea.getLocation() != null) {
            json.put("latitude", String.valueOf(refArea.getLocation().getLatitude()));
            json.put("longitude", String.valueOf(refArea.getLocation().getLongitude()));
            json.put("realLatitude", String.valueOf(refArea.getRealLocation().getLatitude()));
            json.put("realLongitude", String.valueOf(refArea.getRealLocation().getLongitude()));
        }

        json.put("radius", refArea.getRadius());

        return json;
    }

    /**
     * Returns the ReferenceArea which corresponds to the JSONObject.
     * 
     * @param json the JSONObject being deserialized
     * 
     * @return the deserialized reference area
     * @throws JSONException if something unexpected occurs during parsing JSONObject
     */
    public static LocationPreferences.ReferenceArea refAreaFromJSON(JSONObject json) throws JSONException {
        // A missing lastSynched becomes epoch 0 rather than null, so a round trip always returns a
        // non-null Date.
        long lastSynched = json.optLong("lastSynched", 0);
        Location location = null;
        Location realLocation = null;
        if (json.has("latitude")) {
            // Coordinates are stored as strings and narrowed to float here, so precision beyond
            // float is lost on reload.
            float latitude = Float.parseFloat(json.getString("latitude"));
            float longitude = Float.parseFloat(json.getString("longitude"));

            float realLatitude = Float.parseFloat(json.getString("realLatitude"));
            float realLongitude = Float.parseFloat(json.getString("realLongitude"));

            // Restored locations have an empty provider; only latitude and longitude survive the
            // round trip.
            location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            realLocation = new Location("");
            realLocation.setLatitude(realLatitude);
            realLocation.setLongitude(realLongitude);
        }
        // radius is required; getInt throws when it is absent.
        int radius = json.getInt("radius");

        return new LocationPreferences.ReferenceArea(location, realLocation, radius, new Date(lastSynched));
    }
}

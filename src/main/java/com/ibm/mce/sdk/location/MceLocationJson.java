package com.ibm.mce.sdk.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for JSON serialization/de-serialization of locations
 * to and from MceGeofence objects.
 */
public class MceLocationJson {
  /**
   * These key names are the wire format read back by loadFromJSON and locationFromJSON; renaming
   * one makes previously written JSON unreadable.
   */
  public static final String ID_KEY = "id";
  public static final String LATITUDE_KEY = "latitude";
  public static final String LONGITUDE_KEY = "longitude";
  public static final String RADIUS_KEY = "radius";
  public static final String DWELL_TIME_KEY = "dwellTime";

  /**
   * @param location instance to load with data from the JSON.
   * @throws org.json.JSONException
   */
  public static void loadFromJSON(MceLocation location, JSONObject json)
      throws JSONException {
    location.setId(json.getString(ID_KEY));
    // Latitude and longitude are stored as strings, so getString is used here; Float.parseFloat
    // recovers the exact float that String.valueOf wrote.
    location.setLatitude(Float.parseFloat(json.getString(LATITUDE_KEY)));
    location.setLongitude(Float.parseFloat(json.getString(LONGITUDE_KEY)));
    // Radius and dwell time are JSON numbers, unlike the coordinates; getInt throws JSONException
    // if either key is missing.
    location.setRadius(json.getInt(RADIUS_KEY));
    location.setDwellTime(json.getInt(DWELL_TIME_KEY));
  }

  /**
   * JSON de-serialization to MceGeofence object
   *
   * @param json generated from MceGeofence instance using
   *             locationToJSON() method.
   * @return the MceGeofence described by the JSON
   * @throws org.json.JSONException
   */
  public static MceGeofence locationFromJSON(JSONObject json)
      throws JSONException {
    // Any missing key throws JSONException before a geofence is built, so a partial object is
    // never returned.
    String id = json.getString(ID_KEY);
    float latitude = Float.parseFloat(json.getString(LATITUDE_KEY));
    float longitude = Float.parseFloat(json.getString(LONGITUDE_KEY));
    int radius = json.getInt(RADIUS_KEY);
    int dwellTime = json.getInt(DWELL_TIME_KEY);

    return new MceGeofence(id, latitude, longitude, radius, dwellTime);
  }

  /**
   * JSON serialization from MceGeofence object
   *
   * @param location MceGeofence instance.
   * @return JSONObject for MceGeofence
   * @throws org.json.JSONException
   */
  public static JSONObject locationToJSON(LocationApi location)
      throws JSONException {
    JSONObject json = new JSONObject();
    json.put(ID_KEY, location.getId());
    // String.valueOf(float) round-trips exactly through Float.parseFloat, so saved coordinates
    // reload unchanged.
    json.put(LATITUDE_KEY, String.valueOf(location.getLatitude()));
    json.put(LONGITUDE_KEY, String.valueOf(location.getLongitude()));
    json.put(RADIUS_KEY, location.getRadius());
    json.put(DWELL_TIME_KEY, location.getDwellTime());
    return json;
  }

}

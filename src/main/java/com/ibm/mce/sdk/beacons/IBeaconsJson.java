/*
 * Converts iBeacons to and from JSON in layers. MceLocationJson handles the common location
 * fields, this class adds the proximity UUID, major and minor, and for detected beacons it also
 * adds rssi, tx power and first detection time. The array helpers serialize the last-scan set that
 * IBeaconsPreferences persists.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.location.MceLocationJson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconsJson {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  public static final String PROXIMITY_UUID_KEY = "proximityUUID";
  public static final String MAJOR_JSON_KEY = "major";
  public static final String MINOR_JSON_KEY = "minor";
  public static final String RSSI_JSON_KEY = "rssi";
  public static final String TX_POWER_JSON_KEY = "txPower";
  public static final String FIRST_DETECTION_TIME_JSON_KEY = "firstDetectionTime";

  /**
   * Missing or mistyped keys make the getters in loadJSONToIBeacon throw JSONException.
   */
  public static IBeacon iBeaconFromJSON(JSONObject json) throws JSONException {
    IBeacon i_beacon = new IBeacon();

    loadJSONToIBeacon(i_beacon, json);

    return i_beacon;
  }

  public static JSONObject iBeaconToJSON(IBeacon i_beacon) throws JSONException {
    JSONObject json = MceLocationJson.locationToJSON(i_beacon);

    json.put(PROXIMITY_UUID_KEY, i_beacon.getProximityUUID());
    json.put(MAJOR_JSON_KEY, i_beacon.getMajor());
    json.put(MINOR_JSON_KEY, i_beacon.getMinor());

    return json;
  }

  /**
   * Reads all three detection fields with getters that throw, so a record missing any of them
   * fails the whole conversion.
   */
  public static DetectedIBeacon detectedIBeaconFromJSON(JSONObject json) throws JSONException {
    DetectedIBeacon d_beacon = new DetectedIBeacon();

    loadJSONToIBeacon(d_beacon, json);

    int rssi = json.getInt(RSSI_JSON_KEY);
    int txPower = json.getInt(TX_POWER_JSON_KEY);
    long firstDetectionTime = json.getLong(FIRST_DETECTION_TIME_JSON_KEY);

    d_beacon.setRssi(rssi);
    d_beacon.setTxPower(txPower);
    d_beacon.setFirstDetectionTime(firstDetectionTime);

    return d_beacon;
  }

  public static JSONObject detectedIBeaconToJSON(DetectedIBeacon d_beacon) throws JSONException {
    // Builds on iBeaconToJSON, so the output holds the location fields and beacon ids before the
    // detection fields are added.
    JSONObject json = iBeaconToJSON(d_beacon);

    json.put(RSSI_JSON_KEY, d_beacon.getRssi());
    json.put(TX_POWER_JSON_KEY, d_beacon.getTxPower());
    json.put(FIRST_DETECTION_TIME_JSON_KEY, d_beacon.getFirstDetectionTime());

    return json;
  }

  /**
   * Collects into a HashSet, so any entry equal to an earlier one is dropped. One bad element
   * aborts the whole array with JSONException.
   */
  public static Set<DetectedIBeacon> iBeaconsFromJSONArray(JSONArray json) throws JSONException {
    Set<DetectedIBeacon> retVal = new HashSet<DetectedIBeacon>();

    for (int i = 0; i < json.length(); i++) {
      retVal.add(detectedIBeaconFromJSON(json.getJSONObject(i)));
    }

    return retVal;
  }

  public static JSONArray iBeaconsSetToJSONArray(Set<DetectedIBeacon> iBeaconSet) throws JSONException {
    JSONArray json = new JSONArray();

    // The array follows the set's iteration order, so element order is not fixed.
    for (DetectedIBeacon i_beacon : iBeaconSet) {
      json.put(detectedIBeaconToJSON(i_beacon));
    }

    return json;
  }

  /**
   * Fills an existing object, so the IBeacon and DetectedIBeacon readers share this code. Location
   * fields are loaded before the beacon ids.
   */
  public static void loadJSONToIBeacon(IBeacon i_beacon, JSONObject json) throws JSONException {
    MceLocationJson.loadFromJSON(i_beacon, json);

    String proximityUUID = json.getString(PROXIMITY_UUID_KEY);
    int major = json.getInt(MAJOR_JSON_KEY);
    int minor = json.getInt(MINOR_JSON_KEY);

    i_beacon.setProximityUUID(proximityUUID);
    i_beacon.setMajor(major);
    i_beacon.setMinor(minor);
  }
}

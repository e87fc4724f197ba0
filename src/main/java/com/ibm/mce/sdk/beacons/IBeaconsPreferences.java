/*
 * Wraps the shared Preferences store with typed static accessors for Bluetooth scanner settings,
 * scan bookkeeping, the tracked beacon UUID and the last-scan iBeacon set. Durations and intervals
 * are stored in milliseconds; their defaults are written in seconds and multiplied by 1000 when
 * read. The last-scan set is kept as a JSON string through IBeaconsJson, so IBeaconDetector can
 * restore it when it is created.
 */
package com.ibm.mce.sdk.beacons;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class IBeaconsPreferences extends Preferences {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  public static final String TAG = "@Location.@Bluetooth.@Scanner";

  public static final String BLUETOOTH_SCANNER_ENABLED = "bluetoothScannerEnabled";
  public static final String BLUETOOTH_SCANNER_PASSIVE = "bluetoothScannerPassive";

  public static final String BLUETOOTH_FOREGROUND_SCAN_INTERVAL =
      "bluetoothForegroundScanInterval";
  public static final String BLUETOOTH_BACKGROUND_SCAN_INTERVAL =
      "bluetoothBackgroundScanInterval";
  public static final String BLUETOOTH_FOREGROUND_SCAN_DURATION =
      "bluetoothForegroundScanDuration";
  public static final String BLUETOOTH_BACKGROUND_SCAN_DURATION =
      "bluetoothBackgroundScanDuration";

  public static final String BLUETOOTH_NEXT_SCAN_TIME = "bluetoothNextScanTime";
  public static final String CURRENT_BLUETOOTH_SCAN_ID = "currentBluetoothScanId";
  public static final String LAST_SCAN_IBEACONS_KEY = "lastScanIBeacons";

  /**
   * The defaults are in seconds and the getters scale them, so 30 becomes 30000 ms.
   */
  public static final int DEFAULT_BLUETOOTH_FOREGROUND_SCAN_INTERVAL = 30; // seconds
  public static final int DEFAULT_BLUETOOTH_BACKGROUND_SCAN_INTERVAL = 300; // seconds
  public static final int DEFAULT_BLUETOOTH_FOREGROUND_SCAN_DURATION = 5; // seconds
  public static final int DEFAULT_BLUETOOTH_BACKGROUND_SCAN_DURATION = 30; // seconds

  public static final String BEACONS_UUID = "beaconsUUID";

  /**
   * Returns false when android.bluetooth.BluetoothManager cannot be loaded, whatever the stored
   * flag says; otherwise it returns the stored flag, which defaults to false.
   */
  public static boolean isBluetoothScannerEnabled(Context context) {
    // First check to see if BluetoothManager class exists
    // If not, then bluetooth scanning is not supported.
    try {
      Class.forName("android.bluetooth.BluetoothManager");
      return Preferences.getBoolean(context, BLUETOOTH_SCANNER_ENABLED, false);
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isBluetoothScannerPassive(Context context) {
    return Preferences.getBoolean(context, BLUETOOTH_SCANNER_PASSIVE, false);
  }

  public static long getBluetoothForegroundScanInterval(Context context) {
    // The setters store values unchanged, so callers must pass milliseconds to match these scaled
    // defaults.
    return Preferences.getLong(context, BLUETOOTH_FOREGROUND_SCAN_INTERVAL,
        DEFAULT_BLUETOOTH_FOREGROUND_SCAN_INTERVAL * 1000);
  }

  public static long getBluetoothBackgroundScanInterval(Context context) {
    return Preferences.getLong(context, BLUETOOTH_BACKGROUND_SCAN_INTERVAL,
        DEFAULT_BLUETOOTH_BACKGROUND_SCAN_INTERVAL * 1000);
  }

  public static long getBluetoothForegroundScanDuration(Context context) {
    return Preferences.getLong(context, BLUETOOTH_FOREGROUND_SCAN_DURATION,
        DEFAULT_BLUETOOTH_FOREGROUND_SCAN_DURATION * 1000);
  }

  public static long getBluetoothBackgroundScanDuration(Context context) {
    return Preferences.getLong(context, BLUETOOTH_BACKGROUND_SCAN_DURATION,
        DEFAULT_BLUETOOTH_BACKGROUND_SCAN_DURATION * 1000);
  }

  public static long getBluetoothNextScanTime(Context context) {
    // Returns -1 when nothing is stored, the same value written when the scanner is disabled.
    return Preferences.getLong(context, BLUETOOTH_NEXT_SCAN_TIME, -1);
  }

  public static String getCurrentBluetoothScanId(Context context) {
    // Returns null when unset, the same value written when the scanner is disabled.
    return Preferences.getString(context, CURRENT_BLUETOOTH_SCAN_ID, null);
  }

  /**
   * A missing key defaults to "[]", which gives an empty set. Malformed JSON also yields an empty
   * set instead of an exception, and each call returns a new set.
   */
  public static Set<DetectedIBeacon> getLastScanIBeacons(Context context) {
    Set<DetectedIBeacon> retVal = new HashSet<DetectedIBeacon>();

    try {
      JSONArray iBeaconsJSONArray =
          new JSONArray(Preferences.getString(context, LAST_SCAN_IBEACONS_KEY, "[]"));
      retVal = IBeaconsJson.iBeaconsFromJSONArray(iBeaconsJSONArray);
    } catch (JSONException e) {
    }

    return retVal;
  }

  public static void setBluetoothScannerEnabled(Context context, boolean enabled) {
    Preferences.setBoolean(context, BLUETOOTH_SCANNER_ENABLED, enabled);

    Logger.d(TAG, "Setting bluetooth scanner enabled: " + enabled);
    // Disabling also resets the scan bookkeeping, so no stale scan id or next scan time remains.
    if (!enabled) {
      Logger.d(TAG, "Clearing scan data");
      IBeaconsPreferences.setCurrentBluetoothScanId(context, null);
      IBeaconsPreferences.setBluetoothNextScanTime(context, -1);
    }
  }

  public static void setBluetoothScannerPassive(Context context, boolean passive) {
    Preferences.setBoolean(context, BLUETOOTH_SCANNER_PASSIVE, passive);
  }

  public static void setBluetoothForegroundScanInterval(Context context, long interval) {
    Preferences.setLong(context, BLUETOOTH_FOREGROUND_SCAN_INTERVAL, interval);
  }

  public static void setBluetoothBackgroundScanInterval(Context context, long interval) {
    Preferences.setLong(context, BLUETOOTH_BACKGROUND_SCAN_INTERVAL, interval);
  }

  public static void setBluetoothForegroundScanDuration(Context context, long interval) {
    Preferences.setLong(context, BLUETOOTH_FOREGROUND_SCAN_DURATION, interval);
  }

  public static void setBluetoothBackgroundScanDuration(Context context, long interval) {
    Preferences.setLong(context, BLUETOOTH_BACKGROUND_SCAN_DURATION, interval);
  }

  public static void setBluetoothNextScanTime(Context context, long time) {
    Preferences.setLong(context, BLUETOOTH_NEXT_SCAN_TIME, time);
  }

  public static void setCurrentBluetoothScanId(Context context, String id) {
    Preferences.setString(context, CURRENT_BLUETOOTH_SCAN_ID, id);
  }

  public static void setLastScanIBeacons(Context context, Set<DetectedIBeacon> iBeaconsSet) {
    try {
      // If serialization throws, setString is never reached and the previously stored set stays as
      // it was.
      Preferences.setString(context, LAST_SCAN_IBEACONS_KEY, IBeaconsJson.iBeaconsSetToJSONArray(
          iBeaconsSet).toString());
    } catch (JSONException e) {
    }
  }

  public static void setBeaconsUUID(Context context, String uuid) {
    Preferences.setString(context, BEACONS_UUID, uuid);
  }

  /**
   * Returns null when unset; IBeaconDetector then matches no beacons, since equalsIgnoreCase(null)
   * is false.
   */
  public static String getBeaconsUUID(Context context) {
    return Preferences.getString(context, BEACONS_UUID, null);
  }
}

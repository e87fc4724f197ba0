/*
 * Turns raw BLE advertisement callbacks into iBeacon enter, dwell and exit location events, each
 * with a matching feedback broadcast. Each record is parsed by getIBeaconDataStart and getIBeacon,
 * then filtered to the configured proximity UUID and to tracked beacons. It is then compared with
 * two sets: lastScanBeacons, the beacons from the previous full scan, persisted through
 * IBeaconsPreferences, and currentScanBeacons, the beacons seen so far in this scan. When
 * onScanEnd reports a full scan, beacons that vanished are reported as exits and the current set
 * replaces the last set. A firstDetectionTime of -1 marks a beacon whose dwell has already been
 * reported.
 */
package com.ibm.mce.sdk.beacons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.location.LocationEventsIntentService;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IBeaconDetector implements MceBluetoothScanner.BluetoothScannerListener {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  public static final String TAG = "@Location.@IBeacon.@Detector";

  /**
   * Lowercase digits used by toHexString, indexed by a 4-bit nibble value from 0 to 15.
   */
  public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f' };

  public Context context;

  /**
   * Beacons from the previous full scan. It is loaded from preferences in the constructor and
   * written back after every change, so its state outlives this detector instance.
   */
  public Set<DetectedIBeacon> lastScanBeacons;

  /**
   * Beacons seen since the last full scan ended; partial scans keep adding to it.
   */
  public Set<DetectedIBeacon> currentScanBeacons;

  public IBeaconDetector(Context context) {
    this.context = context;
    this.lastScanBeacons = IBeaconsPreferences.getLastScanIBeacons(context);
    this.currentScanBeacons = new HashSet<DetectedIBeacon>();
  }

  @Override
  public void onNewScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
    if (!LocationPreferences.isEnableLocations(context)) {
      return;
    }
    // -1 means the record is null, too short, or has no iBeacon prefix at offsets 2 to 5.
    int iBeaconDataStart = getIBeaconDataStart(scanRecord);
    if (iBeaconDataStart != -1) {

      DetectedIBeacon iBeacon = getIBeacon(iBeaconDataStart, scanRecord, rssi);

      String uuid = IBeaconsPreferences.getBeaconsUUID(context);

      // A null stored UUID makes equalsIgnoreCase return false, so every beacon is dropped until a
      // UUID is configured. Case is ignored because toHexString always yields lowercase.
      if (!iBeacon.getProximityUUID().equalsIgnoreCase(uuid)) {
        return;
      }

      Logger.v(TAG, "[qamark] iBeacons Detected: " + iBeacon);

      // A first sighting in this scan decides between enter and dwell against the previous scan.
      // Repeat sightings in the same scan take the else branch, which only checks dwell.
      if (!currentScanBeacons.contains(iBeacon)) {

        List<LocationApi> trackedBeacons = new LinkedList<LocationApi>();

        // If the lookup throws, the list stays empty, so the beacon counts as untracked and is
        // ignored.
        try {
          trackedBeacons =
              LocationManager.getLocations(this.context,
                  LocationPreferences.getCurrentLocationsState(this.context).getTrackedBeaconsIds());

        } catch (Exception e) {
          Logger.e(TAG, "Failed to get tracked beacons");
        }

        IBeacon trackedBeacon = null;
        // indexOf matches through equals, so the detected beacon must compare equal to its
        // configured tracked entry.
        int index = trackedBeacons.indexOf(iBeacon);
        if (index >= 0) {
          trackedBeacon = (IBeacon) trackedBeacons.get(index);
        }

        if (trackedBeacon != null) {

          iBeacon.updateLocation(trackedBeacon);

          // New beacon detected
          if (!lastScanBeacons.contains(iBeacon)) {

            Logger.d(TAG, "[qamark] New tracked IBeacon detected " + iBeacon + " [" + this + "]");

            LocationEventsIntentService.sendLocationEvent(context, "ibeacon",
                iBeacon.getId(), "enter");

            // A JSON failure only skips the broadcast; the location event above has already been
            // sent.
            try {
              Bundle data = new Bundle();
              data.putString("com.ibm.mce.sdk.IBEACON",
                  IBeaconsJson.iBeaconToJSON(iBeacon).toString());
              DeliveryChannel.broadcastFeedback(context,
                  Constants.Feedback.BroadcastAction.IBEACON_ENTRY, data, null);
            } catch (JSONException e) {
            }

            lastScanBeacons.add(iBeacon);
            IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
          } else {

            // The beacon was also present in the previous full scan, so the time since its first
            // detection decides whether it has dwelt.
            DetectedIBeacon prevDetectedIBeacon = getPrevDetectedIBeacon(iBeacon);
            if (null != prevDetectedIBeacon) {
              if (prevDetectedIBeacon.getFirstDetectionTime() != -1) {
                Logger.d(TAG, "[qamark] Previous detection of " + iBeacon + " is "
                    + prevDetectedIBeacon);

                // Both times are milliseconds from System.currentTimeMillis, and the dwell time is
                // scaled by 1000 to match. Example: first detection at 1,000,000, now 1,070,000,
                // dwell time 60 gives an interval of 70,000, which is at least 60,000, so dwell
                // fires.
                long detectionInterval =
                    iBeacon.getFirstDetectionTime() - prevDetectedIBeacon.getFirstDetectionTime();

                Logger.d(TAG, "[qamark] Previous detection interval is " + detectionInterval
                    + "(dwell time in seconds is " + iBeacon.getDwellTime() * 1000 + ")");

                if (detectionInterval >= (iBeacon.getDwellTime() * 1000)) {

                  Logger.d(TAG, "[qamark] Dwell detected for " + iBeacon);

                  LocationEventsIntentService.sendLocationEvent(context, "ibeacon",
                      iBeacon.getId(), "dwell");

                  try {
                    Bundle data = new Bundle();
                    data.putString("com.ibm.mce.sdk.IBEACON",
                        IBeaconsJson.detectedIBeaconToJSON(prevDetectedIBeacon).toString());
                    DeliveryChannel.broadcastFeedback(context,
                        Constants.Feedback.BroadcastAction.IBEACON_DWELL, data, null);
                  } catch (JSONException e) {
                    // ignore
                  }

                  // Setting -1 stops a second dwell report for this stay.
                  iBeacon.setFirstDetectionTime(-1);
                } else {
                  Logger.d(TAG, "[qamark] Dwell not detected for " + iBeacon + " interval is "
                      + detectionInterval + " dwell time is " + iBeacon.getDwellTime()
                      * 1000);
                  // Carries the original first-detection time forward, so the interval keeps
                  // growing across scans.
                  iBeacon.setFirstDetectionTime(prevDetectedIBeacon.getFirstDetectionTime());
                }
              } else {
                // Dwell was already reported in an earlier scan, so the -1 marker is kept.
                iBeacon.setFirstDetectionTime(-1);
              }

              // HashSet.add does not replace an equal element, so the old record is removed first
              // to store the updated one.
              lastScanBeacons.remove(prevDetectedIBeacon);
              lastScanBeacons.add(iBeacon);
              IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
            }
          }
          // Add to current scan beacons

          if (!currentScanBeacons.contains(iBeacon)) {
            currentScanBeacons.add(iBeacon);
            Logger.d(TAG, "Existing iBeacon Detected on scan: " + iBeacon + " [" + this + "]");
          }
        }
      } else {
        // Already detected in current scan
        DetectedIBeacon prevDetectedIBeacon = getPrevDetectedIBeacon(iBeacon);
        if (prevDetectedIBeacon != null) {
          if (prevDetectedIBeacon.getFirstDetectionTime() != -1) {
            Logger.d(TAG, "[qamark] Previous detection (in scan) of " + iBeacon + " is "
                + prevDetectedIBeacon);

            long detectionInterval =
                iBeacon.getFirstDetectionTime() - prevDetectedIBeacon.getFirstDetectionTime();

            Logger.d(TAG, "[qamark] Previous detection (in scan) interval is " + detectionInterval
                + "(dwell time in seconds is " + prevDetectedIBeacon.getDwellTime() * 1000 + ")");

            if (detectionInterval >= (prevDetectedIBeacon.getDwellTime() * 1000)) {
              Logger.d(TAG, "[qamark] Dwell detected for " + iBeacon);

              LocationEventsIntentService.sendLocationEvent(context, "ibeacon",
                  prevDetectedIBeacon.getId(), "dwell");

              try {
                Bundle data = new Bundle();
                data.putString("com.ibm.mce.sdk.IBEACON",
                    IBeaconsJson.detectedIBeaconToJSON(prevDetectedIBeacon).toString());
                DeliveryChannel.broadcastFeedback(context,
                    Constants.Feedback.BroadcastAction.IBEACON_DWELL, data, null);
              } catch (JSONException e) {
                // ignore
              }
              // The marker is set on the object held in lastScanBeacons, which is why the set is
              // persisted right after.
              prevDetectedIBeacon.setFirstDetectionTime(-1);
              IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
            } else {
              Logger.d(TAG, "[qamark] Dwell not detected for " + iBeacon + " interval is "
                  + detectionInterval + " dwell time is "
                  + iBeacon.getDwellTime() * 1000);
            }

          }
        }
      }

    } else {
      Logger.v(TAG, "Not iBeacon data");
    }
  }

  /**
   * Reads and logs the configured UUID, the tracked beacons and the last-scan set; no fields
   * change here.
   */
  @Override
  public void onScanStart()
  {
    if (!LocationPreferences.isEnableLocations(context)) {
      return;
    }
    
    Logger.d(TAG, "[qamark] New IBeacon scan [" + this + "]");


    List<LocationApi> trackedBeacons = new LinkedList<LocationApi>();

    String uuid = IBeaconsPreferences.getBeaconsUUID(context);
    Logger.d(TAG, "[qamark] Tracked UUID: " + uuid + " [" + this + "]");

    try {
      trackedBeacons =
          LocationManager.getLocations(this.context,
              LocationPreferences.getCurrentLocationsState(this.context).getTrackedBeaconsIds());

      Logger.d(TAG, "[qamark] Tracked iBeacons: " + trackedBeacons);

    } catch (Exception e) {
      Logger.e(TAG, "Failed to get tracked beacons");
    }

    Logger.d(TAG, "[qamark] Last scan iBeacons: " + lastScanBeacons);

  }

  @Override
  public void onScanEnd(boolean isFullScan) {
    if (!LocationPreferences.isEnableLocations(context)) {
      return;
    }
    Logger.d(TAG, "[qamark] IBeacon scan ended " + isFullScan + " " + currentScanBeacons + " [" + this + "]");

    // Only a full scan can conclude that a beacon has gone; partial scans leave both sets as they
    // are.
    if (isFullScan) {

      for (IBeacon beacon : lastScanBeacons) {
        // A beacon present in the previous full scan but missing from this one has left, so it
        // produces an exit.
        if (!currentScanBeacons.contains(beacon)) {
          Logger.d(TAG, "[qamark] IBeacon removal detected " + beacon + " [" + this + "]");
          LocationEventsIntentService.sendLocationEvent(context, "ibeacon", beacon.getId(),
              "exit");

          try {
            Bundle data = new Bundle();
            data.putString("com.ibm.mce.sdk.IBEACON",
                IBeaconsJson.iBeaconToJSON(beacon).toString());
            DeliveryChannel.broadcastFeedback(context,
                Constants.Feedback.BroadcastAction.IBEACON_EXIT, data, null);
          } catch (JSONException e) {
            // ignore
          }

        }
      }

      // The current set becomes the baseline for the next scan. A new set is created rather than
      // cleared, because lastScanBeacons now refers to the same object.
      lastScanBeacons = currentScanBeacons;
      currentScanBeacons = new HashSet<DetectedIBeacon>();
      IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
    }

  }

  /**
   * Reads the payload relative to the offset from getIBeaconDataStart: a 16-byte UUID at +4, a
   * big-endian major at +20, a big-endian minor at +22 and a signed tx power byte at +24. Example:
   * bytes 0x01 0x02 at +20 give major 1*256+2 = 258, and a tx byte of 0xC5 widens to -59. The
   * detection time is the current clock in milliseconds.
   */
  private DetectedIBeacon getIBeacon(int iBeaconDataStart, byte[] scanRecord, int rssi) {
    int major = (scanRecord[iBeaconDataStart + 20] & 0xff) * 0x100
        + (scanRecord[iBeaconDataStart + 21] & 0xff);
    int minor = (scanRecord[iBeaconDataStart + 22] & 0xff) * 0x100
        + (scanRecord[iBeaconDataStart + 23] & 0xff);

    byte txPowerByte = scanRecord[iBeaconDataStart + 24];
    int txPower = (int) txPowerByte;

    byte[] uuidBytes = new byte[16];
    System.arraycopy(scanRecord, iBeaconDataStart + 4, uuidBytes, 0, 16);
    String uuid = toHexString(uuidBytes);

    DetectedIBeacon iBeacon = new DetectedIBeacon(uuid, major, minor, rssi, txPower, System.currentTimeMillis());
    return iBeacon;
  }

  /**
   * Tries start offsets 2 to 5, looking for prefix bytes 0x02 and 0x15 at i+2 and i+3, and returns
   * the first matching i, or -1.
   */
  private int getIBeaconDataStart(byte[] scanRecord) {
    // check for iBeacon indication
    // 0x02 - iBeacon
    // 0x15 - iBeacon data length

    if (scanRecord == null) {
      return -1;
    }

    for (int i = 2; i <= 5; i++) {
      // iBeacon data ends with the tx power byte at offset 24
      if (scanRecord.length < i + 25) {
        // Breaks instead of continuing because a larger i needs even more bytes. For example, a
        // 29-byte record allows i only up to 4.
        break;
      }
      if ((scanRecord[i + 2] & 0xff) == 0x02 && //Identifies an iBeacon
          (scanRecord[i + 3] & 0xff) == 0x15) { //Identifies correct data length
        return i;
      }
    }
    return -1;
  }

  /**
   * A linear search that returns the instance stored in lastScanBeacons which equals the given
   * beacon, or null. The stored instance is needed because its firstDetectionTime is read and
   * changed.
   */
  private DetectedIBeacon getPrevDetectedIBeacon(DetectedIBeacon iBeacon) {
    DetectedIBeacon lastIBeacon = null;

    for (Iterator<DetectedIBeacon> iter = lastScanBeacons.iterator(); iter.hasNext(); ) {
      DetectedIBeacon beaconToCheck = iter.next();
      if (beaconToCheck.equals(iBeacon)) {
        lastIBeacon = beaconToCheck;
        break;
      }
    }
    return lastIBeacon;
  }

  /**
   * Expects exactly 16 bytes; shorter input makes substring throw. Each byte becomes two lowercase
   * hex digits, high nibble first, and the 32 characters are grouped 8-4-4-4-12 with dashes.
   */
  private String toHexString(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];

    for (int i = 0; i < bytes.length; i++) {
      int byteValue = bytes[i] & 0xFF;
      hexChars[i * 2] = HEX_DIGITS[byteValue >>> 4];
      hexChars[i * 2 + 1] = HEX_DIGITS[byteValue & 0x0F];
    }

    String uuidString = new String(hexChars);

    String convertedUUID =
        uuidString.substring(0, 8) + "-" + uuidString.substring(8, 12) + "-"
            + uuidString.substring(12, 16) + "-" + uuidString.substring(16, 20) + "-"
            + uuidString.substring(20, 32);

    return convertedUUID;
  }
}

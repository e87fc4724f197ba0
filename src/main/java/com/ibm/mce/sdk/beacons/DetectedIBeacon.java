/*
 * A beacon sighting: adds signal strength, transmit power and first detection time to the UUID,
 * major and minor of IBeacon.
 */
package com.ibm.mce.sdk.beacons;

import java.util.Date;

public class DetectedIBeacon extends IBeacon {

	public int rssi;
	public int txPower;
	public long firstDetectionTime;

	public DetectedIBeacon() {
		super();
	}

	public long getFirstDetectionTime() {
		return firstDetectionTime;
	}

	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setFirstDetectionTime(long firstDetectionTime) {
		this.firstDetectionTime = firstDetectionTime;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		// firstDetectionTime is read by Date as milliseconds since the epoch.
		sb.append(" first detection time: ").append(new Date(firstDetectionTime));
		return sb.toString();
	}

	/**
	 * Copies the location fields and id from a configured beacon, while keeping this sighting's
	 * UUID, major, minor and signal values.
	 */
	public void updateLocation(IBeacon location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getRadius();
		dwellTime = location.getDwellTime();
		id = location.getId();
	}

	public DetectedIBeacon(String proxUUID, int major, int minor, int rssi, int txPower, long firstDetectionTime) {
		super(proxUUID, major, minor);
		this.rssi = rssi;
		this.txPower = txPower;
		this.firstDetectionTime = firstDetectionTime;
	}

}

/*
 * Location entry for a beacon, identified by proximity UUID, major and minor; equality and hashing
 * use only those three.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.location.MceLocation;

public class IBeacon extends MceLocation {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

	/**
	 * Radius passed by the no-argument and full constructors; the three-argument constructor
	 * passes 0 instead.
	 */
	public static final int BEACON_RADIUS = 1000;

	public String proximityUUID;
	public int major;
	public int minor;

	public IBeacon() {
		super(null, 0f, 0f, BEACON_RADIUS, -1);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Returns false only for null or a non-IBeacon, so a DetectedIBeacon equals an IBeacon
		// with the same UUID, major and minor. Location fields play no part.
		if (o == null || getClass() != o.getClass() && !(o instanceof IBeacon)) return false;

		IBeacon iBeacon = (IBeacon) o;

		if (major != iBeacon.major) return false;
		if (minor != iBeacon.minor) return false;
		return proximityUUID.equalsIgnoreCase(iBeacon.proximityUUID);

	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	@Override
	public int hashCode() {
		// Upper-cases the UUID so that UUIDs differing only in case, which equals accepts, also
		// hash alike. Major and minor are then folded in with the factor 31.
		int result = proximityUUID.toUpperCase().hashCode();
		result = 31 * result + major;
		result = 31 * result + minor;
		return result;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setProximityUUID(String proximityUUID) {
		this.proximityUUID = proximityUUID;
	}

	@Override
	public String toString() {
		return "IBeacon{" +
				"proximityUUID='" + proximityUUID + '\'' +
				", major=" + major +
				", minor=" + minor +
				", location=" + super.toString() +
				'}';
	}

	public IBeacon(String id, String proximityUUID, int major, int minor, float latitude, float longitude, int dwellTime) {
		super(id, latitude, longitude, BEACON_RADIUS, dwellTime);
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Identity only: null id, zero coordinates, radius 0 and dwell time -1.
	 */
	public IBeacon(String proxUUID, int major, int minor) {
		super(null, 0f, 0f, 0, -1);
		this.proximityUUID = proxUUID;
		this.major = major;
		this.minor = minor;
	}

}

package com.ibm.mce.sdk.location;

/**
 * The {@code GeofenceState} class represents the saved states of a geofence. 
 * 
 */
public class GeofenceState extends MceGeofence {
	/**
	 * The fields are public, so code can bypass the setters; GeofenceStateManager only persists
	 * changes made through its own methods.
	 */
	public boolean entered;
	public boolean dwelled;
	/**
	 * An inactive state is kept only while still entered, so that normalize can later send its
	 * exit.
	 */
	public boolean active;
	
	/**
	 * Constructor used for internal processing.
	 */
	public GeofenceState(String id, float latitude, float longitude, int radius, int dwellTime, boolean isEntered, boolean isDwelled, boolean isActive) {
		super(id, latitude, longitude, radius, dwellTime);
		entered = isEntered;
		dwelled = isDwelled;
		active = isActive;
	}
	
	/**
	 * Returns true if the geofence is active.
	 * @return true if the geofence is active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Returns true if the device has last dwelled in the geofence region.
	 * @return true if the device has last dwelled in the geofence region
	 */
	public boolean isDwelled() {
		return dwelled;
	}
	
	/**
	 * Returns true if the device has last entered the geofence region.
	 * @return true if the device has last entered the geofence region
	 */
	public boolean isEntered() {
		return entered;
	}
	
	/**
	 * Sets the geofence to be active.
	 * @param active true to set the geofence to be active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Sets if the device has dwelled in the geofence region.
	 * @param dwelled true if the device has dwelled in the geofence region
	 */
	public void setDwelled(boolean dwelled) {
		this.dwelled = dwelled;
	}
	
	/**
	 * Sets if the device has entered in the geofence region.
	 * @param entered true if the device has entered in the geofence region
	 */
	public void setEntered(boolean entered) {
		this.entered = entered;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("GeofenceState{");
		sb.append(super.toString());
		sb.append(", entered=");
		sb.append(entered);
		sb.append(", dwelled=");
		sb.append(dwelled);
		sb.append(", active=");
		sb.append(active);
		sb.append('}');
		return sb.toString();
	}
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Software 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
}

/*
 * Reports location availability as an event of type geofence, named enabled or disabled, stamped
 * with the current time and carrying the given location group attributes; the tracking itself
 * comes from AvailabilityTracker.
 */
package com.ibm.mce.sdk.location;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.util.AvailabilityTracker;

import java.util.Date;
import java.util.List;

public class LocationAvailabilityTracker extends AvailabilityTracker {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/**
	 * Shared instance, created when the class loads.
	 */
	public static final LocationAvailabilityTracker INSTANCE = new LocationAvailabilityTracker();
	
	public LocationAvailabilityTracker() {
		super("LOCATION", true);
	}
	
	@Override
	public Event generateEvent(boolean isAvailable, List<Attribute> selectedLocationGroups) {
		return new Event("geofence", isAvailable ? "enabled" : "disabled", new Date(), selectedLocationGroups, null, null);
	}
	
}

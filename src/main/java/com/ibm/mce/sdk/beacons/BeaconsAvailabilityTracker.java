/*
 * Turns beacon availability changes into events through the AvailabilityTracker base, with one
 * shared tracker in INSTANCE.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.util.AvailabilityTracker;

import java.util.Date;
import java.util.List;

public class BeaconsAvailabilityTracker extends AvailabilityTracker {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    public BeaconsAvailabilityTracker() {
        super("BEACONS", true);
    }

    public static final BeaconsAvailabilityTracker INSTANCE = new BeaconsAvailabilityTracker();

    /**
     * Builds an Event with "ibeacon", then "enabled" or "disabled" according to available, the
     * current time and the given attributes.
     */
    @Override
    public Event generateEvent(boolean available, List<Attribute> attributes) {
        return new Event("ibeacon", available ? "enabled" : "disabled", new Date(), attributes, null, null);
    }
}

/*
 * Remembers the last known availability of one named channel in preferences and queues an event
 * through MceSdk's queued events client when it changes. A subclass supplies the event through
 * generateEvent, and updateAvailability decides whether to send it by comparing the new value with
 * the stored "true"/"false" text. With nothing stored, an event is sent only when sendInitialEvent
 * is set, but the value is stored either way, so later calls compare against it.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility class to send an event when channel availability has changed. An initial event can be sent when no previous availability is stored.
 */
public abstract class AvailabilityTracker extends Preferences {

	public static final String TAG = "AvailabilityTracker";
	
	public static final String COPYRIGHT = 	"\n\n" +
	"Licensed Materials - " +
	"Property of Acme Software\n" +
	"5725E28, 5725S01, 5725I03\n" +
	"© Copyright Acme Software 2017, ${YEAR}.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	public static final String KEY_PREFIX = "ibm.mce.sdk.availability.";

	
	/**
	 * Forms the preference key together with KEY_PREFIX, so each tracker instance needs a distinct
	 * name to keep its own state.
	 */
	public String name;
	public boolean sendInitialEvent;
	
	public AvailabilityTracker(final String name, boolean sendInitialEvent) {
		this.name = name;
		this.sendInitialEvent = sendInitialEvent;
	}
	
	
	/**
	 * Three outcomes: nothing stored means a first run (event only if sendInitialEvent, value
	 * always stored); a stored value that differs means an event plus the new value stored; an
	 * equal stored value means nothing happens.
	 */
	public void updateAvailability(final Context context, final boolean availability, final String reason) {
        // Stays null when reason is null, so generateEvent must accept a null list.
        List<Attribute> extraAttributes = null;
        if (reason != null) {
            extraAttributes = new LinkedList<Attribute>();
            extraAttributes.add(new StringAttribute("reason", reason));
        }

		// For name "push" the key is "ibm.mce.sdk.availability.push"; getString and setString come
		// from the Preferences base class.
		final String sharedPrefKey = KEY_PREFIX + name;
		final String previousAvailabilityText = getString(context, sharedPrefKey, null);
		if (previousAvailabilityText == null) {
			// The initial start up event
			if (sendInitialEvent) {
				Logger.d(TAG, "Sending initial availability for " + name + ": " + availability);

				
				MceSdk.getQueuedEventsClient().sendEvent(context, generateEvent(availability, extraAttributes));
			}
			
			setString(context, sharedPrefKey, String.valueOf(availability));
		}
		else if (Boolean.parseBoolean(previousAvailabilityText) != availability) {
			Logger.d(TAG, "Sending availability for " + name + ": " + availability);

			MceSdk.getQueuedEventsClient().sendEvent(context, generateEvent(availability, extraAttributes));
			setString(context, KEY_PREFIX + name, String.valueOf(availability));
		}
	}
	
	
	/**
	 * Builds the event to queue; extraAttributes is either null or a list holding one "reason"
	 * StringAttribute.
	 */
	public abstract Event generateEvent(boolean availability, List<Attribute> extraAttributes);
	

}

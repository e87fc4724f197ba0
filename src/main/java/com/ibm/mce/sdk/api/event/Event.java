package com.ibm.mce.sdk.api.event;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * An event with a type, a name, a timestamp and optional attributes, attribution and mailing ID.
 */
public class Event {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	public static final String TAG = "Event";
	
	/**
	 * Fields are public, so the constructor checks can be bypassed by assigning them directly.
	 */
	public List<Attribute> attributes;
	public String attribution;
	public String mailingId;
	public String type;
	public String name;
	public Date timestamp;

    /**
     * Creates an object that contains the event type, name, timestamp, a list of event
     * attributes, an optional attribution, and an optional mailing ID.
     *
     * @param type The event type
     * @param name The event name
     * @param timestamp The date that the event occurred
     * @param attributes A list of event attributes
     * @param attribution The attribution for this event
     * @param mailingId The mailing ID for this event
     */
	public Event(String type, String name, Date timestamp, List<Attribute> attributes, String attribution, String mailingId) {
		// The log line runs before validation, so an event that is then rejected still appears in
		// the verbose log with its null or blank values.
		Logger.v(TAG, "new event created: type: " + type + ", name: " + name + ", attribution: " + attribution + ", mailingId: " + mailingId);
		this.type = type;
		this.name = name;
		this.timestamp = timestamp;

		// Fields are assigned before these checks, but a failed check throws, so no caller ever
		// holds a half-built event. Whitespace-only type or name counts as missing.
		if (type == null || type.trim().length() == 0) {
			throw new IllegalArgumentException("type must be defined");
		}
		else if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("name must be defined");
		}
		else if (timestamp == null) {
			throw new IllegalArgumentException("timestamp must be defined");
		}
		
		// The list is kept as given, not copied, so later changes by the caller show through. Null
		// is allowed and stays null until addAttribute is called.
		this.attributes = attributes;
		this.attribution = attribution;
		this.mailingId = mailingId;
	}
	
	/**
	 * Creates the list on first use when the event was built without attributes. A null attribute
	 * is added as is.
	 */
	public void addAttribute(Attribute attribute) {
		if (attributes == null) {
			this.attributes = new LinkedList<Attribute>();
		}
		
		attributes.add(attribute);
	}
	
	public List<Attribute> getAttributes() {
		return attributes;
	}
	
	public String getAttribution() {
		return attribution;
	}
	
	public String getMailingId () {
		return mailingId;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getType() {
		return type;
	}
}

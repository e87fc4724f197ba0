/*
 * Gives every location events queue manager the same lazily created LocationEventsTasksQueue, so
 * all managers passed to the QueueManger base share one queue.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;

public class LocationEventsQueueManger extends QueueManger {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2016, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static LocationEventsTasksQueue letqInstance = null;

	public LocationEventsQueueManger(Context c){
		super(c, getLocationEventsQueue(c));
	}
	/**
	 * Synchronized so that concurrent first calls create only one queue; the context from the
	 * first call is the one used to build it.
	 */
	public static final synchronized LocationEventsTasksQueue getLocationEventsQueue(Context c){
		if(letqInstance==null)
		{
			letqInstance = new LocationEventsTasksQueue(c);
		}
		return letqInstance;
	}

}

package com.ibm.mce.sdk.events;

import android.content.Context;

import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.event.QueueEventsClient;

/**
 * The QueueEvents client API.
 */
public class QueueEventsClientImpl implements QueueEventsClient {

	public static final String COPYRIGHT = "\n\n" +"Licensed Materials - Property of Northwind Labs\n" +"5725E28, 5725S01, 5725I03\n"
			+ "© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
    /**
     * Sends an {@link Event} to Marketing Cloud.
     * An optional flush flag triggers an immediate flush of the event queue.
     *
     * @param context App context.
     * @param event   Event which is created by one of the factory methods in {@link com.ibm.mce.sdk.api.event.Event}.
     * @param flush   If true, sending the event triggers an immediate flush of the event queue.
     */
    public void sendEvent(final Context context, final Event event, final boolean flush) {
        // A new thread is started per call, so order is not guaranteed between events sent in
        // quick succession.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Runs off the caller's thread because adding an event touches the database;
                // failures here are not reported back to the caller.
                EventsManager.addEvent(context, event, flush);
            }
        });
        t.start(); //run in background.
    }

    /**
     * Sends an {@link Event} to Marketing Cloud.
     * This is the same as {@link #sendEvent(Context, Event, boolean)} with flush=false.
     *
     * @param context App context.
     * @param event   Event which can be created by one of the factory methods in {@link com.ibm.mce.sdk.api.event.Event}.
     */
    public void sendEvent(final Context context, final Event event) {
        // Queues without forcing a flush; the event waits for the next regular flush.
        sendEvent(context, event, false);
    }

}

/*
 * Sends location events through EventsManager and retries failed sends through a queue with
 * back-off. sendLocationEvent builds the event on a new thread, sends it and broadcasts it on
 * success. On failure it stores the event's type, id, name and time as strings in
 * LocationEventsQueueManger. When the queue alarm fires, onQueueTrigger rebuilds the event with
 * its original time and resends it. If that fails, it either asks for another retry or moves the
 * event into the regular events store once the back-off has grown past the events interval.
 */
package com.ibm.mce.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LocationEventsIntentService extends QueueAlarmListener {
	public static final String LOCATION_ID_KEY = "locationId";
	public static final String LOCATION_TYPE_KEY = "locationType";
	public static final String NAME_KEY = "name";
	public static final String TIMESTAMP_KEY = "timestamp";
	public static final String LOCATION_ENTER_EVENT_NAME = "enter";
	public static final String LOCATION_EXIT_EVENT_NAME = "exit";
	public static final String LOCATION_DWELL_EVENT_NAME = "dwell";
	
	public static final String GEOFENCE_EVENT_TYPE = "geofence";
	public static final String IBEACON_EVENT_TYPE = "ibeacon";
	public static final String CUSTOM_LOCATION_EVENT_TYPE = "custom";

	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	public static final String TAG = "@Location.@IntentService.@Events";

	
	/**
	 * Instantiates a new location events service.
	 */
	public LocationEventsIntentService() {
		super(LocationEventsIntentService.class.getName());
	}
	
	/**
	 * Wraps the single event in a JSON array inside the feedback bundle and broadcasts it; errors
	 * are only logged, so a failed broadcast does not affect the send result.
	 */
	public static void broadcastLocationEvent(Context context, Event event) {
		try {
			Bundle feedbackInfo = new Bundle();
			feedbackInfo.putString("com.ibm.mce.sdk.EVENTS", EventJson.toJSONArray(new Event[] { event }).toString());
			DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENTS, feedbackInfo, null);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to broadcast send location event event", e);
		}
	}
	
	/**
	 * The location type becomes the event type, the given name the event name, and the location id
	 * its only attribute, for example type geofence with name enter.
	 */
	public static Event generateLocationEvent(String eventType, String locationId, String name, long timestamp) {
		StringAttribute attribute = new StringAttribute(LOCATION_ID_KEY, locationId);
		List<Attribute> attributes = new LinkedList<Attribute>();
		attributes.add(attribute);
		
		Event event = new Event(eventType, name, new Date(timestamp), attributes, null, null);
		return event;
	}
	
	public static void sendLocationEvent(final Context context, final String locationType, final String locationId, final String name) {
		
		new Thread() {
			@Override
			public void run() {
				super.run();

				Logger.v(TAG, "task added with location id: " + locationId + " (" + name + ")");
				// Determine event trigger time
				long eventTime = System.currentTimeMillis();

				// The time is taken once, so a queued retry keeps the moment the event happened
				// rather than the moment it is resent.
				Event event = generateLocationEvent(locationType, locationId, name, eventTime);

				try {
					OperationResult result = EventsManager.sendEvent(context, event);
					if (result.isSuccess()) {
						Logger.d(TAG, name + " event for location " + locationId + " was sent successfully");
						broadcastLocationEvent(context, event);
					} else {
						Logger.d(TAG, name + " event for location " + locationId + " send failed. Error is: " + result.getError() + ". Initiating backoff plan...");
						
						// A failed result and a thrown error are queued the same way; each value
						// is stored as a string, with the time as decimal milliseconds for
						// onQueueTrigger to parse.
						HashMap<String, String> eventData = new HashMap<String, String>();
						
						eventData.put(LOCATION_TYPE_KEY, locationType);
						eventData.put(LOCATION_ID_KEY, locationId);
						eventData.put(NAME_KEY, name);
						eventData.put(TIMESTAMP_KEY, String.valueOf(eventTime));
						
						LocationEventsQueueManger eventsQueue = new LocationEventsQueueManger(context);
						eventsQueue.add(new LocationEventsIntentService(), eventData);
					}
				} catch (Throwable t) {
					Logger.d(TAG, name + " event for location " + locationId + " send failed. Error is: " + t + ". Initiating backoff plan...");
					
					HashMap<String, String> eventData = new HashMap<String, String>();
					
					eventData.put(LOCATION_TYPE_KEY, locationType);
					eventData.put(LOCATION_ID_KEY, locationId);
					eventData.put(NAME_KEY, name);
					eventData.put(TIMESTAMP_KEY, String.valueOf(eventTime));
					
					LocationEventsQueueManger eventsQueue = new LocationEventsQueueManger(context);
					eventsQueue.add(new LocationEventsIntentService(), eventData);
				}
			}
		}.start();
	}
	
	/**
	 * Retry waits are given in minutes, rising from 1 to 20 for later attempts.
	 */
	public class GeofenceUbBackOff extends BackOff {
		
		public GeofenceUbBackOff(Context applicationContext) {
			super(applicationContext);
		}
		
		@Override
		public long[] getBackOffTimeInMin() {
			return new long[] { 1, 1, 1, 2, 5, 10, 20 };
		}
		
		@Override
		public String getClassName() {
			return "GeofenceUbBackOff";
		}
	}
	
	@Override
	public BackOff getBackoff(Context applicationContext) {
		return new GeofenceUbBackOff(applicationContext);
	}
	
	@Override
	public Class<?> getJobClass(Context applicationContext) {
		return LocationEventsJob.class;
	}

	@Override
	public QueueManger getQueueManger(Context applicationContext) {
		// The same queue type that sendLocationEvent adds failed events to.
		return new LocationEventsQueueManger( applicationContext );
	}

	@Override
	public QueuedOperationResult onQueueTrigger(Context applicationContext, Map<String, String> eventData) {
		Logger.v(TAG, "onQueueTrigger was called");
		
		// A null map cannot be rebuilt into an event, so it skips sending and returns a successful
		// result below.
		if( eventData != null ) {
			String id = eventData.get(LOCATION_ID_KEY);
			String locationType = eventData.get(LOCATION_TYPE_KEY);
			String name = eventData.get(NAME_KEY);
			// The time was stored as a decimal string by sendLocationEvent, so the rebuilt event
			// keeps its original time.
			long timestamp = Long.parseLong(eventData.get(TIMESTAMP_KEY));
			
			Logger.v(TAG, "queue trigger: name = " + name +  " , id = " + id + ", timstamp = " + timestamp);	
			Event event = generateLocationEvent(locationType, id, name, timestamp);
			try {
				OperationResult result = EventsManager.sendEvent(applicationContext, event);
				if (result.isSuccess()) {
					broadcastLocationEvent(applicationContext, event);
					return new QueuedOperationResult(result.isSuccess());
				}
				
				else{
					long eventsInterval = SdkPreferences.getEventsInterval(applicationContext);
					long backOffInMs = new GeofenceUbBackOff(applicationContext).getBackoffInMs();
					// While the events interval exceeds the current back-off, the failure is
					// returned so the queue retries. With an interval of 600000 and a back-off of
					// 60000 ms, the event is retried; once the back-off reaches 1200000 ms, it
					// goes to the regular events store instead.
					if (eventsInterval > backOffInMs){
						return new QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
					}
					else{
						// Hands the event to the regular events store, with false passed, and
						// reports success for this entry.
						EventsManager.addEvent(applicationContext, event, false);
						return new QueuedOperationResult(true);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "Failed to send location event", e);
			}
			// An exception from sending or storing ends here as a failed result.
			return new QueuedOperationResult(false);
		}
		Logger.d(TAG, "wakeful trigger: extra = null");
		return new QueuedOperationResult(true);
	}
	
	@Override
	public void scheduleAlarms(Context context, AlarmManager alarmMgr, PendingIntent alarmIntent, boolean fireFirst) {
		// fireFirst schedules the alarm for now; otherwise it waits getSchedulingInterval.
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device when the alarm is due.
		long startInMs = fireFirst ? 0 : getSchedulingInterval(context);
		
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + startInMs, alarmIntent);
		Logger.v(TAG, "scheduled with interval " + startInMs);
		
	}

	
	
}

/*
 * Receives geofencing events from the location API, keeps only enter, exit and dwell transitions,
 * and handles each triggering geofence in turn. For each one it updates the shared
 * GeofenceStateManager, sends a location event, and broadcasts feedback that carries the location
 * as JSON. Request ids that begin with custom_ are looked up as custom locations in the cognitive
 * database; all other ids go through LocationManager. The check of saved state and its update run
 * while holding GeofenceStateManager.SYNC_OBJ, so they happen as one step relative to the
 * manager's other locked methods, such as normalize.
 */
package com.ibm.mce.sdk.location;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.List;

import org.json.JSONException;

public class GeofenceIntentService extends IntentService {
	public static final String TAG = "@Location.@Geofence.@IntentService";
	
	/**
	 * The name passed to IntentService is used to name its worker thread.
	 */
	public GeofenceIntentService() {
		super("GeofenceIntentService");
	}
	
	/**
	 * Formats request ids for logging as a braced, comma-separated list; ids a and b give {a, b},
	 * and null or empty input gives {}.
	 */
	private String createGeofencesRegionIdListString(List<Geofence> geofences) {
		StringBuilder result = new StringBuilder();
		result.append("{");
		
		if (geofences != null && !geofences.isEmpty()) {
			result.append(geofences.get(0).getRequestId());
			for (int i = 1; i < geofences.size(); ++i) {
				result.append(", ").append(geofences.get(i).getRequestId());
			}
		}
		
		result.append("}");
		return result.toString();
	}
	
	/**
	 * Custom ids arrive here already stripped of the custom_ prefix and are read from the
	 * custom-location table; other ids are read through LocationManager. When neither finds
	 * anything, it returns an MceGeofence with only the id, zero coordinates and -1 radius and
	 * dwell time, so the JSON conversion always gets an object.
	 */
	private LocationApi getlocationApi(String id, boolean isCustomLocation) {
		LocationApi result;
		if (isCustomLocation) {
			CognitiveLocationDatabaseHelper databaseHelper = CognitiveLocationDatabaseHelper.getInstance(getApplicationContext());
			result = databaseHelper.getCustomLocationAccess().getInstance(id);
		} else {
			result = LocationManager.getLocation(getApplicationContext(), id);
		}
		
		if (result == null) {
			result = new MceGeofence(id, 0, 0, -1, -1);
		}
		
		return result;
	}

	/**
	 * Does nothing while locations are disabled in LocationPreferences; an event with an error is
	 * only logged, and any transition other than enter, exit or dwell is logged and dropped.
	 */
	@Override public void onHandleIntent(Intent intent) {
		if (!LocationPreferences.isEnableLocations(getApplicationContext())) {
			return;
		}
		
		Logger.d(TAG, "onHandleIntent: event received.");
		
		
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event.hasError()) {
			int errorCode = event.getErrorCode();
			Logger.e(TAG, "Location Services error: " + Integer.toString(errorCode));
		} else {
			int transitionType = event.getGeofenceTransition();
			Logger.v(TAG, "onHandleIntent: receive transition type: " + transitionType);
			// Test that the reported transition was of interest.
			if ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) ||
				(transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) ||
				(transitionType == Geofence.GEOFENCE_TRANSITION_DWELL))
			{
				final List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
				Logger.v(TAG, "onHandleIntent: received geofences: " + createGeofencesRegionIdListString(triggeredGeofences));
				if (triggeredGeofences != null && !triggeredGeofences.isEmpty()) {
					// The per-geofence work runs on the service's worker thread; the triggering list
					// and transition type are captured final for it.
					new Runnable() {
						@Override
						public void run() {
						// The monitor is held across the whole loop; the nested setGeofenceEntered
						// and setGeofenceDwelled calls take it again, which Java allows because
						// monitors are reentrant.
						synchronized (GeofenceStateManager.SYNC_OBJ) {
							GeofenceStateManager geofenceStateManager = GeofenceStateManager.getInstance(getApplicationContext());
							for (Geofence geofence : triggeredGeofences) {
								// State is looked up by the full request id, prefix included,
								// which is the same key passed to the setters below.
								GeofenceState geofenceState = geofenceStateManager.getGeofenceState(geofence.getRequestId());
								
								String type = "geofence";
								String id = geofence.getRequestId();
								boolean isCustomLocation = false;
								// The custom_ prefix is 7 characters, so custom_42 is reported
								// with id 42 and type custom.
								if (id.startsWith("custom_")) {
									id = id.substring(7);
									type = "custom";
									isCustomLocation = true;
								}
								if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
									// An enter is dropped when saved state already says entered.
									// With no saved state it still goes ahead: the setter then
									// changes nothing because it only updates existing state, but
									// the event and broadcast are still sent.
									if (geofenceState != null && geofenceState.isEntered()) {
										continue;
									}
									
									// Marking the geofence entered also clears dwelled, so a later
									// dwell is reported again.
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceEntered(geofence.getRequestId(), true);
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), type, id, "enter");
									try {
										LocationApi geofenceObject = getlocationApi(id, isCustomLocation);

										Bundle bundle = new Bundle();
										bundle.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(geofenceObject).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_ENTRY, bundle, null);
									} catch (JSONException e) {
										// the feedback broadcast is skipped
									}
								} else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
									// An exit is dropped only when saved state exists and says not
									// entered; a geofence with no saved state still reports the
									// exit.
									if (geofenceState != null && !geofenceState.isEntered()) {
										continue;
									}
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceEntered(geofence.getRequestId(), false);
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), type, id, "exit");
									try {
										LocationApi geofenceObject = getlocationApi(id, isCustomLocation);
										
										Bundle bundle = new Bundle();
										bundle.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(geofenceObject).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_EXIT, bundle, null);
									} catch (JSONException e) {
										// the feedback broadcast is skipped
									}
								} else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
									// Dwell is reported once per stay; dwelled stays true until
									// setGeofenceEntered clears it on the next enter or exit, or
									// normalize resets it.
									if (geofenceState != null && geofenceState.isDwelled()) {
										continue;
									}
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceDwelled(geofence.getRequestId());
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), type, id, "dwell");
									try {
										LocationApi geofenceObject = getlocationApi(id, isCustomLocation);
										
										Bundle bundle = new Bundle();
										bundle.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(geofenceObject).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_DWELL, bundle, null);
									} catch (JSONException e) {
										// the feedback broadcast is skipped
									}
								}
							}
						}
						}
					}.run();
				}
			} else {
				Logger.v(TAG, "onHandleIntent: unhandled transition type: " + transitionType);
			}
		}
	}
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Software 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
}

/*
 * Keeps the device's registered geofences in step with the add and remove lists stored in
 * LocationPreferences, issuing one request at a time. ensureGeofenceOperations connects the
 * GoogleApiClient and marks a task active when either list has entries. onConnected then runs
 * performGeofenceUpdate on a new thread, which sends one add or one remove request. Each request's
 * result handler updates and saves the stored state and calls performGeofenceUpdate again, so the
 * cycle repeats until both lists are empty; then the client is disconnected and marked inactive.
 * Every read-modify-write of that stored state happens under GEOFENCE_OPERATIONS_SYNC, and
 * callbacks re-enter the update while holding it.
 */
package com.ibm.mce.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 *
 *         The geofence manager checks for new geofences to be created or
 *         deprecated geofences to be deleted, according to a specific logic.
 */
public class GeofencesManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/**
	 * Guards each read-modify-write of the stored LocationsState, so the update thread and the
	 * result or connection callbacks do not interleave and lose each other's changes.
	 */
	public static final Object GEOFENCE_OPERATIONS_SYNC = new Object();
	/**
	 * Guards creation of the shared instance in getInstance.
	 */
	public static final Object LOCK = new Object();
	
	public static final String TAG = "@Location.$Geofence.@Manager";
	
	public Context context;
	
	public GoogleApiClient googleApiClient;
	
	/**
	 * Set by getInstance on its first call; instance() returns it and gives null before that.
	 */
	public static GeofencesManager instance;
	
	/**
	 * Registers this object as both connection and failure listener, so the connection callbacks
	 * below drive the update cycle. The client is only built here; connectGoogleApiClient starts
	 * the connection.
	 */
	public GeofencesManager(Context applicationContext) {
		this.context = applicationContext;
		this.googleApiClient = new GoogleApiClient.Builder(applicationContext).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}
	
	/**
	 * Builds one circular trigger per location and sends them all in a single add request, whose
	 * result reaches onAddGeofencesResult through AddGeofencesCallback. Any error while building
	 * or sending is logged and ends the task through disconnectClient, which also clears the
	 * stored active flag.
	 */
	private void addNewGeofences(List<LocationApi> newGeofences) {
		try {
			List<Geofence> listGeofenceTriggers = new ArrayList<Geofence>(newGeofences.size());
			for (LocationApi geofenceLocation : newGeofences) {
				Logger.v(TAG, "[qamark] addNewGeofences: added geofence trigger for: " + geofenceLocation);
				String id = geofenceLocation.getId();
				
				// Custom locations get a custom_ prefix on their request id, the same prefix
				// removeGeofences adds, so a custom location with id 7 is registered as custom_7.
				if (geofenceLocation instanceof CustomLocation) {
					id = "custom_" + id;
				}
				
				// Each trigger fires on enter, exit and dwell; the loitering delay is in
				// milliseconds, so a dwell time of 30 becomes 30000.
				Geofence geofenceTrigger = new Geofence.Builder()
						.setCircularRegion(geofenceLocation.getLatitude(), geofenceLocation.getLongitude(),
								geofenceLocation.getRadius()).setRequestId(id).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
										| Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
						.setLoiteringDelay(geofenceLocation.getDwellTime() * 1000)
						.setExpirationDuration(1471228928) // TODO: make less
															// magic number (17
															// days)
						.build();
				listGeofenceTriggers.add(geofenceTrigger);
			}
			
			// The shared PendingIntent targets GeofenceIntentService, so transitions of every
			// trigger in this request are delivered there.
			PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(googleApiClient,
					listGeofenceTriggers, getTransitionPendingIntent());
			// The callback keeps the built list so the result can report the exact request ids,
			// prefixes included.
			setResultCallback(result, new AddGeofencesCallback(this, listGeofenceTriggers));
		} catch (Throwable e) {
			Logger.e(TAG, "unexpected error while building geofences triggers", e);
			disconnectClient();
		}
	}
	
	/**
	 * Debug string.
	 * 
	 * @param location
	 *            the location
	 * @return the string
	 */
	private String createDebugString(Location location) {
		return "lat = " + location.getLatitude() + " lng = " + location.getLongitude() + " provider = "
				+ location.getProvider() + " accuracy = " + location.getAccuracy();
	}
	
	/**
	 * Disconnects and then clears the stored active flag, so a later ensureGeofenceOperations can
	 * start a new task.
	 */
	private void disconnectClient() {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			disconnectGoogleApiClient();
			setInactiveState();
		}
	}
	
	/**
	 * Lazily creates the shared manager with double-checked locking; the context passed by the
	 * first caller that creates it is kept, and later callers' contexts are ignored.
	 */
	public static GeofencesManager getInstance(Context context) {
		GeofencesManager instance = instance();
		if (instance != null) {
			return instance;
		}
		
		synchronized (LOCK) {
			if (instance() == null) {
				instance = new GeofencesManager(context);
				GeofencesManager.instance = instance;
			}
			return instance();
		}
	}
	
	/**
	 * Get the pending intent to be launched by the Location Services when an
	 * event occurs
	 * 
	 * @return A pending intent containing the Geofence Intent Service
	 */
	private PendingIntent getTransitionPendingIntent() {
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
		// PendingIntent for this service; FLAG_MUTABLE lets Location Services add the geofence
		// event data to the intent when it fires.
		Intent intent = new Intent(context, GeofenceIntentService.class);
		// Return the PendingIntent
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
	
	public static GeofencesManager instance() {
		return instance;
	}
	
	/**
	 * @return Whether services are connected or not.
	 */
	private boolean isServicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		// Any Play services status other than SUCCESS, such as missing or outdated services,
		// counts as not connected.
		return ConnectionResult.SUCCESS == resultCode;
	}
	
	/**
	 * Issues the next single step of the task: pending adds are handled before pending removals.
	 * It returns false only when both lists are empty, after disconnecting. Results re-enter here
	 * through the callbacks until nothing is left.
	 */
	private boolean performGeofenceUpdate() {
		Logger.v(TAG, "performGeofenceUpdate");
		
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			Logger.v(TAG, "performGeofenceUpdate in sync");
			LocationPreferences.LocationsState locationState = LocationPreferences.getCurrentLocationsState(context);
			
			if (locationState.getGeofencesToAdd().isEmpty()) {
				Logger.v(TAG, "performGeofenceUpdate - thread: no geofences found");
				
				if (locationState.getGeofencesToRemove().isEmpty()) {
					Logger.d(TAG, "performGeofenceUpdate - thread: no deprecated geofences found - disconnecting");
					disconnectClient();
					return false;
				} else {
					Logger.v(TAG, "performGeofenceUpdate - thread: found deprecated geofences - removing all deprecated geofences");
					
					// Records the removal task in this state object; it reaches storage at the
					// save at the end of this branch.
					locationState.removeTaskStarted();
					List<LocationApi> locationsToRemove = LocationManager.getLocations(context,
							locationState.getGeofencesToRemove());
					// Location objects are used only when every stored id was found. With ids a
					// and b stored and only a found, the sizes 1 and 2 differ, so removeGeofences
					// is skipped and the fallback below removes both ids.
					boolean removedGeofences = (locationsToRemove == null
							|| locationsToRemove.size() == locationState.getGeofencesToRemove().size())
							&& removeGeofences(locationsToRemove);
					// A false result means the lookup missed some ids, produced no usable locations
					// or threw. In that case removal falls back to the raw stored ids.
					if (!removedGeofences) {
						List<String> geofencesToRemoveById = new LinkedList<String>();
						// The fallback passes the stored ids as they are, with no prefix added
						// here.
						geofencesToRemoveById.addAll(locationState.getGeofencesToRemove());
						
						if (!geofencesToRemoveById.isEmpty()) {
							removeGeofencesByIds(geofencesToRemoveById);
						} else {
							locationState.taskCompleted();
						}
					}
					
					// The remove result handler waits on the same lock, so it reads the state only
					// after this save.
					LocationPreferences.setCurrentLocationsState(context, locationState);
					return true;
				}
			}
			// The add task is marked started first and saved before the request is issued. The add
			// callback then re-reads this state.
			locationState.addTaskStarted();
			// Saving here also matters if addNewGeofences fails, because its disconnectClient
			// reloads stored state before clearing the active flag.
			LocationPreferences.setCurrentLocationsState(context, locationState);
			addNewGeofences(LocationManager.getLocations(context, locationState.getGeofencesToAdd()));
			return true;
		}
		
	}
	
	/**
	 * Turns locations into request ids, prefixing custom ones as addNewGeofences does, and sends
	 * one remove request. It returns true once that request is issued. A null or empty list, or an
	 * exception, returns false so the caller falls back to removal by stored ids.
	 */
	private boolean removeGeofences(List<LocationApi> geofencesToRemove) {
		try {
			Logger.v(TAG, "removeGeofences: removing geofence trigger for: " + geofencesToRemove);
			List<String> ids = new ArrayList<String>(geofencesToRemove.size());
			for (LocationApi geofenceLocation : geofencesToRemove) {
				if (geofenceLocation instanceof CustomLocation) {
					ids.add("custom_" + geofenceLocation.getId());
				} else {
					ids.add(geofenceLocation.getId());
				}
			}
			
			// An empty list has nothing to remove and is reported as false.
			if (!ids.isEmpty() && ids.size() == geofencesToRemove.size()) {
				PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(googleApiClient, ids);
				setResultCallback(result, new RemoveDeprecatedGeofencesCallback(this));
				return true;
			}
			
			Logger.d(TAG, "Some or all gefences for delete were not found - deleting by ids");
			return false;
		} catch (Exception e) {
			Logger.e(TAG, "Error during remove geofences", e);
		}
		
		return false;
	}
	
	/**
	 * Sends the ids unchanged in one remove request; an exception is only logged, and no result
	 * handler runs for it.
	 */
	private void removeGeofencesByIds(List<String> geofenceIds) {
		try {
			Logger.v(TAG, "removeGeofences: removing geofence trigger for ids: " + geofenceIds);
			
			PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIds);
			setResultCallback(result, new RemoveDeprecatedGeofencesCallback(this));
		} catch (Exception e) {
			Logger.e(TAG, "Error during remove geofences by ids", e);
		}
	}
	
	/**
	 * Re-reads the stored state rather than using a caller's copy, so a caller's unsaved changes
	 * are not included; callers save them first.
	 */
	private void setInactiveState() {
		LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(context);
		state.setIsTaskActive(false);
		LocationPreferences.setCurrentLocationsState(context, state);
	}
	
	/**
	 * Calls setResultCallback by reflection on the result's runtime class; if the lookup or call
	 * fails, the error is only logged and the matching result handler never runs for that request.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setResultCallback(PendingResult<Status> pendingResult, ResultCallback<Status> callback) {
		// the callback is set through reflection on the pending result
		try {
			Method setResultCallback = pendingResult.getClass().getMethod("setResultCallback", ResultCallback.class);
			setResultCallback.invoke(pendingResult, callback);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to set callback", e);
		}
	}
	
	/**
	 * Connect the location client
	 */
	public void connectGoogleApiClient() {
		try {
			// getDeclaredMethod searches only methods declared by the client's runtime class
			// itself, not inherited ones; any failure is logged and no connection is started.
			Method connect = googleApiClient.getClass().getDeclaredMethod("connect");
			connect.invoke(googleApiClient);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to connect", e);
		}
	}
	
	/**
	 * Disconnect the google api client
	 */
	public void disconnectGoogleApiClient() {
		try {
			// Looked up the same way as connect; a failure is logged and the client is left as it
			// was.
			Method disconnect = googleApiClient.getClass().getDeclaredMethod("disconnect");
			disconnect.invoke(googleApiClient);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to connect", e);
		}
	}
	
	/**
	 * Start the api client to add remove geofences if it is not running and if
	 * there are geofences to add or remove
	 */
	public void ensureGeofenceOperations() {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			LocationPreferences.LocationsState currentLocationsState = LocationPreferences.getCurrentLocationsState(context);
			
			// Returns when a task is already active, so repeated calls start at most one
			// connection. It also returns when both lists are empty, since there is nothing to do.
			if (currentLocationsState.isTaskActive()
					|| (currentLocationsState.getGeofencesToAdd().isEmpty() && currentLocationsState
							.getGeofencesToRemove().isEmpty())) {
				return;
			}
			connectGoogleApiClient();
			// onConnectionFailed and the onConnected thread both take this lock, so they see this
			// saved active flag rather than running before it is written.
			currentLocationsState.setIsTaskActive(true);
			LocationPreferences.setCurrentLocationsState(context, currentLocationsState);
		}
		
	}
	
	/**
	 * onAddGeofencesResult(int statusCodeInt, String[] geofenceChangedRequestIds)
	 * 
	 * Update the geofences that are currently registered. On success the added
	 * geofences are stored and the next update is performed; on failure the
	 * task is completed and the client is disconnected.
	 * @param statusCodeInt
	 * @param geofenceChangedRequestIds
	 */
	public void onAddGeofencesResult(int statusCodeInt, final String[] geofenceChangedRequestIds) {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			LocationPreferences.LocationsState locationsState = LocationPreferences.getCurrentLocationsState(context);
			
			// Status 0 is success; any other code ends the task.
			if (0 != statusCodeInt) {
				Logger.e(TAG, "Adding geofences failed: " + statusCodeInt + " -> "
						+ Arrays.asList(geofenceChangedRequestIds));
				// Saved before disconnectClient because that call reloads stored state to clear
				// the active flag.
				locationsState.taskCompleted();
				LocationPreferences.setCurrentLocationsState(context, locationsState);
				disconnectClient();
			} else {
				Logger.d(TAG,
						"onAddGeofencesResult: adding geofences succeeded: " + Arrays.asList(geofenceChangedRequestIds));
				
				// Records the returned request ids, which carry the custom_ prefix for custom
				// locations, and saves them before starting the next step.
				locationsState.geofencesAdded(geofenceChangedRequestIds);
				LocationPreferences.setCurrentLocationsState(context, locationsState);
				
				// Re-enters the update while holding the lock; Java monitors are re-entrant, so
				// this does not block.
				performGeofenceUpdate();
			}
		}
	}
	
	/**
	 * Actually make the request for all triggered geofence events
	 * 
	 * @param connectionHint
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.d(TAG, "onConnected: event received");
		// Runs the update on a new thread, so this callback returns without waiting on the lock,
		// the preference reads and the next request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.v(TAG, "performGeofenceUpdate in thread");
				performGeofenceUpdate();
			}
		}).start();
	}
	
	/**
	 * Callback for errors connecting the Google api client
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			// A failed connection only clears the active flag; the pending lists stay stored for a
			// later ensureGeofenceOperations.
			setInactiveState();
			Logger.v(TAG, "onConnectionFailed: Location client connection failed: " + result.getErrorCode());
		}
	}
	
	/**
	 * Callback for unexpected disconnection errors
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			// A suspended connection is handled the same way, and the client is not reconnected
			// here.
			setInactiveState();
			Logger.v(TAG, "onConnectionSuspended: event received.");
		}
	}
	
	public void onDisconnected() {
		Logger.v(TAG, "onDisconnected: event received.");
	}
	
	/**
	 * Unlike the request-id variant, this changes no stored task state: failure disconnects, and
	 * success moves on to the next step.
	 */
	public void onRemoveGeofencesByPendingIntentResult(int statusCodeInt) {
		if (0 != statusCodeInt) {
			Logger.e(TAG, "Removing all geofences failed");
			disconnectClient();
		} else {
			Logger.v(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing all geofences succeeded");
			performGeofenceUpdate();
		}
	}
	
	public void onRemoveGeofencesByRequestIdsResult(int statusCode) {
		synchronized (GEOFENCE_OPERATIONS_SYNC) {
			LocationPreferences.LocationsState locationsState = LocationPreferences.getCurrentLocationsState(context);
			
			if (0 != statusCode) {
				Logger.e(TAG, "Removing deprecated geofences failed: " + statusCode + " -> "
						+ locationsState.getCurrentGeofencesInTask());
				// The completed task is saved before disconnectClient reloads state; on success,
				// geofencesRemoved updates the lists before the next step.
				locationsState.taskCompleted();
				LocationPreferences.setCurrentLocationsState(context, locationsState);
				disconnectClient();
			} else {
				Logger.d(TAG, "onRemoveGeofencesByRequestIdsResult: removing deprecated geofences succeeded: "
						+ locationsState.getCurrentGeofencesInTask());
				
				locationsState.geofencesRemoved();
				LocationPreferences.setCurrentLocationsState(context, locationsState);
				
				performGeofenceUpdate();
			}
		}
	}
	
	/**
	 * Carries the triggers sent in one add request, so onResult can pass their request ids, in
	 * sending order, to onAddGeofencesResult.
	 */
	public static class AddGeofencesCallback implements ResultCallback<Status> {
		public GeofencesManager controller;
		public List<com.google.android.gms.location.Geofence> geofences;
		
		private AddGeofencesCallback(GeofencesManager controller, List<com.google.android.gms.location.Geofence> geofences) {
			this.controller = controller;
			this.geofences = geofences;
		}
		
		@Override
		public void onResult(Status status) {
			String[] ids = new String[geofences.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = geofences.get(i).getRequestId();
			}
			controller.onAddGeofencesResult(status.getStatusCode(), ids);
		}
	};
	
	/**
	 * Forwards the status code of each remove request, whether by locations or by stored ids, to
	 * onRemoveGeofencesByRequestIdsResult.
	 */
	public static class RemoveDeprecatedGeofencesCallback implements ResultCallback<Status> {
		
		public GeofencesManager controller;
		
		private RemoveDeprecatedGeofencesCallback(GeofencesManager controller) {
			this.controller = controller;
		}
		
		@Override
		public void onResult(Status status) {
			controller.onRemoveGeofencesByRequestIdsResult(status.getStatusCode());
		}
	};
	
}

/*
 * Keeps the saved enter, dwell and active flags of each monitored geofence in one process-wide
 * instance, loaded once from LocationPreferences and written back after changes. A list and an
 * id-keyed map hold the same GeofenceState objects. setGeofenceActive switches monitoring per
 * geofence, and the intent service reports transitions through setGeofenceEntered and
 * setGeofenceDwelled. normalize uses a fresh device location to find exits that were never
 * reported. The mutators lock SYNC_OBJ, and callers may hold it too so that a read followed by an
 * update happens as one step.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.location.cognitive.Place;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GeofenceStateManager {
	
	public static final String TAG = "@Location.$Geofence.@State";
	
	public static GeofenceStateManager instance;
	
	/**
	 * Creates the instance on the first call with that context; later calls return it and ignore
	 * their argument.
	 */
	public static GeofenceStateManager getInstance(final Context context) {
		if (instance == null) {
			instance = new GeofenceStateManager(context);
		}
		return instance;
	}
	
	/**
	 * GeofenceIntentService also holds this monitor around its check and update of each triggering
	 * geofence.
	 */
	public static final Object SYNC_OBJ = new Object();
	
	public Context context;
	/**
	 * The map and the list must contain the same objects; removing from one but not the other puts
	 * lookups out of step with the saved list.
	 */
	public Map<String, GeofenceState> geofenceIdToState;
	public List<GeofenceState> geofenceStates;

	/**
	 * Reads the saved states and indexes them by id; if the saved list has a duplicate id, the map
	 * keeps the last one.
	 */
	public GeofenceStateManager(Context context) {
		this.context = context;
		geofenceStates = LocationPreferences.getGeofenceStates(context);
		
		geofenceIdToState = new HashMap<>();
		for (GeofenceState geofenceState : geofenceStates) {
			geofenceIdToState.put(geofenceState.getId(), geofenceState);
		}
		
		Logger.d(TAG, "Current geofences state: " + geofenceStates);
	}
	
	private void save() {
		LocationPreferences.setGeofenceStates(context, geofenceStates);
	}
	
	/**
	 * Only clears the active flag and keeps every state; normalize later removes those that were
	 * entered, and sends their exit, once a location shows the device outside.
	 */
	public void deactivateAll() {
		for (GeofenceState state : geofenceStates) {
			state.setActive(false);
		}
		
		Logger.d(TAG, "Deactivate all: " + geofenceStates);
		
		save();
	}
	
	public GeofenceState getGeofenceState(String id) {
		return geofenceIdToState.get(id);
	}
	
	/**
	 * For each entered geofence, the distance in meters from its center to the location is
	 * compared with its radius; with radius 100 and distance 150 the geofence counts as exited. An
	 * exited inactive state is removed, and an exited active one is reset to not entered and not
	 * dwelled. States that are not entered are left alone, active or not.
	 */
	public void normalize(Location location) {
		synchronized (SYNC_OBJ) {
			List<GeofenceState> deactivated = new LinkedList<>();
			List<GeofenceState> exited = new LinkedList<>();
			boolean needSave = false;
			
			for (GeofenceState state : geofenceStates) {
				if (!state.isActive()) {
					if (!state.isEntered()) {
						continue;
					}
					Location geofenceLocation = new Location("");
					geofenceLocation.setLatitude(state.getLatitude());
					geofenceLocation.setLongitude(state.getLongitude());
					if (geofenceLocation.distanceTo(location) > state.getRadius()) {
						Logger.d(TAG, "Entered geofence not active and exited " + state.getId());
						// user exited geofence
						exited.add(state);
						Logger.d(TAG, "Removing deactivated geofence " + state.getId());
						deactivated.add(state);
					}
				} else {
					if (!state.isEntered()) {
						continue;
					}
					Location geofenceLocation = new Location("");
					geofenceLocation.setLatitude(state.getLatitude());
					geofenceLocation.setLongitude(state.getLongitude());
					if (geofenceLocation.distanceTo(location) > state.getRadius()) {
						Logger.d(TAG, "Entered geofence active and exited " + state.getId());
						// user exited geofence
						exited.add(state);
						state.setEntered(false);
						state.setDwelled(false);
						needSave = true;
					}
				}
			}
			
			// Removal waits until after the loop, because removing from geofenceStates while
			// iterating over it would throw ConcurrentModificationException.
			if (!deactivated.isEmpty()) {
				needSave = true;
				for (GeofenceState state : deactivated) {
					geofenceStates.remove(state);
					geofenceIdToState.remove(state.getId());
				}
			}
			
			if (!exited.isEmpty()) {
				for (GeofenceState state : exited) {
					String type = "geofence";
					String id = state.getId();
					// custom_7 is reported as type custom with id 7, the same format
					// GeofenceIntentService uses.
					if (id.startsWith("custom_")) {
						id = id.substring(7);
						type = "custom";
					}
					LocationEventsIntentService.sendLocationEvent(context, type, id, "exit");
				}
			}
			
			if (needSave) {
				save();
			}
		}
	}
	
	/**
	 * Activating an unknown id first creates a state that is inactive and not entered, using the
	 * place center, radius and dwell time for custom_ ids or LocationManager data for other ids;
	 * it then marks the state active and saves. Deactivating removes the state entirely, unlike
	 * deactivateAll, and sends an exit if the device was inside; an unknown id is ignored.
	 */
	public void setGeofenceActive(String id, boolean active) {
		synchronized (SYNC_OBJ) {
			GeofenceState state = geofenceIdToState.get(id);
			Logger.d(TAG, "Setting geofence active " + state + " (" + active + ")");
			
			if (active) {
				if (state == null) {
					if (id.startsWith("custom_")) {
						// for custom location, we need to create the corresponding geofence state
						String customLocationId = id.substring(7);
						CognitiveLocationDatabaseHelper databaseHelper = CognitiveLocationDatabaseHelper.getInstance(context);
						
						CustomLocation customLocation = databaseHelper.getCustomLocationAccess().getInstance(customLocationId);
						Place place = databaseHelper.getPlaceAccess().getPlaceById(customLocation.getPlaceId());
						state = new GeofenceState(id, place.getCenterLatitude(), place.getCenterLongitude(), customLocation.getRadius(), customLocation.getDwellTime(),
								false, false, false);
					} else {
						MceGeofence geofence = (MceGeofence) LocationManager.getLocation(context, id);
						state = new GeofenceState(geofence.getId(), geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(), geofence.getDwellTime(),
								false, false, false);
					}
					
					geofenceStates.add(state);
					geofenceIdToState.put(id, state);
				}
				
				state.setActive(true);
				
				save();
			} else if (state != null) {
				geofenceStates.remove(state);
				geofenceIdToState.remove(id);
				save();
				
				if (state.isEntered()) {
					String type = "geofence";
					id = state.getId();
					if (id.startsWith("custom_")) {
						id = id.substring(7);
						type = "custom";
					}
					LocationEventsIntentService.sendLocationEvent(context, type, id, "exit");
				}
			}
		}
	}

	public void setGeofenceDwelled(String id) {
		synchronized (SYNC_OBJ) {
			GeofenceState state = geofenceIdToState.get(id);
			Logger.d(TAG, "Setting geofence dwelled " + state);
			
			if (state != null) {
				state.setDwelled(true);
				save();
			}
		}
	}
	
	/**
	 * Both entering and exiting clear dwelled, which allows one dwell event per stay; an unknown
	 * id is ignored and nothing is saved.
	 */
	public void setGeofenceEntered(String id, boolean entered) {
		synchronized (SYNC_OBJ) {
			GeofenceState state = geofenceIdToState.get(id);
			Logger.d(TAG, "Setting geofence entered " + state + " (" + entered + ")");
			
			if (state != null) {
				state.setEntered(entered);
				state.setDwelled(false);
				
				save();
			}
		}
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Software 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
}

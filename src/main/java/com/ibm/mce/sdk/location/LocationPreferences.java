/*
 * Stores and reads location settings through the inherited Preferences getters and setters, keyed
 * by the string constants below, with the numeric getters falling back to the DEFAULT_ values when
 * a key is unset. Structured values (provider list, geofence states, reference area, locations
 * state) are kept as JSON strings. On a parse failure the readers return an empty, null or partly
 * filled value, and a failing writer leaves the stored value unchanged. LocationsState keeps the
 * geofence sync bookkeeping: updateSearch queues ids to add or remove, addTaskStarted or
 * removeTaskStarted snapshots a queue into currentGeofencesInTask, and geofencesAdded,
 * geofencesRemoved or taskCompleted clears that snapshot. LocationsUrl builds the server locations
 * URL from registration details.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preference storage class for storing and retrieving location preferences.
 */
public class LocationPreferences extends Preferences {

	/**
	 * Key for the default dwell time int; getDefaultDwellTime falls back to
	 * DEFAULT_DEFAULT_DWELL_TIME (60).
	 */
	public static final String DEFAULT_DWELL_TIME = "defaultDwellTime";
	
	/**
	 * Key under which the list of GeofenceState objects is stored as one JSON array string.
	 */
	public static final String GEOFENCE_STATES = "geofence_states";

	/**
	 * Key for the provider list, stored as a JSON array string.
	 */
	public static final String PROVIDER_PREFERENCES = "providerPreferences";
	
	/**
	 * Key for the boolean read by isEnableLocations; unset means DEFAULT_ENABLE_LOCATIONS (false).
	 */
	public static final String ENABLE_LOCATIONS = "ENABLE_LOCATIONS";

    /** Location responsiveness in milliseconds. */
    public static final String LOCATION_RESPONSIVENESS = "LOCATION_RESPONSIVENESS";
    
    /** Number of meters that limit beacon group retrieval. */
    public static final String REF_AREA_RADIUS = "REF_AREA_RADIUS";
    
    /** Location sync interval in milliseconds. */
    public static final String SYNC_INTERVAL = "SYNC_INTERVAL";
    
    /** Data for the current reference area. */
    public static final String CURRENT_REF_AREA = "CURRENT_REF_AREA";
    
    /**
     * Key for the JSON string produced by LocationsState.toJson.
     */
    public static final String CURRENT_LOCATIONS_STATE = "CURRENT_LOCATIONS_STATE";
    
	/** Default enable locations. */
	public static final boolean DEFAULT_ENABLE_LOCATIONS = false;

    /** Default location responsiveness. */
    public static final int DEFAULT_LOCATION_RESPONSIVENESS = 5 * 60;

    /** Default reference area radius. */
	public static final int DEFAULT_REF_AREA_RADIUS = 100 * 1000;

	/**
	 * Seconds; getSyncInterval multiplies by 1000, so an unset interval reads as 900000 ms.
	 */
	public static final int DEFAULT_SYNC_INTERVAL = 15 * 60;

	public static final int MIN_LOCATION_RESPONSIVENESS = 1;
   
	/**
	 * Seconds; setSyncInterval turns this into a floor of 300000 ms.
	 */
	public static final int MIN_SYNC_INTERVAL = 300;
	
	public static final int MIN_SYNC_RADIUS = 100;

	/**
	 * Keys for the search limits; unset values read as 10, 1 and 2000 through the DEFAULT_
	 * constants below.
	 */
	public static final String MAX_LOCATIONS_PER_SEARCH = "MAX_LOCATIONS_PER_SEARCH";

	public static final String MIN_LOCATIONS_PER_SEARCH = "MIN_LOCATIONS_PER_SEARCH";

	public static final String LOCATIONS_SEARCH_RADIUS = "LOCATIONS_SEARCH_RADIUS";
	
	public static final int DEFAULT_MAX_LOCATIONS_PER_SEARCH = 10;
	
	public static final int DEFAULT_MIN_LOCATIONS_PER_SEARCH = 1;
	
	public static final int DEFAULT_LOCATIONS_SEARCH_RADIUS = 2000;
	
	public static final int MIN_LOCATIONS_SEARCH_RADIUS = 1;
	
	public static final int MIN_MAX_LOCATIONS_PER_SEARCH = 1;
	
	public static final int MIN_MIN_LOCATIONS_PER_SEARCH = 1;
	
	public static final int DEFAULT_DEFAULT_DWELL_TIME = 60;
    
    /** Default list of location providers to use. */
    public static final JSONArray DEFAULT_PROVIDER_PREFERENCES = new JSONArray();

	/**
	 * One shared LocationsUrl, created in the static block.
	 */
	public static final LocationsUrl URL;
	
	static {
		// Default order is GPS first, then network.
		DEFAULT_PROVIDER_PREFERENCES.put(LocationManager.GPS_PROVIDER);
		DEFAULT_PROVIDER_PREFERENCES.put(LocationManager.NETWORK_PROVIDER);
		URL = new LocationsUrl();
	}

    
    /**
     * Plain holder for the current reference area; getCurrentRefArea and setCurrentRefArea convert
     * it to and from JSON through LocationUtil.
     */
    public static class ReferenceArea {

    	public Location location;

    	public Location realLocation;
    	
    	public int radius;

    	public Date lastSynched;

    	/**
    	 * Stores the given references as they are; any argument may be null.
    	 */
    	public ReferenceArea(final Location location,
    			final Location realLocation, final int radius,
    			final Date lastSynched) {
    		super();
    		this.location = location;
    		this.realLocation = realLocation;
    		this.radius = radius;
    		this.lastSynched = lastSynched;
    	}

    	public Date getLastSynched() {
    		return lastSynched;
    	}

    	public Location getLocation() {
    		return location;
    	}

    	public int getRadius() {
    		return radius;
    	}

    	public Location getRealLocation() {
    		return realLocation;
    	}

    	public void setLastSynched(final Date lastSynched) {
    		this.lastSynched = lastSynched;
    	}
    }
    
    /**
     * Tracks mce server locations state.
     */
    public static class LocationsState {
    	
    	/** Last successful Locations query location. */
    	public Location lastSearchLocation = null;
    
    	/** Radius used for last successful Locations query. */
    	public int lastSearchRadius = -1;
    	
    	/** Set if a geofence tracking task is active. */
    	public boolean isTaskActive = false;
    	
    	/**
    	 * IDs for currently applied geofences.
    	 */
    	public Set<String> activeGeofenceIds = new HashSet<String>();
    	
    	/**
    	 * Geofence ids waiting to be added; filled by updateSearch and setUpdatedLocations, and
    	 * emptied of each id passed to geofencesAdded.
    	 */
    	public Set<String> geofencesToAdd = new HashSet<String>();
    	
    	/**
    	 * Active geofence ids that were missing from the latest search; an id leaves this set only
    	 * through geofencesRemoved while it is in currentGeofencesInTask.
    	 */
    	public Set<String> geofencesToRemove = new HashSet<String>();
    	
    	/**
    	 * Snapshot of the ids handled by the running add or remove task; emptied when the task
    	 * reports back.
    	 */
    	public Set<String> currentGeofencesInTask = new HashSet<String>();
    	
    	/**
    	 * Ids of search results that are neither MceGeofence nor CustomLocation; replaced on each
    	 * updateSearch.
    	 */
    	public Set<String> trackedIBeaconIds = new HashSet<String>();
    	
    	/**
    	 * geofencesAdded and geofencesRemoved mark each id active or inactive here as well as in
    	 * the local sets.
    	 */
    	public GeofenceStateManager geofenceStateManager;
    	
    	public LocationsState(Context context) {
    		this.geofenceStateManager = GeofenceStateManager.getInstance(context);
    	}
    	
    	/**
    	 * Called when a geofence add task has started.
    	 */
    	public void addTaskStarted() {
    		// A copy, so ids queued while the task runs stay out of the snapshot and remain queued
    		// for the next task.
    		this.currentGeofencesInTask = new HashSet<String>(geofencesToAdd);
    	}
    	
    	/**
    	 * Reads the keys written by toJson and adds to the existing sets instead of replacing
    	 * them. Coordinates are read from strings with Float.parseFloat, so they come back at
    	 * float precision. The "active" key is not read, so a restored state keeps isTaskActive
    	 * false. A missing radius or id array throws JSONException, leaving the fields filled so
    	 * far in place.
    	 */
    	public void fromJSON(JSONObject jsonObj) throws JSONException {
    		if(jsonObj.has("latitude")) {
    			lastSearchLocation = new Location("");
    			lastSearchLocation.setLatitude(Float.parseFloat(jsonObj.getString("latitude")));
    			lastSearchLocation.setLongitude(Float.parseFloat(jsonObj.getString("longitude")));
    		}
    		lastSearchRadius = jsonObj.getInt("radius");
    		
    		JSONArray currentJsonArr = jsonObj.getJSONArray("activeIds");
    		for(int i = 0; i < currentJsonArr.length(); i++) {
    			activeGeofenceIds.add(currentJsonArr.getString(i));
    		}
    		
    		currentJsonArr = jsonObj.getJSONArray("toAddIds");
    		for(int i = 0; i < currentJsonArr.length(); i++) {
    			geofencesToAdd.add(currentJsonArr.getString(i));
    		}
    		
    		currentJsonArr = jsonObj.getJSONArray("toRemoveIds");
    		for(int i = 0; i < currentJsonArr.length(); i++) {
    			geofencesToRemove.add(currentJsonArr.getString(i));
    		}

    		currentJsonArr = jsonObj.getJSONArray("currentTaskIds");
    		for(int i = 0; i < currentJsonArr.length(); i++) {
    			currentGeofencesInTask.add(currentJsonArr.getString(i));
    		}
    		
    		currentJsonArr = jsonObj.getJSONArray("trackedIBeacons");
    		for(int i = 0; i < currentJsonArr.length(); i++) {
    			trackedIBeaconIds.add(currentJsonArr.getString(i));
    		}
    	}
    	
    	/**
    	 * Called when geofences are added to the system.
    	 * 
    	 * @param geofenceIds
    	 *            IDs of the affected geofences.
    	 */
    	public void geofencesAdded(final String[] geofenceIds) {
    		// With a null array nothing is marked active, but the task snapshot is still cleared
    		// below.
    		if (geofenceIds != null) {
    			for (int i = 0; i < geofenceIds.length; i++) {
    				final String id = geofenceIds[i];
    				activeGeofenceIds.add(id);
    				this.geofencesToAdd.remove(id);
    				geofenceStateManager.setGeofenceActive(id, true);
    			}
    		}
    		// Clearing the snapshot ends the add task.
    		this.currentGeofencesInTask.clear();
    	}
    	
    	/**
    	 * Called when the geofences of the current task are removed from the system.
    	 */
    	public void geofencesRemoved() {
    		// Only ids in the snapshot are removed, so removeTaskStarted must run before this; ids
    		// queued for removal after the snapshot stay queued.
    		for (String geofenceId : this.currentGeofencesInTask) {
    			this.activeGeofenceIds.remove(geofenceId);
    			this.geofencesToRemove.remove(geofenceId);
    			geofenceStateManager.setGeofenceActive(geofenceId, false);
    		}
    		this.currentGeofencesInTask.clear();
    	}
    	
    	/**
    	 * Returns IDs for currently applied geofences.
    	 */
    	public Set<String> getActiveGeofenceIds() {
    		return activeGeofenceIds;
    	}
    	
    	/**
    	 * The getters return the live sets, so a caller changing them changes this state.
    	 */
    	public Set<String> getCurrentGeofencesInTask() {
    		return this.currentGeofencesInTask;
    	}
    	
    	public Set<String> getGeofencesToAdd() {
    		return geofencesToAdd;
    	}
    	
    	public Set<String> getGeofencesToRemove() {
    		return geofencesToRemove;
    	}
    	
    	/**
    	 * Returns last successful Locations query location.
    	 */
    	public Location getLastSearchLocation() {
    		return lastSearchLocation;
    	}
    	
    	/**
    	 * Returns radius used for last successful Locations query.
    	 */
    	public int getLastSearchRadius() {
    		return lastSearchRadius;
    	}
    	
    	public Set<String> getTrackedBeaconsIds() {
    		return trackedIBeaconIds;
    	}
    	
    	/**
    	 * Returns TRUE if a geofence tracking task is active.
    	 */
    	public boolean isTaskActive() {
    		return isTaskActive;
    	}
    	
    	/**
    	 * Called when a geofence remove task has started.
    	 */
    	public void removeTaskStarted() {
    		this.currentGeofencesInTask = new HashSet<String>(geofencesToRemove);
    	}
    	
    	/**
    	 * Sets if a geofence tracking task is active.
    	 * 
    	 * @param isTaskActive
    	 *            TRUE if a geofence tracking task is active.
    	 */
    	public void setIsTaskActive(boolean isTaskActive) {
    		this.isTaskActive = isTaskActive;
    	}
    	
    	/**
    	 * Re-queues only ids that are already active; inactive ones are left to updateSearch. A
    	 * CustomLocation with id "7" is checked as "custom_7".
    	 */
    	public void setUpdatedLocations(List<LocationApi> locations) {
			for(LocationApi currentLocation : locations) {				
				String geofenceId = currentLocation.getId();
				if (currentLocation instanceof CustomLocation) {
					// The prefix keeps custom ids apart from geofence ids and has to match the one
					// built in updateSearch.
					geofenceId = "custom_" + geofenceId;
				}
				if (activeGeofenceIds.contains(geofenceId)) {
					// Updated active geofences are queued to be added again
					geofencesToAdd.add(geofenceId);
				}
			}
    	}
    	
    	/**
    	 * Called when a geofence task has completed.
    	 */
    	public void taskCompleted() {
    		// Ends a task without touching the active, add or remove sets.
    		this.currentGeofencesInTask.clear();
    	}
    	
    	/**
    	 * Coordinates are written as strings and each id set as a JSON array; fromJSON reads these
    	 * back.
    	 */
    	public JSONObject toJson() throws JSONException {
    		JSONObject result = new JSONObject();
    		if (lastSearchLocation != null) {
    			result.put("latitude", String.valueOf(lastSearchLocation.getLatitude()));
    			result.put("longitude", String.valueOf(lastSearchLocation.getLongitude()));
    		}
			result.put("radius", lastSearchRadius);
    		result.put("active", isTaskActive);
    		
    		result.put("activeIds", new JSONArray(activeGeofenceIds));
        	
    		result.put("toAddIds", new JSONArray(geofencesToAdd));
        	
    		result.put("toRemoveIds", new JSONArray(geofencesToRemove));
    		
    		result.put("currentTaskIds", new JSONArray(currentGeofencesInTask));
    		
    		result.put("trackedIBeacons", new JSONArray(trackedIBeaconIds));

    		return result;
    	
    	}
    	
    	/**
    	 * Called when an update to the Locations service has completed.
    	 * 
    	 * @param location
    	 *            Current device location
    	 * @param radius
    	 *            Radius used in query.
    	 * @param searchResult
    	 *            Locations present in the query result.
    	 */
    	public void updateSearch(final Location location, final int radius, List<LocationApi> searchResult) {
    		// Beacon ids are rebuilt from this result, while the add and remove queues keep their
    		// earlier entries and only grow here.
    		trackedIBeaconIds.clear();
    		this.lastSearchLocation = location;
    		this.lastSearchRadius = radius;
    		
    		Set<String> newIds = new HashSet<String>();
    		for (LocationApi currentLocation : searchResult) {
    			// Any result that is neither an MceGeofence nor a CustomLocation is counted as a
    			// beacon.
    			if (!(currentLocation instanceof MceGeofence || currentLocation instanceof CustomLocation)) {
        			trackedIBeaconIds.add(currentLocation.getId());
        		} else {
        	    	String geofenceId = currentLocation.getId();
        	    	if (currentLocation instanceof CustomLocation) {
        	    		geofenceId = "custom_" + geofenceId;
        	    	}
        	    	newIds.add(geofenceId);
        			// Geofences already active are not queued again here; setUpdatedLocations does
        			// that for changed ones.
        			if (!activeGeofenceIds.contains(geofenceId)) {
        				geofencesToAdd.add(geofenceId);
        			}
        		}
			}
    		
    					
    		// Active ids missing from the result are queued for removal. With active {a, b} and
    		// results {b, c}, c joins geofencesToAdd and a joins geofencesToRemove.
    		for (final String geofenceId : activeGeofenceIds) {
    			if (!newIds.contains(geofenceId)) {
    				this.geofencesToRemove.add(geofenceId);
    			}
    		}
    	}
    }
    
    /**
     * Builds the locations endpoint URL from registration and beacon settings.
     */
    public static class LocationsUrl extends MceServerUrl {
		
    	public static final String LOCATIONS_PART = "locations";
    	
    	public final String getLocationsUrl(final String baseUrlPart, final Context context) {
        	
    		// Supplies the user id and channel id for the path.
    		final RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

    		final String beaconsUUID = IBeaconsPreferences.getBeaconsUUID(context);
    		// The query is an empty string when no beacon UUID is stored.
    		final String beaconsUUIDQuery = (beaconsUUID != null) ? "?uuid=" + beaconsUUID : "";

    		// The parts are passed in this order: base URL, service, version, app key, user id,
    		// channel id, "locations", then the optional query.
    		return buildURL( //
    				baseUrlPart, //
    				"dla", //
    				"1.0", //
    				"apps", //
    				MceSdk.getRegistrationClient().getAppKey(context), //
    				"users", //
    				registrationDetails.getUserId(), //
    				"channels", //
    				registrationDetails.getChannelId(), //
    				LOCATIONS_PART,
    				beaconsUUIDQuery);

    	}

    	/**
    	 * Same URL, using the base URL from MceServerUrl.getBaseUrl().
    	 */
    	public final String getLocationsUrl(final Context context) {
    		return getLocationsUrl(MceServerUrl.getBaseUrl(), context);
    	}
    	
    }
    
    public static final void setEnableLocations(final Context context, final boolean enableGeofences) {
		
    	Preferences.setBoolean(context, ENABLE_LOCATIONS, enableGeofences);
    	
    }
    
    public static final boolean isEnableLocations(final Context context) {
    	
    	return getBoolean(context, ENABLE_LOCATIONS, DEFAULT_ENABLE_LOCATIONS);

    }
    
    /**
     * An unset key reads as "[]" and so gives an empty array, not DEFAULT_PROVIDER_PREFERENCES;
     * malformed JSON also gives an empty array.
     */
    public static final JSONArray getProviderPreferences(final Context context) {
    	String value = getString(context, PROVIDER_PREFERENCES, "[]");
    	try {
			return new JSONArray(value);
		} catch (JSONException e) {
			return new JSONArray();
		}
    }

    /**
     * Calls toString on preferences, so it must not be null.
     */
    public static final void setProviderPreferences(final Context context, final JSONArray preferences) {
    	setString(context, PROVIDER_PREFERENCES, preferences.toString());
    }
    
    /**
     * An unset key or any malformed entry yields an empty list; one bad entry discards the whole
     * list.
     */
    public static final List<GeofenceState> getGeofenceStates(final Context context) {
        final String states = getString(context, GEOFENCE_STATES, "[]");
        try {
        	return geofenceStatesFromJSONArray(new JSONArray(states));
        } catch (JSONException e) {
            return new LinkedList<GeofenceState>();
        }
    }

    /**
     * A null list is stored as "[]"; if serializing fails, nothing is written and the previous
     * value stays.
     */
    public static final void setGeofenceStates(final Context context, List<GeofenceState> states) {
    	try {
			setString(context, GEOFENCE_STATES, geofenceStatesToJSONArray(states).toString());
		} catch (JSONException e) {
		}
    }
    
    /**
     * Every key is required, so a missing one throws JSONException; the coordinates are narrowed
     * from double to float.
     */
    public static GeofenceState geofenceStateFromJSON(JSONObject geofenceState) throws JSONException {
		String id = geofenceState.getString("id");
        float lat = (float)geofenceState.getDouble("lat");
        float lng = (float)geofenceState.getDouble("lng");
        int radius = geofenceState.getInt("radius");
        int dwellTime = geofenceState.getInt("dwellTime");
        boolean entered = geofenceState.getBoolean("entered");
        boolean dwelled = geofenceState.getBoolean("dwelled");
        boolean active = geofenceState.getBoolean("active");
    	return new GeofenceState(id, lat, lng, radius, dwellTime, entered, dwelled, active);
	}
    
    /**
     * Keeps the array order in the returned list.
     */
    public static final List<GeofenceState> geofenceStatesFromJSONArray(JSONArray states) throws JSONException {
    	List<GeofenceState> result = new LinkedList<GeofenceState>();
    	for (int i = 0; i < states.length(); i++) {
    		result.add(geofenceStateFromJSON(states.getJSONObject(i)));
    	}
    	return result;
    }
    
    public static final JSONArray geofenceStatesToJSONArray(List<GeofenceState> states) throws JSONException {
    	JSONArray result = new JSONArray();
    	if (states != null) {
    		for (GeofenceState state : states) {
    			result.put(geofenceStateToJSON(state));
    		}
    	}
    	return result;
    }
    
    public static final JSONObject geofenceStateToJSON(GeofenceState state) throws JSONException {
    	JSONObject result = new JSONObject();
    	result.put("id", state.getId());
    	result.put("lat", state.getLatitude());
    	result.put("lng", state.getLongitude());
    	result.put("radius", state.getRadius());
    	result.put("dwellTime", state.getDwellTime());
    	result.put("entered", state.isEntered());
    	result.put("dwelled", state.isDwelled());
    	result.put("active", state.isActive());
    	return result;
    }

    /**
     * Stored in milliseconds; unset reads as 300 * 1000 = 300000.
     */
    public static final long getLocationResponsiveness(final Context context) {
        return Preferences.getLong(context, LOCATION_RESPONSIVENESS,
                (1000 * DEFAULT_LOCATION_RESPONSIVENESS));
    }

    public static final void setLocationResponsiveness(final Context context, final long milliseconds) {
        setLong(context, LOCATION_RESPONSIVENESS, milliseconds);
    }

	/**
	 * Unset reads as 900 * 1000 = 900000 ms.
	 */
	public static final long getSyncInterval(final Context context) {
		return getLong(context, SYNC_INTERVAL, (1000 * DEFAULT_SYNC_INTERVAL));
	}

	/**
	 * For example, a request of 60000 ms is stored as 300000 ms, while 600000 ms is stored as
	 * given.
	 */
	public static final void setSyncInterval(final Context context, final long milliseconds) {
		// Minimum sync interval for sanity check.
		final long syncInterval = Math.max(1000L * MIN_SYNC_INTERVAL, milliseconds);
		setLong(context, SYNC_INTERVAL, syncInterval);
	}

	/**
	 * Unset reads as DEFAULT_REF_AREA_RADIUS, 100000.
	 */
	public static final int getRefAreaRadius(final Context context) {
		return getInt(context, REF_AREA_RADIUS, DEFAULT_REF_AREA_RADIUS);
	}

	
	public static final int getMaxLocationsPerSearch(final Context context) {
		return getInt(context, MAX_LOCATIONS_PER_SEARCH, DEFAULT_MAX_LOCATIONS_PER_SEARCH);
	}

	/**
	 * The setters below store the given int as is.
	 */
	public static final void setMaxLocationsPerSearch(final Context context, final int pref) {
		setInt(context, MAX_LOCATIONS_PER_SEARCH, pref);
	}
	
	public static final int getMinLocationsPerSearch(final Context context) {
		return getInt(context, MIN_LOCATIONS_PER_SEARCH, DEFAULT_MIN_LOCATIONS_PER_SEARCH);
	}

	public static final void setMinLocationsPerSearch(final Context context, final int pref) {
		setInt(context, MIN_LOCATIONS_PER_SEARCH, pref);
	}

	public static final int getLocationsSearchRadius(final Context context) {
		return getInt(context, LOCATIONS_SEARCH_RADIUS, DEFAULT_LOCATIONS_SEARCH_RADIUS);
	}

	public static final void setLocationsSearchRadius(final Context context, final int pref) {
		setInt(context, LOCATIONS_SEARCH_RADIUS, pref);
	}
	
	public static final int getDefaultDwellTime(final Context context) {
		return getInt(context, DEFAULT_DWELL_TIME, DEFAULT_DEFAULT_DWELL_TIME);
	}

	public static final void setDefaultDwellTime(final Context context, final int pref) {
		setInt(context, DEFAULT_DWELL_TIME, pref);
	}
	
	public static final void setRefAreaRadius(final Context context, final int radius) {
		setInt(context, REF_AREA_RADIUS, radius);
	}
	
    /**
     * Returns null when nothing is stored or the stored JSON cannot be parsed.
     */
    public static final ReferenceArea getCurrentRefArea(final Context context) {
    	
    	final String value = getString(context, CURRENT_REF_AREA, null);
    	if (value == null) {
    		return null;
    	} else {
    		try {
    			return LocationUtil.refAreaFromJSON(new JSONObject(value));
    		} catch (JSONException e) {
    			return null;
    		}
    	}
    	
    }
    
    /**
     * A null area is stored as a null string, so the next read returns null; a serialization
     * failure leaves the previous value.
     */
    public static final void setCurrentRefArea(final Context context, final ReferenceArea currentRefArea) {
    	
    	if (currentRefArea == null) {
    		setString(context, CURRENT_REF_AREA, null);
    	} else {
    		try {
    			setString(context, CURRENT_REF_AREA, LocationUtil.refAreaToJSON(currentRefArea).toString());
    		} catch (JSONException e) {
    		} 
    	}
    	
    }
    
    /**
     * Never returns null: an unset key gives a fresh state, and a parse failure keeps whatever
     * fromJSON filled before it threw.
     */
    public static final LocationsState getCurrentLocationsState(final Context context) {
    	
    	final LocationsState result = new LocationsState(context);
    	final String currentLocationsState = getString(context, CURRENT_LOCATIONS_STATE, null);
    	if (currentLocationsState != null) {
    		try {
    			result.fromJSON(new JSONObject(currentLocationsState));
    		} catch (JSONException e) {
    		}
    	}
    	return result;
    	
    }
    
    public static final void setCurrentLocationsState(final Context context, LocationsState currentLocationsState) {

    	// A null argument stores an empty state, which reads back with radius -1 and empty sets.
    	LocationsState state = (currentLocationsState == null) ? new LocationsState(context) : currentLocationsState;
    	try {
    		setString(context, CURRENT_LOCATIONS_STATE, state.toJson().toString());
    	} catch (JSONException e) {
    	}
    	
    }

}

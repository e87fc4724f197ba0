/*
 * Finds, stores and selects the locations (geofences, iBeacons and custom sensor-rule locations)
 * that the device should track, and keeps them in sync with a server. syncCurrentReferenceArea
 * posts the reference area to the locations URL, applies the returned deletions and additions to
 * the local databases, then refreshes the tracked set under
 * GeofencesManager.GEOFENCE_OPERATIONS_SYNC. registerNearbyLocations uses getRelevantLocations,
 * whose SearchRadiusIterator widens or narrows the radius until the hit count is within the
 * configured bounds. It then stores the result in the persisted LocationsState, switches the
 * Bluetooth scanner to match the tracked beacons, and asks GeofencesManager to re-register.
 * enableLocationSupport and disableLocationSupport start or cancel the repeating LocationSyncTask
 * that drives this.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.location.LocationPreferences.LocationsState;
import com.ibm.mce.sdk.location.LocationPreferences.ReferenceArea;
import com.ibm.mce.sdk.location.LocationsDatabaseHelper.LocationCursor;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationManager;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.location.cognitive.CustomRule;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Location Class, delegates work to specific location implementations.
 *
 */
public class LocationManager {
	/**
	 * Log tag used by every Logger call in this class.
	 */
	public static final String TAG = "@Location.@Manager";

	/**
	 * Returns all the stored locations together with the active custom locations
	 * 
	 */

	public static List<LocationApi> getAllLocations(Context context) {
		// The do-while below reads a row before moving, so it relies on the cursor already sitting
		// on its first row whenever the count is above zero.
		final LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);
		List<LocationApi> result = new LinkedList<LocationApi>();
		final LocationCursor cursor = db.getAllLocations();
		if (cursor.getCount() > 0) {
			do {
				result.add(cursor.getLocation());
			} while (cursor.moveToNext());
		}
		// Custom locations come from the cognitive store rather than the locations table, so they
		// are appended after all stored rows.
		result.addAll(CognitiveLocationManager.getActiveCustomLocations(context));
		return result;
	}

	/**
	 * Returns information about the specific geofence identified by the id provided
	 * 
	 * @param geofenceId
	 * 
	 */
	public static MceLocation getLocation(Context context, String geofenceId) {
		LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);
		LocationCursor cursor = db.getLocation(geofenceId);
		// An unknown id gives an empty cursor and a null result rather than an exception.
		if (cursor.getCount() > 0) {
			return cursor.getLocation();
		} else {
			return null;
		}
	}

	/**
	 * Returns the locations identified by the ids provided. Ids starting with "custom_" refer to custom locations.
	 * 
	 * @param locationIds
	 * 
	 */
	public static List<LocationApi> getLocations(Context context, Set<String> locationIds) {
		List<LocationApi> result = new LinkedList<LocationApi>();
		Set<String> geofenceIds = new HashSet<String>();
		List<Object> customLocationIds = new LinkedList<>();
		for (String id : locationIds) {
			// Ids are split by prefix, for example "custom_42" becomes the custom lookup key "42",
			// while "g7" stays a geofence id. The result holds stored locations first, then custom
			// ones.
			if (id.startsWith("custom_")) {
				customLocationIds.add(id.substring("custom_".length()));
			} else {
				geofenceIds.add(id);
			}
		}
		// The database query is skipped entirely when only custom ids were asked for.
		if(!geofenceIds.isEmpty())
		{
			LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);
			LocationCursor cursor = db.getLocations(geofenceIds);
			if (cursor.getCount() > 0) {
				do {
					result.add(cursor.getLocation());
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		if (!customLocationIds.isEmpty()) {
			// getInstances returns plain objects, so each one is cast to CustomLocation as it is
			// added.
			for (Object place : CognitiveLocationDatabaseHelper.getInstance(context).getCustomLocationAccess().getInstances(customLocationIds)) {
				result.add((CustomLocation) place);
			}
		}
		return result;
	}

	/**
	 * This method calculates which locations should be tracked by the geofencing api
	 * 
	 * @param context
	 * @param currentLocation
	 */
	public static LocationsSearchResult getRelevantLocations(Context context, Location currentLocation) {
		// The search starts at the configured radius and must end with a count between
		// minGeofences and maxGeofences inclusive.
		final int geofenceSearchRadius = LocationPreferences.getLocationsSearchRadius(context);
		final int minGeofences = LocationPreferences.getMinLocationsPerSearch(context);
		final int maxGeofences = LocationPreferences.getMaxLocationsPerSearch(context);
		final LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);
		int searchRadius = geofenceSearchRadius;
		// The iterator's upper limit is the current reference area's radius, so the search never
		// grows past the area that was synced.
		final SearchRadiusIterator searchIterator = new SearchRadiusIterator(searchRadius, LocationPreferences.getCurrentRefArea(context).getRadius());

		Logger.v(TAG, "Starting search for  " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude() + " with radius "
				+ geofenceSearchRadius);
		// Each pass runs a bounding-box query at the current radius. Too few hits widen the
		// radius, too many narrow it, and a count within bounds returns that cursor with its
		// radius.
		while (true) {
			final LocationCursor locationCursor = db.findLocations(LocationUtil.getLocationBounds((float) currentLocation.getLatitude(),
					(float) currentLocation.getLongitude(), searchRadius));
			final int geofenceCount = locationCursor.getCount();
			Logger.v(TAG, "Search iter: " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude() + " with radius " + searchRadius
					+ " and got " + geofenceCount + " results");

			if (geofenceCount < minGeofences) {
				searchRadius = searchIterator.increaseSearchRadius();
			} else if (geofenceCount > maxGeofences) {
				searchRadius = searchIterator.decreaseSearchRadius();
			} else {
				Logger.v(TAG, "Searched " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude() + " with radius " + searchRadius
						+ " and got " + geofenceCount + " results");
				return new LocationsSearchResult(locationCursor, searchRadius);
			}
			// A -1 from the iterator means the radius cannot change any further. The last cursor
			// is kept open and returned, paired with the reference area radius rather than the
			// radius it was queried with.
			if (searchRadius == -1) {
				final int referenceAreaRadius = LocationPreferences.getCurrentRefArea(context).getRadius();
				Logger.v(TAG, "Search radius got to -1. Returning search results with radius " + referenceAreaRadius);
				// the radius cannot be adjusted any further so return the last results we have
				return new LocationsSearchResult(locationCursor, referenceAreaRadius);
			}
			// Only cursors that are not returned are closed here; the caller owns and must close
			// the returned one.
			locationCursor.close();
		}

	}

	/**
	 * Registers the locations near the given location for tracking
	 * 
	 * @param context
	 * @param currentLocation
	 * @return the radius of the search results
	 */

	public static int registerNearbyLocations(Context context, Location currentLocation) {
		// The same monitor guards syncCurrentReferenceArea, so state reads and writes and geofence
		// re-registration from the two paths do not interleave.
		synchronized (GeofencesManager.GEOFENCE_OPERATIONS_SYNC) {
			if (currentLocation == null) {
				Logger.e(TAG, "registerNearbyLocations received a null location");
				// A zero radius is returned for a null location, and nothing is searched or
				// stored.
				return 0;
			}
			Logger.v(TAG, "registerNearbyLocations: was called with location: " + createDebugString(currentLocation));

			// The state is loaded before the search so that updateSearch can modify it and it can
			// be written back in one step.
			final LocationsState state = LocationPreferences.getCurrentLocationsState(context);
			// Start searching near current locations
			final LocationsSearchResult searchResult = getRelevantLocations(context, currentLocation);

			final LocationCursor locationCursor = searchResult.getSearchResults();
			List<LocationApi> newLocations = new LinkedList<>();
			if (locationCursor.getCount() > 0) {
				do {
					newLocations.add(locationCursor.getLocation());
				} while (locationCursor.moveToNext());
			}
			// The cursor is fully copied into the list before it is closed.
			locationCursor.close();
			// reportDeviceLocation also feeds the current position to the cognitive manager. Only
			// custom places with a non-null place id are tracked.
			for (CustomLocation customPlace : CognitiveLocationManager.reportDeviceLocation(context, currentLocation)) {
				if (customPlace.getPlaceId() != null) {
					newLocations.add(customPlace);
				}
			}
			Logger.v(TAG, "[qamark] Relevant locations for " + currentLocation + " are: " + newLocations + ". search radius is " + searchResult.getResultsRadius());
			// The new search centre, radius and location list are recorded, and the state is saved
			// before the scanner and geofence steps that read it.
			state.updateSearch(currentLocation, searchResult.getResultsRadius(), newLocations);
			LocationPreferences.setCurrentLocationsState(context, state);
			// The scanner is switched only when its setting disagrees with whether any beacon ids
			// are tracked, so repeated calls with an unchanged beacon set do nothing.
			if (state.getTrackedBeaconsIds().isEmpty() && IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
				Logger.v(TAG, "No iBeacons in relevant locations. Disabling bluetooth scanner");
				IBeaconsPreferences.setBluetoothScannerEnabled(context, false);
			} else if (!state.getTrackedBeaconsIds().isEmpty() && !IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
				Logger.v(TAG, "Found iBeacons in relevant locations. Enabling bluetooth scanner");
				IBeaconsPreferences.setBluetoothScannerEnabled(context, true);
				// The setting is read back after being set, and the scanner starts only if it is
				// really enabled.
				if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
					MceBluetoothScanner.startBluetoothScanner(context);
				}
			}

			// re-register geofences with the new ids
			GeofencesManager.getInstance(context).ensureGeofenceOperations();
			// The radius returned is the one stored in the state; when the search could not
			// settle, it is the reference area radius.
			return searchResult.getResultsRadius();
		}
	}

	/**
	 * Pairs a still-open cursor with the radius it stands for. Whoever receives it must close the
	 * cursor.
	 */
	public static class LocationsSearchResult {

		public int resultsRadius;
		public LocationCursor searchResults;

		public LocationsSearchResult(LocationCursor locationCursor, int searchRadius) {
			this.searchResults = locationCursor;
			this.resultsRadius = searchRadius;
		}

		public int getResultsRadius() {
			return resultsRadius;
		}

		public LocationCursor getSearchResults() {
			return searchResults;
		}
	}

	/**
	 * A class that is responsible for reducing/increasing the geofence search radius
	 *
	 */
	public static class SearchRadiusIterator {
		public int minRadius;
		public int maxRadius;
		public int currentRadius;
		public int radiusLimit;

		public SearchRadiusIterator( int currentSearchRadius, int maxSearchRadius) {
			currentRadius = currentSearchRadius;
			minRadius = 0;
			// -1 marks an unknown upper bound, which makes increaseSearchRadius double the radius
			// instead of bisecting.
			maxRadius = -1;
			radiusLimit = maxSearchRadius;
		}

		public int increaseSearchRadius() {
			// Once the radius has reached the reference area limit it cannot grow, so the search
			// gives up.
			if (currentRadius == radiusLimit) {
				return -1;
			}
			minRadius = currentRadius;
			if (maxRadius == -1) {
				// Doubling, capped at the limit. For example, start 1000 with limit 5000: 2000,
				// then 4000, then 8000 capped to 5000, then -1 on the next call.
				currentRadius = 2 * currentRadius;
				if (currentRadius > radiusLimit) {
					currentRadius = radiusLimit;
				}
			} else {
				// A gap below 2 cannot be split into a new integer radius, so the search ends.
				if (maxRadius - currentRadius < 2) {
					return -1;
				}
				// Moves halfway toward the known too-large radius. For example, min 4500 and max
				// 5000 gives 4750.
				currentRadius = currentRadius + (((maxRadius - currentRadius) / 2));
			}
			return currentRadius;
		}

		public int decreaseSearchRadius() {
			// The radius cannot shrink below a step of 1 above the known too-small radius.
			if (currentRadius - minRadius < 2) {
				return -1;
			}
			maxRadius = currentRadius;
			// Moves halfway down toward minRadius. For example, current 5000 and min 4000 sets max
			// to 5000 and returns 4500.
			currentRadius = currentRadius - (((currentRadius - minRadius) / 2));
			return currentRadius;
		}

	}

	/**
	 * Used only to build log text; the location must be non-null.
	 */
	public static String createDebugString(Location currentLocation) {
		return "lat = " + currentLocation.getLatitude() + " lng = " + currentLocation.getLongitude() + " provider = " + currentLocation.getProvider()
				+ " accuracy = " + currentLocation.getAccuracy();
	}

	/**
	 * Turn on Geofence tracking support.
	 * 
	 */
	public static void enableLocationSupport(Context context) {

		// Both branches start the repeating sync task. Only the first run sets the enabled flag,
		// so calling this again simply restarts the task.
		if (!LocationPreferences.isEnableLocations(context)) {
			Logger.d(TAG, "Enabling location support");
			LocationPreferences.setEnableLocations(context, true);
			MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, true);
		} else {
			Logger.d(TAG, "Re-Enabling location support");
			MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, true);
		}
	}

	/**
	 * Turn off location tracking support.
	 * 
	 */
	public static void disableLocationSupport(Context context) {
		// Nothing happens when locations are already disabled. Otherwise the task is cancelled
		// first so no sync runs against the cleared reference area and state.
		if (LocationPreferences.isEnableLocations(context)) {
			Logger.d(TAG, "Disabling location support");

			MceSdkTaskScheduler.cancel(context, LocationSyncTask.getInstance());
			LocationPreferences.setCurrentRefArea(context, null);
			LocationPreferences.setCurrentLocationsState(context, null);
			LocationPreferences.setEnableLocations(context, false);

			IBeaconsPreferences.setBluetoothScannerEnabled(context, false);
			// All geofence states are deactivated after the preferences are cleared, so tracking
			// stops along with the saved data.
			GeofenceStateManager.getInstance(context).deactivateAll();
		}
	}

	/**
	 * Queries cloud to get new location updates.
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void syncCurrentReferenceArea(Context context, ReferenceArea referenceArea, Location realLocation) throws Exception {
		final List<LocationApi> pending = new LinkedList<LocationApi>();
		RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
		// Both a channel id and a user id are needed. Without them the method throws "Not
		// Registered" and nothing is sent.
		if (registrationDetails.getChannelId() != null && registrationDetails.getUserId() != null) {

			final JSONObject data = generateLocationJson(context, referenceArea.getLocation(), referenceArea.getRadius(), referenceArea.getLastSynched());
			Logger.v(TAG, "Sending the following location json: " + data.toString());
			final String url = LocationPreferences.URL.getLocationsUrl(context);
			Logger.v(TAG, "Locations sync using url: " + url + " and payload: " + data);

			HttpHelper.Response httpResponse = HttpHelper.postJson(url, data.toString());
			String responseMessage = null;
			// A 200, 202 or 204 code, or a response message equal to "SUCCESS" in any case, counts
			// as success. Any other result throws with the code and both messages.
			if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_OK || httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED || httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
					|| httpResponse.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
				responseMessage = httpResponse.getResponseMessage();
			} else {
				// Response code is invalid/error
				throw new Exception("Server call failed " + httpResponse.getHttpResponseCode() + ", " + httpResponse.getResponseMessage() + " , "
						+ httpResponse.getHttpResponseMessage());
			}
			final JSONObject responseObject = new JSONObject(responseMessage);

			final String lastSyncedString = responseObject.getString("lastSynced");
			final Date lastSynced = Iso8601.toDate(lastSyncedString);

			// nothing to update if the last synched time is unchanged
			Logger.d(TAG, "Checking for cached data: " + referenceArea.getLastSynched() + ", " + lastSynced + " (" + lastSyncedString + ")");
			// If the server's lastSynced equals the stored one to the millisecond, nothing has
			// changed, and the method returns before touching the databases or the state.
			if ((referenceArea.getLastSynched() != null) && (referenceArea.getLastSynched().getTime() == lastSynced.getTime())) {
				Logger.d(TAG, "Got cached location results. Aborting...");
				return;
			}

			final LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);

			// The deletions list is optional, while the locations array and lastSynced are
			// required and throw JSONException if absent.
			final JSONArray deletedGeofenceIds = responseObject.optJSONArray("deletedLocationIds");
			if (deletedGeofenceIds != null) {
				Logger.d(TAG, "Deleting locations: " + deletedGeofenceIds);
				for (int i = 0; i < deletedGeofenceIds.length(); i++) {
					final String gid = deletedGeofenceIds.getString(i);
					db.deleteLocationById(gid);
				}
			}

			final JSONArray geofences = responseObject.getJSONArray("locations");

			for (int i = 0; i < geofences.length(); i++) {
				// Entries of an unknown type give null and are skipped. Geofences and iBeacons are
				// stored with a bounding box for later area queries and are collected as pending.
				// Custom locations go only to the cognitive store and are never pending.
				final LocationApi location = locationFromJson(context, geofences.getJSONObject(i));
				if (location != null) {
					if (location instanceof MceGeofence) {
						final MceGeofence geofence = (MceGeofence) location;
						db.addGeofence(geofence, LocationUtil.getLocationBounds(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius()));
						pending.add(geofence);
					} else if (location instanceof IBeacon) {
						final IBeacon ibeacon = (IBeacon) location;
						db.addIBeacon(ibeacon, LocationUtil.getLocationBounds(ibeacon.getLatitude(), ibeacon.getLongitude(), ibeacon.getRadius()));
						pending.add(ibeacon);
					} else if (location instanceof CustomLocation) {
						final CustomLocation customPlace = (CustomLocation) location;
						CognitiveLocationDatabaseHelper.getInstance(context).getCustomLocationAccess().add(customPlace);
					}
				}
			}

			// Update the last synched date
			referenceArea.setLastSynched(lastSynced);
			Logger.d(TAG, "Locations received " + responseObject + " - new last synched: " + lastSyncedString);
			// Finally if we got new geofences , lets register them
			synchronized (GeofencesManager.GEOFENCE_OPERATIONS_SYNC) {
				LocationsState state = LocationPreferences.getCurrentLocationsState(context);
				// The first search radius was set in the location retrieve service but if location updates haven't been started, the first
				// registerNearbyLocations call is done within this method.
				if (state.getLastSearchLocation() != null) {
					Logger.v(TAG, "Location updates are operational");
					// Location updates are operational and we need to look at the area again
					List<LocationApi> newLocations = new LinkedList<>();
					// The custom places are taken from the real device location passed in, not
					// from the saved search centre.
					for (CustomLocation customPlace : CognitiveLocationManager.reportDeviceLocation(context, realLocation)) {
						if (customPlace.getPlaceId() != null) {
							newLocations.add(customPlace);
						}
					}
					// The stored-location query is repeated only when this sync added geofences or
					// beacons. Otherwise the list holds only custom places.
					if (!pending.isEmpty()) {
						state.setUpdatedLocations(pending);
						LocationsSearchResult lastSearchResults = findLocations(state.getLastSearchLocation(), state.getLastSearchRadius(), db);
						if (lastSearchResults.getSearchResults().getCount() > 0) {
							do {
								newLocations.add(lastSearchResults.getSearchResults().getLocation());
							} while (lastSearchResults.getSearchResults().moveToNext());
						}
					}
					// The state is replaced only when something was found, so an empty result
					// keeps the previously tracked set.
					if (!newLocations.isEmpty()) {
						Logger.v(TAG, "[qamark] Relevant locations for " + state.getLastSearchLocation() + " are: " + newLocations);
						state.updateSearch(state.getLastSearchLocation(), state.getLastSearchRadius(), newLocations);
						LocationPreferences.setCurrentLocationsState(context, state);
					}
					GeofencesManager.getInstance(context).ensureGeofenceOperations();
				} else {
					Logger.v(TAG, "Updating current geofences with new location");
					// With no earlier search, the reference area's own real location is used to
					// register locations, and location updates are then started.
					registerNearbyLocations(context, referenceArea.getRealLocation());
					LocationRetrieveService.startLocationUpdates(context);
				}
			}
			// The reference area with its new lastSynched is saved only at the end. If any earlier
			// step throws, the old time remains and the next sync fetches again.
			LocationPreferences.setCurrentRefArea(context, referenceArea);
		} else {
			Logger.i(TAG, "Device not registered - not getting geofences");
			throw new Exception("Not Registered");
		}
	}

	/**
	 * Runs a single bounding-box query with no radius adjustment. The caller owns the returned
	 * cursor.
	 */
	public static LocationsSearchResult findLocations(Location location, int searchRadius, LocationsDatabaseHelper db) {
		final LocationCursor locationCursor = db.findLocations(LocationUtil.getLocationBounds((float) location.getLatitude(), (float) location.getLongitude(),
				searchRadius));
		return new LocationsSearchResult(locationCursor, searchRadius);
	}

	/**
	 * Builds the json request for a location sync (for network comm)
	 * 
	 * @param context
	 * @param location
	 *            The location around which to query
	 * @param radius
	 *            The radius around the location to query for
	 * @param lastSynched
	 *            The last synched date
	 * @throws JSONException
	 */
	public static JSONObject generateLocationJson(final Context context, final Location location, final int radius, final Date lastSynched)
			throws JSONException {
		final JSONObject json = new JSONObject();
		final double longitude = location.getLongitude();
		final double latitude = location.getLatitude();

		json.put("longitude", longitude);
		json.put("latitude", latitude);
		json.put("radius", radius);
		// The last-synced time is sent so the server can compare it with its own; the response's
		// lastSynced is checked against it in syncCurrentReferenceArea.
		json.put("lastSynced", Iso8601.toString(lastSynched));
		return json;
	}

	/**
	 * Turns a location JsonObject into a LocationApi object, or null for an unknown type
	 * 
	 * @param context
	 * @param json
	 * 
	 */
	public static LocationApi locationFromJson(Context context, JSONObject json) throws JSONException {
		final String locationId = json.getString("locationId");
		final String type = json.getString("type");
		// A missing or zero dwellTime both fall back to the configured default dwell time.
		int dwellTime = json.optInt("dwellTime", LocationPreferences.getDefaultDwellTime(context));
		if (dwellTime == 0) {
			dwellTime = LocationPreferences.getDefaultDwellTime(context);
		}
		if ("geofence".equals(type)) {
			final double longitude = json.getDouble("longitude");
			final double latitude = json.getDouble("latitude");
			final int radius = json.getInt("radius");
			// Coordinates are narrowed from double to float, matching the float bounds used for
			// database storage.
			return new MceGeofence(locationId, (float) latitude, (float) longitude, radius, dwellTime);
		} else if ("ibeacon".equals(type)) {
			final double longitude = json.getDouble("longitude");
			final double latitude = json.getDouble("latitude");
			final String uuid = json.getString("uuid");
			final int major = json.getInt("major");
			final int minor = json.getInt("minor");
			// An iBeacon entry has no radius field; it carries coordinates plus the uuid, major
			// and minor that identify the beacon.
			return new IBeacon(locationId, uuid, major, minor, (float) latitude, (float) longitude, dwellTime);
		} else if ("custom".equals(type)) {
			int radius = json.getInt("radius");
			JSONArray rules = json.getJSONArray("rules");
			List<CustomRule> ruleList = new LinkedList<>();
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				String sensor = rule.getString("name");
				String operation = rule.getString("operation");
				double threshold = rule.getDouble("threshold");
				double delta = rule.getDouble("delta");
				// Each rule reads name, operation, threshold and delta, all required. The location
				// id is passed to each rule to link it to this location.
				ruleList.add(new CustomRule(locationId, sensor, threshold, operation, delta));
			}
			// The fourth argument is left null for locations built from server data.
			return new CustomLocation(locationId, radius, dwellTime, null, ruleList);
		}
		// Any other type value gives null, which syncCurrentReferenceArea skips.
		return null;
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Vendor 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

}

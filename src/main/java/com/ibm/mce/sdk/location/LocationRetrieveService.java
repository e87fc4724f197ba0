/*
 * Runs one round of location retrieval and hands its result to the rest of the location code.
 * startLocationUpdates admits a round only when no round is active and the next activation time
 * has passed, then schedules a LocationRetrieveJob. The service, or a job service attached with
 * setMceJobService, drives the shared LocationUpdateReceiver, which registers one-shot listeners
 * on the providers in preference order. Fixes are ranked by preference index, and the chosen fix,
 * or null after a one-minute wait, goes through updateLocation. That method broadcasts the fix,
 * refreshes reference area and geofence state, schedules the next job and clears the static state
 * so the next round starts fresh.
 */
package com.ibm.mce.sdk.location;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.location.LocationPreferences.LocationsState;
import com.ibm.mce.sdk.location.LocationPreferences.ReferenceArea;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is the service that manages the location updates.
 * A request to start location retrieval is denied while a retrieval is active, or when the
 * next activation time has not been reached yet. The next activation time is set after each
 * location update to the current time plus the configured responsiveness value.
 * A flag marks if the service is waiting for location update while it is active.
 */
public class LocationRetrieveService extends Service {
	/**
	 * String constant used as the monitor for startLocationUpdates, so checking the gate and
	 * setting serviceActive happen as one step.
	 */
	public static final String LOCK_NAME_STATIC = "com.ibm.mce.sdk.location.LocationRetrieveService";

	public static final String TAG = "@Location.@RetrieveService";

	/**
	 * True from an approved start request until updateLocation ends the round or the service is
	 * destroyed; while true, every start request is denied.
	 */
	public static boolean serviceActive = false;

	/**
	 * Wall-clock milliseconds before which start requests are denied; -1 means no round has
	 * finished yet, so time alone never holds the first request back.
	 */
	public static long nextActivationTime = -1;

	/**
	 * Receiver shared by the service and job paths, created lazily by getLocationUpdateReceiver
	 * and reset to null at the end of each round, so each round builds a new one and rereads
	 * provider preferences.
	 */
	public static LocationUpdateReceiver locationUpdateReceiver = null;

	/**
	 * True when the calling process or this app holds the permission; used to decide which
	 * providers may be registered.
	 */
	public static boolean checkPermission(Context context, String permission) {
        int permissionCode  = context.checkCallingOrSelfPermission(permission);
        return PackageManager.PERMISSION_GRANTED == permissionCode;
	}

	/**
	 * Returns the shared receiver, creating it from the application context and the system
	 * location manager when none exists.
	 */
	public static LocationUpdateReceiver getLocationUpdateReceiver(Context context) {
		if (locationUpdateReceiver == null) {
			android.location.LocationManager locationManager = (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			locationUpdateReceiver = new LocationUpdateReceiver(locationManager, context.getApplicationContext());
		}
		return locationUpdateReceiver;
	}

	/**
	 * Location providers track keeper - since different providers can be enabled,
	 * but each may be located on a different location - there's a need to try to
	 * find the best location for the user. Therefore, each provider result is compared
	 * to the next one in the preferred order of providers. If it's found to be better than
	 * any subsequent one, it becomes the tracked result. If no better result is found,
	 * the last findings will eventually become the best result, for a given amount of time.
	 */
	public static class ProviderResultTracker {
		/**
		 * Best fix so far and its index in the provider preference array; a lower index means a
		 * more preferred provider.
		 */
		public Location lastProviderLocation;
		public int lastProviderIndex;

		public ProviderResultTracker(Location lastProviderLocation, int lastProviderIndex) {
			this.lastProviderLocation = lastProviderLocation;
			this.lastProviderIndex = lastProviderIndex;
		}
		
		public Location getLastProviderLocation() {
			return lastProviderLocation;
		}
		
		/**
		 * Replaces the kept result only with a non-null fix from a strictly more preferred
		 * provider: with index 1 kept, a fix at index 0 replaces it, while fixes at index 1 or 2
		 * are ignored. A tracker started at Integer.MAX_VALUE therefore accepts the first real fix
		 * from any listed provider.
		 */
		public void update(Location lastProviderLocation, int lastProviderIndex) {
			if (lastProviderLocation != null && lastProviderIndex < this.lastProviderIndex) {
				this.lastProviderLocation = lastProviderLocation;
				this.lastProviderIndex = lastProviderIndex;
			}
		}
	}
	
	/**
	 * This class is the LocationListener implementation that receives the updates and
	 * updates the location parameters upon finding a new one or stops the current updating 
	 * operation upon finding one that is valid in the preferred providers order, or when the timeout has expired.
	 */
	public static class LocationUpdateReceiver implements LocationListener {
		public android.location.LocationManager locationManager;

		public Context context;

		public LocationRetrieveService locationRetrieveService;

		/**
		 * Provider names in preferred order, read once at construction; their positions are the
		 * indexes used by enabledProviders and the tracker.
		 */
		public JSONArray providerPreferences;
		
		/**
		 * Per-index flag of whether each provider was enabled at registration; the array is also
		 * the monitor that serializes registration, updates and provider callbacks.
		 */
		public boolean[] enabledProviders;

		/**
		 * Null until the first callback of a round; once set, later fixes only feed it and no
		 * further flush is scheduled.
		 */
		public ProviderResultTracker providerResultTracker;
		
		/**
		 * Created on the constructing thread, so the delayed flushes run on that thread's looper.
		 */
		public Handler handler;
		
		/**
		 * Set only through setMceJobService; while null, stopJob does nothing.
		 */
		public MceJobService mceJobService;

		public JobParameters jobParameters;
		
		public String jobId;
		
		public LocationRetrieveJob job;
		
		public LocationUpdateReceiver(android.location.LocationManager locationManager, Context context) {
			this.locationManager = locationManager;
			this.context = context;
			this.providerPreferences = LocationPreferences.getProviderPreferences(context);
			// Sized to the preference count so its indexes line up with providerPreferences.
			this.enabledProviders = new boolean[providerPreferences.length()];
			this.providerResultTracker = null;
			this.handler = new Handler();
		}
		
		/**
		 * Ends a waiting round with the kept fix, which is still null if the tracker came from a
		 * null callback and no real fix arrived since, or with null when no tracker exists.
		 */
		private void flushProviderLocationTracker() {
			if (this.providerResultTracker != null) {
				Location location = providerResultTracker.getLastProviderLocation();
				Logger.v(TAG, "Flushing provider location tracker with " + location);
				updateLocation(location);
			} else {
				Logger.v(TAG, "Flushing provider location tracker not found");
				updateLocation(null);
			}
		}
		/**
		 * Linear search for the provider's position in the preferences; -1 when it is not listed,
		 * so its fixes are ignored by onLocationChanged and its disable events by
		 * onProviderDisabled.
		 */
		private int getProviderPrefIndex(String provider) {
			for (int i = 0; i < providerPreferences.length(); i++) {
				try {
					if (providerPreferences.getString(i).equals(provider)) {
						return i;
					}
				} catch (JSONException e) {
				}
			}
			return -1;
		}

		/**
		 * Starts a fresh reference area at the given fix: stores a new locations state, then
		 * stores an area with a fuzzed center, the configured radius and a last-sync time at the
		 * epoch.
		 */
		private ReferenceArea newReferenceArea(Context context, Location location) {
			LocationsState state = new LocationPreferences.LocationsState(context);
			LocationPreferences.setCurrentLocationsState(context, state);
			int radius = LocationPreferences.getRefAreaRadius(context);
			// The stored center is offset from the real location by up to 5% of the radius
			int actualRadius = (int) (radius * 0.05);
			// For example, a radius of 1000 gives actualRadius 50, which is the fuzz distance
			// passed here.
			Location center = LocationUtil.fuzzLocation(location, actualRadius);
			ReferenceArea refArea = new ReferenceArea(center, location, radius, new Date(0));
			LocationPreferences.setCurrentRefArea(context, refArea);
			return refArea;
		}

		/**
		 * Asks each enabled provider for one update when permitted and records each provider's
		 * enabled state. GPS needs fine location, network needs fine or coarse, and any other
		 * listed provider is registered without a permission check. Returns whether any listener
		 * was registered and reports that result to LocationAvailabilityTracker, with reason
		 * not_enabled when none was.
		 */
		private synchronized boolean registerForLocationUpdates() {
			synchronized (enabledProviders) {
				Logger.v(TAG, this + " registerForLocationUpdates ");
	
				String reason = null;
				boolean isAnyListenerRegistered = false;
	        	boolean hasCoarse = checkPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
	        	boolean hasFine = checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
	
	        	for (int i = 0 ; i < providerPreferences.length() ; i++) {
					try {
						String provider = providerPreferences.getString(i);
						boolean isProviderEnabled = locationManager.isProviderEnabled(provider);
	
						enabledProviders[i] = locationManager.isProviderEnabled(provider);
	
						if (isProviderEnabled) {
							Logger.v(TAG, this + " registerForLocationUpdate " + provider +  " is enabled - registering to " + provider);
							if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
								if (hasFine) {
									locationManager.requestSingleUpdate(provider, this, null);
									isAnyListenerRegistered = true;
								} else {
									Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not registered - no permission");									
								}
		        	        } else if (provider.equals(android.location.LocationManager.NETWORK_PROVIDER)) {
		        	        	if (hasFine || hasCoarse) {
		        	        		locationManager.requestSingleUpdate(provider, this, null);
		        	        		isAnyListenerRegistered = true;
		        	        	} else {
									Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not registered - no permission");									
								}
		        			} else {
		        	        	locationManager.requestSingleUpdate(provider, this, null);
		        	        	isAnyListenerRegistered = true;
		        			} 
						} else {
							Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not enabled");
						}
					} catch (JSONException e) {
						// cannot occur
					}
				}
	
				if (!isAnyListenerRegistered) {
					reason = "not_enabled";
				}
				LocationAvailabilityTracker.INSTANCE.updateAvailability(context, isAnyListenerRegistered, reason);
				return isAnyListenerRegistered;
			}
		}
		
		/**
		 * Reports the attached job as finished; updateLocation calls this just before scheduling
		 * the next job.
		 */
		@TargetApi(21)
		private void stopJob() {
			if (mceJobService != null) {
				mceJobService.reportJobFinished(jobParameters, null, job, jobId, true, -1L, true);
			}
		}
		
		/**
		 * Ends the current round under the enabledProviders lock: stops all listener updates, sets
		 * the next activation time, broadcasts the fix as feedback, updates reference area and
		 * geofence state, schedules the next job, then clears serviceActive and the shared
		 * receiver and stops the service. A null fix still moves the activation time and is
		 * broadcast, but skips the area and geofence steps.
		 */
		private void updateLocation(Location location) {
			synchronized (enabledProviders) {
				// Removing updates first drops the still-pending one-shot requests of other
				// providers, so they do not deliver into a finished round.
				locationManager.removeUpdates(this);

				Logger.v(TAG, "Updating location " + location);
				long retryInterval = LocationPreferences.getLocationResponsiveness(context);
	
				long now = System.currentTimeMillis();
				// Example: responsiveness 300000 at time T gives T+300000, and
				// startLocationUpdates denies requests until then.
				LocationRetrieveService.nextActivationTime = now + retryInterval;						

				Logger.d(TAG, "Next activation time was set to " + Iso8601.toPrintableString(new Date(LocationRetrieveService.nextActivationTime)) + " at " + Iso8601.toPrintableString(new Date(now)));
				Bundle extras = new Bundle();
				try {
					String json = LocationUtil.locationToJSON(location).toString();
					extras.putString("com.ibm.mce.sdk.LOCATION", json);

					DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.LOCATION_UPDATE, extras, null);
				} catch (JSONException e) {
					// cannot occur
				}

				if (location != null) {
					GeofenceStateManager.getInstance(context).normalize(location);

					ReferenceArea refArea = LocationPreferences.getCurrentRefArea(context);

					// A new area is needed when none is stored, it has no location, or the fix
					// lies farther away than its radius: with radius 1000 a fix 1200 away triggers
					// one, a fix 800 away does not.
					if (refArea == null || refArea.getLocation() == null || refArea.getLocation().distanceTo(location) > refArea.getRadius()) {
						Logger.v(TAG, "Reference area requires an update");
						final ReferenceArea newRefArea = newReferenceArea(context, location);
						// Syncing runs on a new thread, outside the lock; exceptions are logged
						// and not rethrown.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Logger.v(TAG, "Creating new reference area: " + newRefArea.getLocation() + ",  " + newRefArea.getRadius() + ", " + Iso8601.toString(newRefArea.getLastSynched()));
			
									// This is a completely new location and current DB cannot be relevant anymore
									LocationsDatabaseHelper.geGeofencesDatabaseHelper(context).clear();
			    
									LocationManager.syncCurrentReferenceArea(context, newRefArea, location);
								} catch (Exception e) {
									Logger.e(TAG, "Failed to sync reference area", e);
								}
							}
						}).start();
					} else {
						// Within the current area, a re-sync runs only once more than the sync
						// interval has passed since the last sync.
						if ((System.currentTimeMillis() - refArea.getLastSynched().getTime()) > LocationPreferences.getSyncInterval(context)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Logger.v(TAG, "Synchronizing current reference area: " + refArea.getLocation() + ",  " + refArea.getRadius() + ", " + Iso8601.toString(refArea.getLastSynched()));
		    
										LocationManager.syncCurrentReferenceArea(context, refArea, location);
									} catch (Exception e) {
										Logger.e(TAG, "Failed to synchronize ref area", e);
									}
								}
							}).start();
						}
						// Only reached when the area is kept: geofences are searched again when no
						// search is stored or the fix has left the last search radius.
						LocationsState state = LocationPreferences.getCurrentLocationsState(context);
						if (state == null || state.getLastSearchLocation() == null ||
								Math.abs(location.distanceTo(state.getLastSearchLocation())) > state.getLastSearchRadius()) {
							Logger.v(TAG, "Searching for geofences...");
							LocationManager.registerNearbyLocations(context, location);
						}
					}
				}

				// The next round is scheduled only while locations stay enabled; otherwise rounds
				// resume only on a later start request.
				if (LocationPreferences.isEnableLocations(context)) {
					long unitedTime = SystemClock.elapsedRealtime();
					unitedTime = System.currentTimeMillis();
	
					Logger.d(TAG, "Next location update is scheduled at " + Iso8601.toPrintableString(new Date(unitedTime)) + " to run after " + retryInterval);
	
					stopJob();
					MceJobManager.scheduleOneTimeJobForLater(context, new LocationRetrieveJob(), null, retryInterval);
				} else {
					Logger.d(TAG, "Locations are disabled. Not scheduling next scan");
				}
	
				// Clearing these lets the next start request pass the active check and makes
				// getLocationUpdateReceiver build a new receiver.
				LocationRetrieveService.serviceActive = false;
				
				LocationRetrieveService.locationUpdateReceiver = null;
				
				// Null unless onStartCommand attached the service.
				if (locationRetrieveService != null) {
					locationRetrieveService.stopSelf();
				}
			}
		}
		
		/**
		 * Starts a round; when no provider could be registered, the round ends at once with a null
		 * fix, which still schedules the next attempt.
		 */
		public synchronized void startLocationTracking() {
			if (!registerForLocationUpdates()) {
				updateLocation(null);
			}
		}

		public void setLocationRetrieveService(LocationRetrieveService locationRetrieveService) {
			this.locationRetrieveService = locationRetrieveService;
		}

		/**
		 * Attaches the job whose completion stopJob reports.
		 */
		public void setMceJobService(MceJobService mceJobService, JobParameters jobParameters, String jobId, LocationRetrieveJob job) {
			this.mceJobService = mceJobService;
			this.jobParameters = jobParameters;
			this.jobId = jobId;
			this.job = job;
		}

		/**
		 * Clears the flag for a listed provider that was enabled; once every listed provider is
		 * disabled, the round is handled as a null fix, so it ends with a flush one minute later.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			synchronized (enabledProviders) {
				int providerPrefIndex = getProviderPrefIndex(provider);
				if (providerPrefIndex >= 0 && enabledProviders[providerPrefIndex]) {
					Logger.v(TAG, this + " registerForLocationUpdates " + provider + " is disabled");
					enabledProviders[providerPrefIndex] = false;
					boolean atLeastOneEnabled = false;
					for (boolean b : enabledProviders) {
						if (b) {
							atLeastOneEnabled = true;
							break;
						}
					}
					
					if (!atLeastOneEnabled) {
						onLocationChanged((Location) null);
					}
				}
			}
		}
	
		/**
		 * A provider enabled mid-round is not registered; the next round's registration picks it
		 * up.
		 */
		@Override
		public void onProviderEnabled(String provider) {}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	
		/**
		 * A null fix starts a tracker at Integer.MAX_VALUE and flushes after one minute, so any
		 * real fix arriving meanwhile is sent instead. The first real fix from a listed provider
		 * is sent at once if no more preferred provider was enabled at registration; otherwise it
		 * is kept and flushed after one minute, and a fix from a more preferred provider in that
		 * time replaces it.
		 */
		@Override
		public synchronized void onLocationChanged(Location location) {
			synchronized (enabledProviders) {
				Logger.v(TAG, this + " on location changed: " + (location != null ? location : "null)"));

				if (location == null) {
					Logger.v(TAG, "Null location found");
					this.providerResultTracker = new ProviderResultTracker(null, Integer.MAX_VALUE);
					Logger.v(TAG, "Waiting 1 minutes to send location " + location);
					this.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flushProviderLocationTracker();
						}
					}, 1 * 60 * 1000);

				} else {
					int providerPrefIndex = getProviderPrefIndex(location.getProvider());
					Logger.v(TAG, "Pref index for " + location + " is " + providerPrefIndex);
					if (providerPrefIndex != -1) {
						if (this.providerResultTracker != null) {
							providerResultTracker.update(location, providerPrefIndex);
						} else {
							boolean isBestResult = true;
							// Example: preferences gps, network and a network fix at index 1; if
							// enabledProviders[0] is true the fix waits, if false it is sent at
							// once. A fix at index 0 is always best.
							if (providerPrefIndex > 0) {
								for (int i = providerPrefIndex - 1 ; i >= 0 ; i--) {
									if (this.enabledProviders[i]) {
										isBestResult = false;
										break;
									}
								}
							}
							
							Logger.v(TAG, location + " is " + (isBestResult ? "" : "not ") + "best result");
							
							this.providerResultTracker = new ProviderResultTracker(location, providerPrefIndex);
							
							if (isBestResult) {
								updateLocation(location);
							} else {
								Logger.v(TAG, "Waiting 1 minutes to send location " + location);
								this.handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										flushProviderLocationTracker();
									}
								}, 1 * 60 * 1000);
							}
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Started, never bound; no binder is offered.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Clears the active flag even when the service is destroyed before a round finished.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.v(TAG, "Location update service destroyed");
		serviceActive = false;
	}

	/**
	 * Does nothing while locations are disabled; otherwise, under the static lock, denies the
	 * request while a round is active or the next activation time is still ahead, and else marks
	 * the service active and schedules a one-time LocationRetrieveJob.
	 */
	public static void startLocationUpdates(Context context) {
		if (!LocationPreferences.isEnableLocations(context)) {
			Logger.d(TAG, "Locations are disabled");
			return;
		}
		
		synchronized(LOCK_NAME_STATIC) {

			Logger.v(TAG, "Location updates service start request");
			long now = System.currentTimeMillis();
			
			// While nextActivationTime is -1, only serviceActive can deny the request.
			if (((LocationRetrieveService.nextActivationTime >= 0) && (now < LocationRetrieveService.nextActivationTime)) || serviceActive) {
				Logger.v(TAG, "Location service start request denied: " + serviceActive + " " + Iso8601.toPrintableString(new Date(now)) + " " + Iso8601.toPrintableString(new Date(LocationRetrieveService.nextActivationTime)));
			} else {
				Logger.v(TAG, "Location service start request approved: " + serviceActive + " " + Iso8601.toPrintableString(new Date(now))  + " " + Iso8601.toPrintableString(new Date(LocationRetrieveService.nextActivationTime)));
				// Set before scheduling, so a second request arriving before the round starts is
				// denied.
				serviceActive = true;
		        MceJobManager.scheduleOneTimeJob(context, new LocationRetrieveJob(), null);
			}
		}
	}

	/**
	 * Attaches this service so updateLocation can stop it, then starts tracking; START_STICKY asks
	 * the system to recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LocationUpdateReceiver receiver = getLocationUpdateReceiver(getApplicationContext());
		
		receiver.setLocationRetrieveService(this);
		
		Logger.v(TAG, "Location retrieval service started - starting location updates");
		receiver.startLocationTracking();
		
		return START_STICKY;
	}
}

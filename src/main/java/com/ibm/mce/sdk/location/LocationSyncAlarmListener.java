/*
 * Drives the periodic location sync: runLocationSync returns early unless locations are enabled
 * and a channel ID exists, starts the bluetooth scanner only when beacons are tracked and the
 * scanner is enabled, then asks LocationRetrieveService for a location round, whose own gate may
 * still deny it. The alarm form repeats at the sync interval, but its first trigger runs one sync,
 * moves the work to a repeating LocationSyncTask and cancels this alarm.
 */
package com.ibm.mce.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.location.LocationPreferences.LocationsState;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * Alarm listener for the periodic location sync. When triggered,
 * {@link #runLocationSync(Context)} starts the bluetooth scanner if beacons are tracked
 * and requests a location update.
 * @see LocationPreferences
 *  
 *
 */
public class LocationSyncAlarmListener
	extends WakefulAlarmListener {

	public static final String TAG = "@Location.@ServerSync.@AlarmListener";

	public LocationSyncAlarmListener() {
		super(LocationSyncAlarmListener.class.getName());
	}

	public static void runLocationSync(Context context) {		
		Logger.v(TAG, "Location responsiveness service called [" + LocationPreferences.isEnableLocations(context) + "]");

		if (!LocationPreferences.isEnableLocations(context)) {
			return;
		}

		Logger.v(TAG, "Location responsiveness service called");

		if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
			// Do not launch location responsiveness without a channel ID
			return;
		}
		
		if (LocationPreferences.isEnableLocations(context)) {
			Logger.v(TAG, "Locations are enabled. Initializing locations support");
			LocationsState state = LocationPreferences.getCurrentLocationsState(context);
			Logger.d(TAG, "@Location tracked beacons on start are: " + state.getTrackedBeaconsIds());
			
			if (!state.getTrackedBeaconsIds().isEmpty() && IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
				Logger.v(TAG, "iBeacons found. Initializing bluetooth scanner");
				MceBluetoothScanner.startBluetoothScanner(context);
			} else {
				Logger.v(TAG, "iBeacons not found.");            
			}
			
			LocationRetrieveService.startLocationUpdates(context);
		} else {
			Logger.v(TAG, "Locations are disabled.");
		}
	}
	
	@Override
	public long getMaxAge(Context context) {
		return LocationPreferences.getSyncInterval(context);
	}

	/**
	 * Nothing is scheduled while locations are disabled; the first alarm is due at once, since its
	 * start time is the current elapsed realtime, then roughly every sync interval, waking the
	 * device.
	 */
	@Override
	public void scheduleAlarms(Context context, AlarmManager manager, PendingIntent operation, boolean wakeup) {
		if (!LocationPreferences.isEnableLocations(context)) {
			return;
		}

		long syncInterval = LocationPreferences.getSyncInterval(context);
		long syncTime = SystemClock.elapsedRealtime();
		manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, syncTime, syncInterval, operation);
		Logger.d(TAG, "Location sync service was scheduled with interval " + syncInterval);

	}

	/**
	 * After one sync, scheduling moves to a repeating LocationSyncTask and this listener's alarm
	 * is cancelled.
	 */
	@Override
	public void onWakefulTrigger(Context context, Map<String, String> extraData) {
		runLocationSync(context);
		Logger.d(TAG, "Location sync service called on OS level " + Build.VERSION.SDK_INT + ". Reverting to job");
		MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, false);
		AlarmScheduler scheduler = new AlarmScheduler(context);
		scheduler.cancel(context, this);
	}

	/**
	 * Names LocationSyncJob as the job form of this listener.
	 */
	@Override
	public Class getJobClass(Context context) {
		return LocationSyncJob.class;
	}
}

/*
 * Broadcast receiver that, on any intent it receives, requests a location round while locations
 * are enabled, leaving the active and interval checks to startLocationUpdates.
 */
package com.ibm.mce.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.util.Logger;

/**
 * Receiver that requests a location update when locations are enabled.
 *  
 *
 */
public class LocationUpdateCaller extends BroadcastReceiver {
	public static final String TAG = "@Location.@RetrieveService";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (LocationPreferences.isEnableLocations(context)) {
			Logger.d(TAG, "Location update caller is woken");
			LocationRetrieveService.startLocationUpdates(context);
		} else {
			Logger.d(TAG, "Locations were disabled. Ignoring update call");
		}
	}
}

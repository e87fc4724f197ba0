/*
 * Handles alarm and system broadcasts. The base receiver's handling runs first, and then, once the
 * app has a channel id from registration, it handles time zone, locale, package-replaced and boot
 * events. A time zone change queues a registration update, a locale change queues the refreshed
 * locale attribute, and a boot clears the stored location area and state and deactivates all
 * geofences. Anything thrown after the null check is logged and does not leave the receiver.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.location.GeofenceStateManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeviceAttributes;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * AlarmReceiver
 * 
 * BroadcastReceiver to get all broadcast events (i.e. alarms) we're interested in.
 * 
 */
public class AlarmReceiver extends BaseAlarmReceiver {

	public static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.d(TAG, "onReceive");
		if (intent == null) {
			return;
		}

		try {
			// The base handling runs for every non-null intent, before the registration check and
			// regardless of its result.
			super.onReceive(context, intent);

			String action = intent.getAction();

			// Only handled once this app is registered
			if (action != null && MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() != null) {
				// Update timezone
				if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
					Logger.i(TAG, "Time zone changed...");
					// Update timezone
					RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.TIMEZONE_UPDATE);
				} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) { // Update locale
					Logger.i(TAG, "Locale changed...");
					List<Attribute> attributes = new ArrayList<Attribute>(1);
					Attribute localeAttribute = DeviceAttributes.updateLocaleAttribute(context);
					attributes.add(localeAttribute);
					try {
						// A failure to queue the locale attribute is logged in this branch only.
						AttributesQueueConsumer.addToQueue(context, attributes, true, true, null);
					} catch (JSONException e) {
						Logger.e(TAG, "Failed to update locale", e);
					}
				} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) { // package updated
					// only when the replaced package is the app using the sdk, check the data string
					if (intent.getDataString() != null && intent.getDataString().contains(context.getPackageName())) {
						// The data string is checked so that updates of other packages are
						// ignored; a match is only logged.
						Logger.i(TAG, "Package replaced...");
					}
				} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) { // Device booted
					Logger.i(TAG, "Boot completed...");
					// Reset location state
					LocationPreferences.setCurrentRefArea(context, null);
					LocationPreferences.setCurrentLocationsState(context, null);
					GeofenceStateManager.getInstance(context).deactivateAll();
				}
			}
		} catch (Throwable ex) {
			Logger.e(TAG, "Unexpected error", ex);
		}
	}
}

/*
 * Stops the background work scheduled by four SDK components by cancelling each one's alarm
 * through a single AlarmScheduler built from the caller's context, then removing the scheduler's
 * listener list.
 */
package com.ibm.mce.sdk.alarm;

import android.content.Context;

import com.ibm.mce.sdk.events.EventsAlarmListener;
import com.ibm.mce.sdk.location.LocationSyncAlarmListener;
import com.ibm.mce.sdk.registration.PhoneHomeIntentService;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.wi.AlarmScheduler;

/**
 * Helper class that disables the SDK alarms
 * 
 */
public class AlarmHelper {

	public static final String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of Northwind Labs\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	

	/**
	 * Disables all the SDK alarms
	 * 
	 * @param context The context used to reach the alarm scheduler
	 */
	public static void disableSdkAlarms(Context context) {
		AlarmScheduler alarmScheduler = new AlarmScheduler(context);
		// Each component is created fresh here only to name which alarm to cancel, and no
		// reference to it is kept.
		alarmScheduler.cancel(context, new EventsAlarmListener());
		alarmScheduler.cancel(context, new PhoneHomeIntentService());
		alarmScheduler.cancel(context, new RegistrationIntentService());
		alarmScheduler.cancel(context, new LocationSyncAlarmListener());
		// Called last, after every cancel has gone through this same scheduler instance.
		alarmScheduler.removeListenerList();
	}

}

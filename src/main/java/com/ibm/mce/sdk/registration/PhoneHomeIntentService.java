/*
 * Runs the periodic phone home through an alarm. scheduleAlarms registers an inexact repeating
 * wakeup alarm at the configured interval in hours. When the alarm fires, onWakefulTrigger phones
 * home once, hands the schedule over to the repeating PhoneHomeTask through MceSdkTaskScheduler,
 * and cancels its own alarm. getMaxAge and getJobClass give the base WakefulAlarmListener an age
 * derived from the same interval and PhoneHomeJob as the job class.
 */
package com.ibm.mce.sdk.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Date;
import java.util.Map;

/**
 * Schedules & listens for the PhoneHome alarms
 */
public class PhoneHomeIntentService extends WakefulAlarmListener {
    public static final String TAG = "PhoneHomeIntentService";

    public PhoneHomeIntentService() {
        super(PhoneHomeIntentService.class.getName());
    }


    @Override
    public long getMaxAge(Context context) {
        long pingFrequency = SdkPreferences.getPhoneHomeInterval(context);
        // Three phone home intervals (hours) in milliseconds. A zero or negative interval gives 0.
        long maxAge = pingFrequency * 3;
        // For example, a 24-hour interval gives 72 * 3,600,000 = 259,200,000 ms.
        maxAge *= 60 * 60 * 1000;
        return maxAge > 0 ? maxAge : 0;
    }

    @Override
    public Class getJobClass(Context context) {
        return PhoneHomeJob.class;
    }


    @Override
    public void onWakefulTrigger(final Context context, Map<String, String> extraParams) {
        Logger.d(TAG, "Phone Home wakeful trigger was called");
        // Phones home once with the application context before the repeating task takes over.
        PhoneHomeManager.phoneHome(getApplicationContext());
        int osVersion = android.os.Build.VERSION.SDK_INT;

        Logger.d(TAG, "Phone home service called on OS level " + Build.VERSION.SDK_INT + ". Reverting to job");
        // The repeating task is started before the alarm is cancelled, so the phone home schedule
        // never lapses. From here on, the task scheduler drives it instead of this alarm.
        MceSdkTaskScheduler.startRepeatingTask(context, PhoneHomeTask.getInstance(), null, false);
        // Cancel this alarm
        AlarmScheduler alarm = new AlarmScheduler(context);
        alarm.cancel(context, this);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent alarmIntent, boolean rescheduled) {
        // Hours converted to milliseconds, for example 12 hours gives 43,200,000 ms.
        long phoneHomeInterval = SdkPreferences.getPhoneHomeInterval(context) * 60 * 60 * 1000;
        // Wall-clock time printed in the log below: now when rescheduled, otherwise now plus one
        // interval.
        long triggerTime = System.currentTimeMillis() + (rescheduled ? 0 : phoneHomeInterval);

        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first trigger
        // is due at once and then repeats each interval. Because the alarm is inexact, the system
        // may shift it to batch it with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                phoneHomeInterval, alarmIntent);

        Logger.d(TAG, "Phone Home service was scheduled with interval " + phoneHomeInterval + " first call will begin at " + Iso8601.toPrintableString(new Date(triggerTime)));
    }


}

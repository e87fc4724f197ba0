/*
 * Alarm trigger for sending the stored events. scheduleAlarms sets an inexact repeating alarm that
 * wakes the device and fires after one events interval and then once every interval. Each firing
 * calls EventsManager.sendEvents. getJobClass names EventsJob, which does the same work as a job.
 */
package com.ibm.mce.sdk.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * The alarm form of EventsJob.
 */
public class EventsAlarmListener extends WakefulAlarmListener {
    public EventsAlarmListener() {
        super(EventsAlarmListener.class.getName());
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extras) {
        EventsManager.sendEvents(context);
    }

    @Override
    public long getMaxAge(Context context) {
        // The max age is the same events interval that spaces the alarms.
        return SdkPreferences.getEventsInterval(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean flag) {
        long interval = SdkPreferences.getEventsInterval(context);
        // The interval is in milliseconds. For example, 600000 gives a first alarm ten minutes
        // after now and then one about every ten minutes, counted on the elapsed clock, which
        // keeps running through sleep.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    @Override
    public Class getJobClass(Context context) {
        return EventsJob.class;
    }
}

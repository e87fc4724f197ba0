/*
 * Adapts an alarm listener to a wakeful intent service: each work item calls onWakefulTrigger with
 * the application context and the extras map, and subclasses supply scheduleAlarms.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * An alarm listener that runs as a WakefulIntentService.
 */
public abstract class WakefulAlarmListener extends WakefulIntentService implements AlarmListener {

    public WakefulAlarmListener(String name) {
        super(name);
    }

    public abstract void onWakefulTrigger(Context context, Map<String, String> extras);

    @Override
    public void doWakefulWork(Intent intent, Map<String, String> extras) {
        onWakefulTrigger(getApplicationContext(), extras);
    }

    @Override
    public long getMaxAge(Context context) {
        return 0;
    }

    @Override
    public Class getJobClass(Context context) {
        // Null names no job class, so the work runs through the alarm path.
        return null;
    }
}

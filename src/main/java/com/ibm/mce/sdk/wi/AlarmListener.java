package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Work started by an alarm (AlarmReceiver), or by a job where getJobClass names one.
 */
public interface AlarmListener {
    long getMaxAge(Context context);

    void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean flag);

    /**
     * Null means there is no job form, so only the alarm runs the work.
     */
    Class getJobClass(Context context);
}

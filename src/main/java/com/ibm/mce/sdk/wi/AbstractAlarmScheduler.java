package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * AlarmScheduler - manage alarms, where every alarm has a listener that got invoked when the alarm is launched.
 * 
 */
public abstract class AbstractAlarmScheduler {

	public static final String LISTENER_NAME = "listenerName";
	public static final String ALARM_EXTRA = "alarmExtra";
	public static final String NAME = "com.ibm.mce.WakefulIntentService";
	public static final String TAG = "AbstractAlarmScheduler";

	public static final String LAST_ALARM = "lastAlarm";

	public final Context context;
	public final String tag;

	public AbstractAlarmScheduler(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	/**
	 * The request code is the hash of the listener class name and FLAG_UPDATE_CURRENT is set, so
	 * each listener class owns one PendingIntent slot. Rescheduling replaces its extras, and
	 * cancel can match it with a bare Intent because extras take no part in intent matching.
	 */
	private PendingIntent getPendIntent(AlarmListener listener, Intent intent) {

		intent.setClass(this.context, AlarmReceiver.class);
		intent.putExtra(LISTENER_NAME, listener.getClass().getName());
		intent.setPackage(this.context.getPackageName());
		return PendingIntent.getBroadcast(context, listener.getClass().getName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Cancels the alarm and also removes the persisted listener entry.
	 */
	public void cancel(Context context, AlarmListener listener) {
		AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmmanager.cancel(getPendIntent(listener, new Intent()));
		removeListener(listener.getClass().getName());
	}

	public void ensureAlive(boolean exact) {
		// Restarts the jobs that passed their time without finishing, and sets again the alarms
		// of the persisted listeners whose last alarm is older than their max age.
		MceJobManager.validateJobs(context);
		Map<String, Map<String, String>> listeners = getListners();
		if (listeners != null) {
			for (Map.Entry<String, Map<String, String>> entry : listeners.entrySet()) {
				try {
					schedule(BaseAlarmReceiver.getListener(entry.getKey()), false, entry.getValue(), exact);
				} catch (Exception e) {
					Logger.e(tag, "Failed to ensure alarm " + entry.getKey(), e);
				}
			}
		}
	}

	/**
	 * Schedules the alarms of a listener, unless its last alarm is still within the listener's max age
	 * 
	 * @param listener
	 * @param force schedule regardless of the last alarm time
	 * @param exact
	 */
	public void schedule(AlarmListener listener, boolean force, boolean exact) {
		schedule(listener, force, null, exact);
	}

	/**
	 * Schedules the alarms of a listener, unless its last alarm is still within the listener's max age
	 * 
	 * @param listener
	 * @param force schedule regardless of the last alarm time
	 * @param alarmExtra
	 * @param exact
	 */
	public void schedule(AlarmListener listener, boolean force, Map<String, String> alarmExtra, boolean exact) {
		// Check to see we need to schedule or call the alarm
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The last scheduling time is kept per listener class name, and 0 means it was never
		// scheduled. If the clock is now earlier than lastTime, only a forced call reschedules.
		// Example: with a max age of 3600000 ms and a last alarm at 10:00, it reschedules only
		// after 11:00.
		long lastTime = preferences.getLong(listener.getClass().getName() + "_" + LAST_ALARM, 0L);

		Logger.d(tag, "---- Schedule alarm,  listener: " + listener + " , last alarm was at: " + new Date(lastTime) + " , is it force:" + force
				+ " , Max age is: " + listener.getMaxAge(this.context) + " ----");

		//Check if there is no alarm listener
		if (lastTime == 0L
				// Scheduling is forced
				|| force
				// Check if the last alarm is too old with current system clock
				|| (System.currentTimeMillis() > lastTime && System.currentTimeMillis() - lastTime > listener.getMaxAge(this.context))) {

			// The listener is recorded before the alarm is set.
			persistListener(listener.getClass().getName(), alarmExtra);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			if (alarmExtra != null) {
				intent.putExtra(ALARM_EXTRA, (new JSONObject(alarmExtra)).toString());
			}
			PendingIntent pendIntent = getPendIntent(listener, intent);
			Logger.d(tag, "---- Scheduling alarm " + listener);

			listener.scheduleAlarms(this.context, alarmManager, pendIntent, exact);

			long now = System.currentTimeMillis();
			// The timestamp is written only after scheduleAlarms returns, and commit writes it
			// synchronously.
			preferences.edit().putLong(listener.getClass().getName() + "_" + LAST_ALARM, now).commit();
			Logger.d(TAG, "Setting last alarm for " + listener + " to " + new Date(now));
		}
	}

	public abstract void persistListener(String listenerName, Map<String, String> alarmExtra);

	public abstract void removeListener(String listenerName);

	public abstract Map<String, Map<String, String>> getListners();
}

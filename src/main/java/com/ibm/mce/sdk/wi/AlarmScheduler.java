/*
 * Stores the set of scheduled alarm listeners in a private app file as a single JSON object. Its
 * keys are listener class names, and each value is that listener's extras as a JSON string, or an
 * empty string when there are none. The base scheduler calls persistListener and removeListener as
 * alarms are set or cancelled, and calls getListners when re-arming them. Each of these reads the
 * whole file, changes the parsed object and writes it back while holding a static lock shared by
 * all instances, so concurrent updates within one process do not lose entries.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlarmScheduler - manage alarms, where every alarm has a listener that got invoked when the alarm is launched.
 * 
 */
public class AlarmScheduler extends AbstractAlarmScheduler {

	public static final String TAG = "AlarmScheduler";

	public static String RUNNING_ALARM_LIST_FILE_NAME = "runningAlarmList";
	/**
	 * Static, so every AlarmScheduler in the process runs its read-modify-write cycles on the same
	 * monitor.
	 */
	public static final Object lock = new Object();

	public final Context context;

	public AlarmScheduler(Context context) {
		super(context, TAG);
		this.context = context;
	}

	/**
	 * Clears the persisted alarm listener list.
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// After deletion the next read finds no file and starts from an empty list.
		try {
			context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
		} catch (Exception e) {
			Logger.e(TAG, "---- Error clearing listener list ----", e);
		}
	}

	/**
	 * Returns an empty object when the file does not exist yet and null when it cannot be read or
	 * parsed; callers treat null as a reason to leave the file unchanged.
	 */
	private JSONObject readListenerList() {
		JSONObject listenerList = null;
		try {
			FileInputStream fin = context.openFileInput(RUNNING_ALARM_LIST_FILE_NAME);

			int c;
			StringBuffer stringBuf = new StringBuffer();
			while ((c = fin.read()) != -1) {
				stringBuf.append((char) c);
			}
			listenerList = new JSONObject(stringBuf.toString());
			fin.close();
		} catch (FileNotFoundException e) {
			// no listener list created yet, just create a new one
			listenerList = new JSONObject();
			Logger.w(TAG, "---- Listeners list file does not exist yet. ----" + e);
		} catch (Exception e) {
			Logger.e(TAG, "---- Error while reading listeners list. ----");
		}
		Logger.d(TAG, "Listeners list: " + listenerList);
		return listenerList;
	}

	private void writeListenerList(JSONObject listenerList) {
		try {
			FileOutputStream fos = context.openFileOutput(RUNNING_ALARM_LIST_FILE_NAME, Context.MODE_PRIVATE);
			// The whole file is replaced with the serialized object, because opening it for output
			// in private mode truncates it.
			fos.write(listenerList.toString().getBytes());
			fos.flush();
			fos.close();
			Logger.d(TAG, "Wrote listeners list: " + listenerList);
		} catch (Exception e) {
			Logger.e(TAG, "---- Error writing listener list ----", e);
		}
	}

	/**
	 * Example: {"a.B":"{\"k\":\"v\"}","c.D":""} gives a.B mapped to {k=v} and c.D mapped to null.
	 * An unreadable file yields null, and a bad extras string leaves that listener in the map with
	 * null extras instead of dropping it.
	 */
	@Override
	public Map<String, Map<String, String>> getListners() {

		synchronized (lock) {
			JSONObject jsonListeners = readListenerList();
			Map<String, Map<String, String>> listenersMap = null;
			if (jsonListeners != null) {
				listenersMap = new HashMap<String, Map<String, String>>();
				Iterator<String> keys = jsonListeners.keys();
				while (keys.hasNext()) {
					String listenerName = keys.next();
					Map<String, String> alarmExtraAsMap = null;
					try {
						String jsonAlarmExtra = jsonListeners.getString(listenerName);

						if (jsonAlarmExtra != null && jsonAlarmExtra.length() != 0) {
							JSONObject jsonObjAlarmExtra = new JSONObject(jsonAlarmExtra);

							// An empty extras object also maps to null, the same result as an
							// empty string.
							if (jsonObjAlarmExtra.length() > 0) {
								alarmExtraAsMap = new HashMap<String, String>();

								Iterator<String> alarmExtraKeys = jsonObjAlarmExtra.keys();
								while (alarmExtraKeys.hasNext()) {
									String alarmExtraKey = alarmExtraKeys.next();
									String alarmExtraValue = jsonObjAlarmExtra.getString(alarmExtraKey);
									alarmExtraAsMap.put(alarmExtraKey, alarmExtraValue);
								}
							}
						}
					} catch (JSONException e) {
						Logger.e("TAG", "Error while retrieving listeners list.", e);
					}
					listenersMap.put(listenerName, alarmExtraAsMap);
				}
			}
			return listenersMap;
		}
	}

	@Override
	public void persistListener(String listenerName, Map<String, String> alarmExtra) {
		synchronized (lock) {

			JSONObject alarmExtraAsJsonObj = null;
			if (alarmExtra != null) {
				alarmExtraAsJsonObj = new JSONObject(alarmExtra);
			}
			JSONObject jsonListenerList = this.readListenerList();
			// Skipping the write when the list could not be read keeps the existing file instead
			// of replacing it with this one entry.
			if (jsonListenerList == null) {
				Log.e(TAG, "Error occurred while persisting alarm. Couldn't read alarm listener list");
				return;
			}
			try {

				if (alarmExtraAsJsonObj != null) {
					// Persisting a listener again replaces its previous extras, since each name is
					// one key.
					jsonListenerList.put(listenerName, alarmExtraAsJsonObj.toString());
				} else {
					jsonListenerList.put(listenerName, "");
				}
				writeListenerList(jsonListenerList);
			} catch (JSONException e) {
				Log.e(TAG, "Error occurred while persisting alarm. Alarm Name: " + listenerName + " ,Alarm extra: " + alarmExtra, e);
			}
		}
	}

	@Override
	public void removeListener(String listenerName) {
		synchronized (lock) {
			JSONObject listenerList = readListenerList();
			if (listenerList != null) {
				// Removing a name that is not present leaves the object unchanged, but the file is
				// still rewritten.
				listenerList.remove(listenerName);
				writeListenerList(listenerList);
			}
		}
	}

	/**
	 * Unlike clear, this returns the result of deleteFile and has no exception handling.
	 */
	public boolean removeListenerList() {
		return context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
	}
}

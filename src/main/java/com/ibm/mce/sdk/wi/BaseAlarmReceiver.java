/*
 * Receives scheduler alarms, flattens their optional JSON extras into a string map and starts the
 * named listener class as wakeful work; alarms without a listener name are ignored.
 */
package com.ibm.mce.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the alarms set by AlarmScheduler and hands the work to the listener they name.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "BaseAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String listenerName = intent.getStringExtra(AbstractAlarmScheduler.LISTENER_NAME);
        if (listenerName == null) {
            return;
        }
        Map<String, String> extras = null;
        String alarmExtra = intent.getStringExtra(AbstractAlarmScheduler.ALARM_EXTRA);
        try {
            if (alarmExtra != null) {
                JSONObject json = new JSONObject(alarmExtra);
                extras = new HashMap<String, String>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // org.json's getString coerces non-string values, so numbers and booleans
                    // arrive as their text.
                    extras.put(key, json.getString(key));
                }
            }
            Logger.d(TAG, "Alarm for " + listenerName);
            WakefulIntentService.sendWakefulWork(context, Class.forName(listenerName), extras);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to run alarm listener " + listenerName, e);
        }
    }

    /**
     * Instantiates the class by reflection, which needs a public no-argument constructor; a class
     * that is not an AlarmListener throws ClassCastException to the caller.
     */
    public static AlarmListener getListener(String listenerClass) throws Exception {
        return (AlarmListener) Class.forName(listenerClass).newInstance();
    }
}

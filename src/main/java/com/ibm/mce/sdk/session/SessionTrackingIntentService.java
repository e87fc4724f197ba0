/*
 * Closes a session that was left in the background too long. scheduleAlarms sets a one-shot alarm
 * one tracking interval ahead, and getJobClass names SessionTrackingJob as the job form of the
 * same work. Both paths reach checkSession, which asks SessionManager for the current state, ends
 * the session if an end date was derived, and then clears the service-activated flag.
 */
package com.ibm.mce.sdk.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Calendar;
import java.util.Map;

public class SessionTrackingIntentService extends WakefulAlarmListener {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static final String TAG = "SessionTrackingIntentService";

    public SessionTrackingIntentService() {
        super(SessionTrackingIntentService.class.getName());
    }

    /**
     * Locks on the Context object, so concurrent checks that share it cannot both end the same
     * session. The activated flag is cleared whether or not a session ended.
     */
    public static void checkSession(Context context) {
        synchronized (context) {
            SessionManager.SessionState sessionState = SessionManager.getSessionState(context);
            Logger.d(TAG, "Session tracking alarm was called. Session state [" +
                    Iso8601.toPrintableString(sessionState.getSessionStartDate()) + " - " +
                    Iso8601.toPrintableString(sessionState.getSessionEndDate()) + "]");

            if (null != sessionState.getSessionStartDate() && null != sessionState.getSessionEndDate()) {
                Logger.d(TAG, "Session timed out - ending session");
                // Passing a null next start means a timed-out session is not followed by a new one
                // here.
                SessionManager.endSession(context, sessionState, null);
            }

            Logger.d(TAG, "Session tracking service done - deactivating");
            SdkPreferences.setSessionServiceActivated(context, false);
        }
    }

    @Override
    public Class getJobClass(Context context) {
        return SessionTrackingJob.class;
    }

    @Override
    public long getMaxAge(Context context) {
        return SdkPreferences.getSessionTrackingInterval(context);
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extras) {
        checkSession(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager mgr, PendingIntent intent, boolean wakeup) {
        Calendar calendar = Calendar.getInstance();
        long interval = SdkPreferences.getSessionTrackingInterval(context);
        calendar.setTimeInMillis(System.currentTimeMillis() + interval);
        mgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), intent);
        Logger.d(TAG, "Session tracking service was scheduled after " + interval + " with the date " + calendar.getTime());
    }
}

/*
 * Tracks app usage sessions by keeping a start time, a last pause time and a last resume time in
 * SdkPreferences. startSession writes these values and emits a sessionStarted event plus a
 * SESSION_START feedback broadcast. getSessionState reads them back and decides whether the
 * session has ended. endSession clears them, emits sessionEnded with the length in minutes and a
 * SESSION_END broadcast, and can chain straight into a new session. Callers take the state from
 * getSessionState and pass it to endSession, which needs both dates set.
 */
package com.ibm.mce.sdk.session;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.event.ApplicationEvent;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionManager {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static final String TAG = "SessionManager";

    /**
     * The stored times are cleared first, so a chained startSession at the end writes the new
     * session's values onto empty preferences and nothing later in this method erases them. The
     * state must carry both dates, because the event time and length below call getTime on them.
     */
    public static void endSession(Context context, SessionState currentState, Date startOfNextSession) {
        Logger.d(TAG, "Ending current session [" + Iso8601.toPrintableString(currentState.getSessionStartDate()) + " - " +
                Iso8601.toPrintableString(currentState.getSessionEndDate()) + "]");

        SdkPreferences.setLastPauseTime(context, null);
        SdkPreferences.setSessionStarTime(context, null);
        SdkPreferences.setLastResumeTime(context, null);

        sendSessionEndEvent(context, currentState);

        Bundle extras = new Bundle();
        extras.putLong("com.ibm.mce.sdk.EVENT_TIME", currentState.getSessionEndDate().getTime());
        // Length is sent in milliseconds: a start of 10:00:00.000 and an end of 10:05:30.000 give
        // 330000.
        extras.putLong("com.ibm.mce.sdk.SESSION_LENGTH", currentState.getSessionEndDate().getTime() - currentState.getSessionStartDate().getTime());
        DeliveryChannel.broadcastFeedback(context,
                Constants.Feedback.BroadcastAction.SESSION_END,
                extras,
                null);

        // A null start date ends the session without opening another one.
        if (null != startOfNextSession) {
            Logger.d(TAG, "Starting a new session at " + Iso8601.toPrintableString(startOfNextSession) +
                    " after ending last session");
            startSession(context, startOfNextSession);
        }
    }

    public static List<Attribute> getSessionEndAttributes(SessionState currentState) {
        List<Attribute> attributes = new ArrayList<Attribute>(1);
        // The attribute holds rounded minutes, while the log line also shows the exact
        // milliseconds.
        long minutes = currentState.getSessionLengthInMinutes();
        attributes.add(new NumberAttribute("sessionLength", minutes));
        Logger.d(TAG, "Session length: " + minutes + " minutes [" +
                (currentState.getSessionEndDate().getTime() - currentState.getSessionStartDate().getTime()) + " ms]");
        return attributes;
    }

    /**
     * Returns a null start when no session is stored, and a null end while the session is still
     * open. With tracking enabled, a paused session ends at its pause time only once the time
     * since pausing exceeds the session duration. With tracking disabled, it ends at the pause
     * time, or now if it was never paused. Example: paused at 12:00, duration 300000, checked at
     * 12:06 gives 360000 > 300000, so the end is 12:00; checked at 12:04, it stays open.
     */
    public static SessionState getSessionState(Context context) {
        Date sessionStart = SdkPreferences.getSessionStarTime(context);
        Date sessionEnd = null;

        if (null != sessionStart) {
            Logger.d(TAG, "Found session start: " + Iso8601.toPrintableString(sessionStart));
            Date lastPauseTime = SdkPreferences.getLastPauseTime(context);

            if (null != lastPauseTime) {
                Logger.d(TAG, "App in background since: " + Iso8601.toPrintableString(lastPauseTime));

                if (SdkPreferences.isSessionTrackingEnabled(context)) {
                    long timeInterval = (new Date()).getTime() - lastPauseTime.getTime();
                    if (timeInterval > SdkPreferences.getSessionDuration(context)) {
                        Logger.d(TAG, "Session timed out");
                        sessionEnd = lastPauseTime;
                    }
                } else {
                    sessionEnd = lastPauseTime;
                }
            } else if (!SdkPreferences.isSessionTrackingEnabled(context)) {
                sessionEnd = new Date();
            }
        }

        return new SessionState(sessionStart, sessionEnd);
    }

    public static void sendSessionEndEvent(Context context, SessionState currentState) {
        ApplicationEvent evt = new ApplicationEvent("sessionEnded",
                currentState.getSessionEndDate(),
                getSessionEndAttributes(currentState));
        EventsManager.addEvent(context, evt, false);
    }

    public static void sendSessionStartEvent(Context context, Date sessionStart) {
        ApplicationEvent evt = new ApplicationEvent("sessionStarted",
                sessionStart,
                null /* No attributes needed for session start */ );
        EventsManager.addEvent(context, evt, false);
    }

    /**
     * Start and resume get the same time and pause is cleared, so getSessionState sees the new
     * session as open and in the foreground.
     */
    public static void startSession(Context context, Date sessionStart) {
        Logger.d(TAG, "Starting new session at: " + Iso8601.toPrintableString(sessionStart));

        SdkPreferences.setSessionStarTime(context, sessionStart);
        SdkPreferences.setLastResumeTime(context, sessionStart);
        SdkPreferences.setLastPauseTime(context, null);

        sendSessionStartEvent(context, sessionStart);

        Bundle extras = new Bundle();
        extras.putLong("com.ibm.mce.sdk.EVENT_TIME", sessionStart.getTime());
        DeliveryChannel.broadcastFeedback(context,
                Constants.Feedback.BroadcastAction.SESSION_START,
                extras,
                null);
    }

    /**
     * Plain pair of dates; either may be null, as getSessionState produces them.
     */
    public static class SessionState {
        public Date sessionEndDate;
        public Date sessionStartDate;

        public SessionState(Date sessionStartDate, Date sessionEndDate) {
            this.sessionStartDate = sessionStartDate;
            this.sessionEndDate = sessionEndDate;
        }

        public Date getSessionEndDate() {
            return this.sessionEndDate;
        }

        /**
         * Rounded to the nearest minute: 119,999 ms gives 2. A null date throws.
         */
        public long getSessionLengthInMinutes() {
            return Math.round((this.getSessionEndDate().getTime() - this.getSessionStartDate().getTime()) / (60 * 1000.0));
        }

        public Date getSessionStartDate() {
            return this.sessionStartDate;
        }
    }
}

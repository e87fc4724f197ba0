package com.ibm.mce.sdk;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Forward compatible SdkPreferences
 *
 */
public class SdkPreferences extends Preferences {
    public static final String TAG = "SdkData"; //$NON-NLS-1$

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

    public static final String APP_OPENED = "APP_OPENED";

    public final static String SESSION_TRACKING_ENABLED = "sessionTrackingEnabled"; //$NON-NLS-1$

    public final static String SESSION_SERVICE_ENABLED = "sessionServiceEnabled"; //$NON-NLS-1$

    public static final String SESSION_SERVICE_ACTIVATED = "sessionServiceActivated"; //$NON-NLS-1$

    public static final String LAST_PAUSE_TIME = "lastPauseTime"; //$NON-NLS-1$

    public static final String LAST_RESUME_TIME = "lastResumeTime"; //$NON-NLS-1$

    public static final String SESSION_START_TIME = "sessionStartTime"; //$NON-NLS-1$

    public static final String SESSION_DURATION = "sessionDuration"; //$NON-NLS-1$

    public static final String NEXT_LOG_ITERATION_TIME = "nextLogIterationTime"; //$NON-NLS-1$

    public static final String CURRENT_LOG_ITERATION = "currentLogIteration"; //$NON-NLS-1$

    public static final String CURRENT_LOG_FOLDER = "currentLogFolder"; //$NON-NLS-1$

    public static final String NEXT_SERVICE_ACTIVATION = "nextServiceActivation"; //$NON-NLS-1$

    public static final String PHONE_HOME_INTERVAL = "phoneHomeInterval";

    public static final String SESSION_TRACKING_INTERVAL = "sessionTrackingInterval";

    public static final String EVENTS_INTERVAL = "eventsInterval";

    /**
     * Default value for session tracking interval 20 Minutes
     */
    public static final long DEFAULT_SESSION_TRACKING_INTERVAL = TimeUnit.MINUTES.toMillis(20);

    /**
     * Default value for phone home interval -- default to 0
     */
    public static final long DEFAULT_PHONE_HOME_INTERVAL = 0;

    /**
     * Default value for flush events interval 20 Minutes
     */
    public static final long DEFAULT_EVENTS_INTERVAL = TimeUnit.MINUTES.toMillis(20);

    /**
     * Get the value for the application is opening first time.
     *
     * @return true if the application is opening for the first time
     */
    public static boolean isAppOpenFirstTime(Context ctx) {
        // Defaults to true, so a fresh install or a cleared preference file counts as a first
        // open.
        return getBoolean(ctx, APP_OPENED, true);
    }

    /**
     * Sets whether the application is opening for the first time
     *
     * @param checkCrossSellForAppOpen
     */
    public static void setAppOpenFirstTime(Context ctx, boolean checkCrossSellForAppOpen) {
        // Storing false is what marks the app as opened; the key keeps that state until the
        // preferences are cleared.
        setBoolean(ctx, APP_OPENED, checkCrossSellForAppOpen);
    }

    /**
     * Sets the phone home interval
     *
     * @param ctx     The context of the application.
     * @param interval
     */
    public static void setPhoneHomeInterval(Context ctx, long interval) {
        setLong(ctx, PHONE_HOME_INTERVAL, interval);
    }

    /**
     * Returns the phone home interval
     *
     * @param ctx     The context of the application.
     * @return the interval in millis
     */
    public static final long getPhoneHomeInterval(Context ctx) {
        // With no stored value the interval is 0, unlike the 20 minute defaults of the other
        // intervals.
        return getLong(ctx, PHONE_HOME_INTERVAL, DEFAULT_PHONE_HOME_INTERVAL);
    }

    /**
     * Sets the session tracking interval
     *
     * @param ctx     The context of the application.
     * @param interval
     */
    public static void setSessionTrackingInterval(Context ctx, long interval) {
        setLong(ctx, SESSION_TRACKING_INTERVAL, interval);
    }

    /**
     * Returns the session tracking interval
     *
     * @param ctx     The context of the application.
     * @return the interval in millis
     */
    public static final long getSessionTrackingInterval(Context ctx) {
        // Falls back to 20 minutes, which is 1,200,000 ms.
        return getLong(ctx, SESSION_TRACKING_INTERVAL, DEFAULT_SESSION_TRACKING_INTERVAL);
    }

    /**
     * Sets the flush events interval
     *
     * @param ctx     The context of the application.
     * @param interval
     */
    public static void setEventsInterval(Context ctx, long interval) {
        setLong(ctx, EVENTS_INTERVAL, interval);
    }

    /**
     * Returns the flush events interval
     *
     * @param ctx     The context of the application.
     * @return the interval in millis
     */
    public static final long getEventsInterval(Context ctx) {
        // Falls back to 20 minutes, which is 1,200,000 ms, the same as session tracking.
        return getLong(ctx, EVENTS_INTERVAL, DEFAULT_EVENTS_INTERVAL);
    }

    /**
     * Sets the latest pause time in session tracking service. This is used to
     * measure the duration of the session.
     *
     * @param ctx
     *           The context of the application.
     * @param pauseTime
     *           the pause time
     */
    public static void setLastPauseTime(Context ctx, Date pauseTime) {
        setDate(ctx, LAST_PAUSE_TIME, pauseTime);
    }

    /**
     * Returns the latest paused time in session tracking service.
     *
     * @param ctx
     *           The context of the application.
     */
    public static Date getLastPauseTime(Context ctx) {
        // Returns null when no pause was recorded or when it was cleared by setting null.
        return getDate(ctx, LAST_PAUSE_TIME, null);
    }

    /**
     * Sets the latest resume time in session tracking service. This is used to
     * measure the duration of the session.
     *
     * @param ctx
     *           The context of the application.
     * @param resumeTime
     *           the resume time
     */
    public static void setLastResumeTime(Context ctx, Date resumeTime) {
        setDate(ctx, LAST_RESUME_TIME, resumeTime);
    }

    /**
     * Returns the latest resumed time in session tracking service.
     *
     * @param ctx
     *           The context of the application.
     */
    public static Date getLastResumeTime(Context ctx) {
        // Returns null when no resume was recorded or when it was cleared by setting null.
        return getDate(ctx, LAST_RESUME_TIME, null);
    }

    /**
     * Returns the session start date.
     *
     * @param ctx
     *           The context of the application.
     */
    public static Date getSessionStarTime(Context ctx) {
        // Returns null when no session start is stored.
        return getDate(ctx, SESSION_START_TIME, null);
    }

    /**
     * Sets the session start date.
     *
     * @param ctx
     *           The context of the application.
     * @param date
     *           Date
     */
    public static void setSessionStarTime(Context ctx, Date date) {
        setDate(ctx, SESSION_START_TIME, date);
    }

    /**
     * Returns the session duration in millis.
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return Long The length of the session
     */
    public static long getSessionDuration(Context ctx) {
        // -1 means no duration has been stored.
        return getLong(ctx, SESSION_DURATION, -1);
    }

    /**
     * Sets the session duration in millis.
     *
     * @param ctx
     *           The context of the application.
     * @param duration
     *           long
     */
    public static void setSessionDuration(Context ctx, long duration) {
        setLong(ctx, SESSION_DURATION, duration);
    }

    /**
     * Returns the time of the next log folder change.
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return Long The time of next log iteration
     */
    public static long getNextLogIterationTime(Context ctx) {
        // -1 means no next iteration time has been stored.
        return getLong(ctx, NEXT_LOG_ITERATION_TIME, -1);
    }

    /**
     * Sets the time of the next log folder change
     *
     * @param ctx
     *           The context of the application.
     * @param time
     *           long
     */
    public static void setNextLogIterationTime(Context ctx, long time) {
        setLong(ctx, NEXT_LOG_ITERATION_TIME, time);
    }

    /**
     * Returns the current iteration log folder number.
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return int The iteration log folder number
     */
    public static int getCurrentLogIteration(Context ctx) {
        // -1 means no iteration has been stored yet.
        return getInt(ctx, CURRENT_LOG_ITERATION, -1);
    }

    /**
     * Returns the current log folder
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return String The current log folder
     */
    public static String getCurrentLogFolder(Context ctx) {
        return getString(ctx, CURRENT_LOG_FOLDER, null);
    }

    /**
     * Sets the current iteration log folder number.
     *
     * @param ctx
     *           The context of the application.
     * @param time
     *           int
     */
    public static void setCurrentLogIteration(Context ctx, int time) {
        // This overload takes an int and stores the iteration number; the String overload below
        // stores the folder under another key.
        setInt(ctx, CURRENT_LOG_ITERATION, time);
    }

    /**
     * Sets the current iteration log folder
     *
     * @param ctx
     *           The context of the application.
     * @param folder
     *           String
     */
    public static void setCurrentLogIteration(Context ctx, String folder) {
        // Despite its name this overload writes CURRENT_LOG_FOLDER, the value read by
        // getCurrentLogFolder.
        setString(ctx, CURRENT_LOG_FOLDER, folder);
    }

    /**
     * Returns the next time that one of the services should start
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return Long The time when the next service should start
     */
    public static long getNextServiceActivation(Context ctx) {
        // -1 means no activation time has been stored.
        return getLong(ctx, NEXT_SERVICE_ACTIVATION, -1);
    }

    /**
     * Sets the next time that one of the services should start
     *
     * @param ctx
     *           The context of the application.
     * @param date
     *           long
     */
    public static void setNextServiceActivation(Context ctx, long date) {
        setLong(ctx, NEXT_SERVICE_ACTIVATION, date);
    }

    /**
     * Returns a boolean value if the session tracking is enabled
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return true if session tracking is enabled
     */
    public static boolean isSessionTrackingEnabled(Context ctx) {
        // Session tracking is off until it is enabled explicitly.
        return getBoolean(ctx, SESSION_TRACKING_ENABLED, false);
    }

    /**
     * Enable the session tracking to be activated
     *
     * @param ctx
     *           The context of the application.
     * @param enabled
     *           boolean
     * 
     */
    public static void setSessionTrackingEnabled(Context ctx, boolean enabled) {
        setBoolean(ctx, SESSION_TRACKING_ENABLED, enabled);
    }

    /**
     * Returns a boolean value if the session tracking service is activated
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return true if the session tracking service is activated
     */
    public static boolean isSessionServiceActivated(Context ctx) {
        return getBoolean(ctx, SESSION_SERVICE_ACTIVATED, false);
    }

    /**
     * Enable the session tracking service to be activated
     *
     * @param ctx
     *           The context of the application.
     * @param activated
     *           boolean
     * 
     */
    public static void setSessionServiceActivated(Context ctx, boolean activated) {
        setBoolean(ctx, SESSION_SERVICE_ACTIVATED, activated);
    }

    /**
     * Returns a boolean value if the session tracking service is enable on
     * manifest
     *
     * @param ctx
     *           The context of the application.
     * 
     * @return true if the session tracking service is defined on manifest
     */
    public static boolean isSessionServiceEnabled(Context ctx) {
        // Defaults to false until manifest verification has run and recorded the result.
        return getBoolean(ctx, SESSION_SERVICE_ENABLED, false);
    }

    /**
     * Enable the session tracking service if defined on manifest
     *
     * @param ctx
     *           The context of the application.
     * @param enabled
     *           boolean
     * 
     */
    public static void setSessionServiceEnabled(Context ctx, boolean enabled) {
        // Written by the manifest verifier from the presence of the session tracking service in
        // the manifest.
        setBoolean(ctx, SESSION_SERVICE_ENABLED, enabled);
    }

}

/*
 * Static entry point of the SDK. The registration, notifications and queued-events clients are
 * each built once as static fields and returned by their getters, while the two attribute clients
 * come from MceSdkInternal on every call. handleOnResume and handleOnPause keep the session state
 * in SdkPreferences and SessionManager, and both return at once while session tracking is
 * disabled. stopSdk turns off the SDK alarms and cancels the phone-home, events and location sync
 * tasks before it marks registration as stopped.
 */
package com.ibm.mce.sdk.api;

import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.AlarmHelper;
import com.ibm.mce.sdk.api.attribute.AttributesClient;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;
import com.ibm.mce.sdk.api.event.QueueEventsClient;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.apiinternal.MceSdkInternal;
import com.ibm.mce.sdk.events.EventsTask;
import com.ibm.mce.sdk.events.QueueEventsClientImpl;
import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.location.LocationSyncTask;
import com.ibm.mce.sdk.notification.NotificationsClientImpl;
import com.ibm.mce.sdk.registration.PhoneHomeTask;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.session.SessionManager;
import com.ibm.mce.sdk.session.SessionTrackingJob;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.concurrent.Executors;

/**
 * The SDK's entry points: its clients and the session hooks MceApplication calls.
 */
public class MceSdk {
    public static final String SDK_VERSION = "3.0.0";
    public static final String TAG = "MceSdk";

    /**
     * Work submitted to this single-thread executor runs one task at a time, in the order it was
     * submitted.
     */
    public static final RegistrationClient REGISTRATION_CLIENT = new RegistrationClientImpl(Executors.newSingleThreadExecutor());
    public static final NotificationsClient NOTIFICATIONS_CLIENT = new NotificationsClientImpl();
    public static final QueueEventsClient QUEUED_EVENTS_CLIENT = new QueueEventsClientImpl();

    public static String getSdkVerNumber() {
        return SDK_VERSION;
    }

    public static RegistrationClient getRegistrationClient() {
        return REGISTRATION_CLIENT;
    }

    public static NotificationsClient getNotificationsClient() {
        return NOTIFICATIONS_CLIENT;
    }

    /**
     * The flag is passed through unchanged, and MceSdkInternal decides whether the same instance
     * comes back each time.
     */
    public static AttributesClient getAttributesClient(boolean useMainThreadForCallbacks) {
        return MceSdkInternal.getAttributesClient(useMainThreadForCallbacks);
    }

    public static QueuedAttributesClient getQueuedAttributesClient() {
        return MceSdkInternal.getQueuedAttributesClient();
    }

    public static QueueEventsClient getQueuedEventsClient() {
        return QUEUED_EVENTS_CLIENT;
    }

    /**
     * An activity came to the foreground: starts a session, or ends a timed-out one and starts
     * the next, or goes on with the open one.
     */
    public static void handleOnResume(Context context) {
        if (!SdkPreferences.isSessionTrackingEnabled(context)) {
            return;
        }
        // The time is taken before the lock, so it marks the resume itself and not the moment the
        // lock was won.
        Date now = new Date();
        // The application context is one object for all activities, so resumes from different
        // activities that lock it run one after another.
        synchronized (context.getApplicationContext()) {
            SessionManager.SessionState state = SessionManager.getSessionState(context);
            // With no start date there is no session yet, so one starts at now.
            if (state.getSessionStartDate() == null) {
                SessionManager.startSession(context, now);
            } else if (state.getSessionEndDate() != null) {
                SessionManager.endSession(context, state, now);
            } else {
                // The session goes on: the resume time is refreshed and the pause time is cleared,
                // so the pause that just ended is not counted.
                SdkPreferences.setLastResumeTime(context, now);
                SdkPreferences.setLastPauseTime(context, null);
            }
        }
    }

    /**
     * The app left the foreground: the pause is stored, and a check is scheduled that ends the
     * session once it has timed out.
     */
    public static void handleOnPause(Context context) {
        if (!SdkPreferences.isSessionTrackingEnabled(context)) {
            return;
        }
        SdkPreferences.setLastPauseTime(context, new Date());
        // The activated flag is set only when scheduling succeeds, so later pauses skip scheduling
        // while a check is pending, and a failed attempt is tried again on the next pause. The
        // delay is the session duration.
        if (SdkPreferences.isSessionServiceEnabled(context) && !SdkPreferences.isSessionServiceActivated(context)) {
            if (MceJobManager.scheduleOneTimeJobForLater(context, new SessionTrackingJob(), null, SdkPreferences.getSessionDuration(context))) {
                SdkPreferences.setSessionServiceActivated(context, true);
            }
        }
    }

    /** Reached by reflection from PhoneHomeManager. */
    private static void restart(Context context) {
        MceApplication.restart(context);
    }

    /** Reached by reflection from PhoneHomeManager: stops the SDK's scheduled work. */
    private static void stopSdk(Context context, boolean isApiSdkStop) {
        Logger.d(TAG, "Stopping sdk");
        AlarmHelper.disableSdkAlarms(context);
        MceSdkTaskScheduler.cancel(context, PhoneHomeTask.getInstance());
        MceSdkTaskScheduler.cancel(context, EventsTask.getInstance());
        MceSdkTaskScheduler.cancel(context, LocationSyncTask.getInstance());
        // isApiSdkStop is passed on unchanged. This runs only after every alarm and task has been
        // cancelled.
        RegistrationClientImpl.setSdkStopped(context, isApiSdkStop);
    }
}

/*
 * Queues registration tasks and runs them later, with alarm-driven rescheduling. addToQueue stores
 * a RegistrationType name in the extras map and adds a task to a RegistrationQueueManger. When
 * triggered, onQueueTrigger reads that type back, dispatches to RegistrationManager or
 * DeliveryChannel, and reports success or failure. scheduleAlarms delays the next run by
 * getSchedulingInterval after a failure and schedules it at once after a success, while getBackoff
 * supplies RegBackOff's minute steps. Every type except SDK_REGISTRATION needs an existing channel
 * id to be queued.
 */
package com.ibm.mce.sdk.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.HashMap;
import java.util.Map;

public class RegistrationIntentService extends QueueAlarmListener {

    public static final String TAG = "RegistrationIntentService";
    /**
     * Extras key holding the task type's enum name, which is also the value onQueueTrigger
     * dispatches on.
     */
    public static final String REGISTRATION_TYPE = "REGISTRATION_TYPE";

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getName());
    }

    /**
     * Adds registration task to queue
     *
     * @param c
     * @param type
     */
    public static void addToQueue(Context c, RegistrationType type) {
        addToQueue(c, type, null);
    }


    /**
     * Adds registration task to queue
     *
     * @param c
     * @param type
     * @param extras
     *            additional parameters for a specific type of registration
     */
    public static void addToQueue(Context c, RegistrationType type, Map<String, String> extras) {

        // Only SDK_REGISTRATION is allowed without a channel id. Other types are dropped with just
        // a debug log, so the caller gets no signal.
        if (! RegistrationType.SDK_REGISTRATION.equals(type)) { //Allow SDK registrations
            //If there is no channel id then do not schedule a task
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(c);
            if (null == registrationDetails.getChannelId()) {
                Logger.d(TAG, "No chanel detected, aborting registration task " + type);
                return;
            }
        }
        Logger.d(TAG, "Registration task added with type: " + type);

        // A map passed by the caller is changed in place, because the type key is added to it.
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(REGISTRATION_TYPE, type.name());
        // A new queue manager and a new service instance are created on each call. The instance
        // carries the task type only through the extras.
        QueueManger queueManger = new RegistrationQueueManger(c);
        queueManger.add(new RegistrationIntentService(), extras);
    }

    public static boolean shouldUpdateZebraClientId(Context c){
        return RegistrationManager.shouldUpdateZebraClientId(c);
    }

    @Override
    public BackOff getBackoff(Context c) {
        return new RegBackOff(c);
    }

    @Override
    public Class getJobClass(Context c) {
        return RegistrationJob.class;
    }

    @Override
    public QueueManger getQueueManger(Context c) {
        return new RegistrationQueueManger(c);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context c, Map<String, String> extras) {
        Logger.d(TAG, "Registration onQueueTrigger was called");
        // check if the SDK is registered
        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(c);
        // Counts as registered only when both the channel id and the user id are present.
        // SDK_REGISTRATION_UPDATE also accepts a stored old app key in their place.
        boolean registered = registrationDetails.getChannelId() != null && registrationDetails.getUserId() != null;


        if (extras != null) {

            String regType = extras.get(REGISTRATION_TYPE);

            Logger.d(TAG,"Registration queue trigger: type = "+regType);
            if (RegistrationType.DELIVERY_CHANNEL_REGISTRATION.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: registering with delivery channel...");
                if (registered) {
                    return new QueuedOperationResult(DeliveryChannel.register(c));
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    // An unregistered SDK reports success here instead of failure, so the task is
                    // not treated as failed.
                    return new QueuedOperationResult(true);
                }

            } else if (RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: updating registration with delivery channel...");
                if (registered) {
                    return new QueuedOperationResult(DeliveryChannel.register(c));
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationType.SDK_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: registering the sdk...");

                // Uses the service's application context. The HTTP response is passed along with
                // the success flag.
                OperationResult registrationResult = RegistrationManager.register(getApplicationContext());
                return new QueuedOperationResult(registrationResult.isSuccess(), registrationResult.getHttpResponse());

            } else if (regType.equals(RegistrationType.SDK_REGISTRATION_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: sdk registration update...");

                // check if there was an appkey update
                String oldAppKey = RegistrationPreferences.getOldAppKey(c);

                // An old app key keeps a pending app key change runnable even when the channel or
                // user id is missing. extras "appKey" holds the previous key when it was queued by
                // updateAppKey, and is null for other callers.
                if(registered || oldAppKey != null){
                    OperationResult updateRegistration = RegistrationManager.updateRegistration(getApplicationContext(), extras.get("appKey"));
                    return new QueuedOperationResult(updateRegistration.isSuccess(), updateRegistration.getHttpResponse());
                }
                else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }

            } else if (regType.equals(RegistrationType.TIMEZONE_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: timezone update...");
                if (registered) {
                    OperationResult tzUpdate = RegistrationManager.updateTimezone(getApplicationContext());
                    return new QueuedOperationResult(tzUpdate.isSuccess(), tzUpdate.getHttpResponse());
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }

            } else if (regType.equals(RegistrationType.ZEBRA_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: zebra registration update...");

                // This runs without any registration check, unlike the other types.
                OperationResult zebra = RegistrationManager.verifyZebra(c);
                return new QueuedOperationResult(zebra.isSuccess(), zebra.getHttpResponse());
            }
        } else {
            Logger.d(TAG, "Registration wakeful trigger: extra = null," +
                    " the extra should define a type REGISTRATION_TYPE = "
                    + RegistrationType.SDK_REGISTRATION.name() );
        }

        // Reached for a null map or an unrecognised type, and reported as a failure.
        return new QueuedOperationResult(false);

    }

    @Override
    public void scheduleAlarms(Context c, AlarmManager alarmManager, PendingIntent pendingIntent, boolean success) {
        // A value of 0 after a success makes the alarm fire at once.
        long schedulingInterval = 0;
        if (!success) {
            schedulingInterval = getSchedulingInterval(c);
        }
        // An elapsed-realtime wakeup alarm ignores wall-clock changes and wakes the device when it
        // fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + schedulingInterval,
                pendingIntent);
        Logger.d(TAG, "Registration service was scheduled with interval " + schedulingInterval);
    }

    public class RegBackOff extends BackOff {

        public RegBackOff(Context c) {
            super(c);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Minutes per retry step, rising from 1 to 90; how the steps advance is left to
            // BackOff.
            return new long[] { 1, 1, 2, 5, 10, 20, 30, 60, 90 };
        }

        @Override
        public String getClassName() {
            return "RegBackOff";
        }
    }

    /**
     * name() values are stored in the extras and matched in onQueueTrigger, so after a rename,
     * tasks queued under the old name no longer match.
     */
    public enum RegistrationType {
        DELIVERY_CHANNEL_REGISTRATION,
        DELIVERY_CHANNEL_REGISTRATION_UPDATE,
        SDK_REGISTRATION,
        SDK_REGISTRATION_UPDATE,
        TIMEZONE_UPDATE,
        ZEBRA_REGISTRATION
    }

}

/*
 * Runs queued registration work. The queue framework gets this job's queue manager, alarm listener
 * and retry schedule from the three factory methods, then calls onQueueTrigger with the queued
 * item's extras. onQueueTrigger reads the REGISTRATION_TYPE extra and checks whether a channel id
 * and user id are already stored. It then hands the work to DeliveryChannel or RegistrationManager
 * and reports the outcome as a QueuedOperationResult. Several branches report success without
 * sending anything when the SDK is not registered yet, so a missing prerequisite is not reported
 * as a failed attempt.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueJob;

import java.util.Map;

public class RegistrationJob extends QueueJob {
    public static final String TAG = "RegistrationJob";

    public static final String COPYRIGHT = ""
            + "\n\nLicensed Materials - Property of Example Vendor Ltd."
            + "\n5725E28, 5725S01, 5725I03"
            + "\n\u00A9 Copyright Example Vendor Ltd. 2018, ${YEAR}."
            + "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
            + "\nrestricted by GSA ADP Schedule Contract with Example Vendor Ltd."
            + "\n\n";
    /**
     * Each call builds a new RegistrationQueueManger, and the same holds for the listener and
     * backoff factories below; nothing is cached on the job.
     */
    @Override
    public QueueManger getQueueManger(Context context) {
        return new RegistrationQueueManger(context);
    }
    @Override
    public QueueAlarmListener getListener() {
        return new RegistrationIntentService();
    }

    @Override
    public BackOff getBackoff(Context context) {
        return new RegBackOff(context);
    }


    /**
     * Retry schedule for registration items. As a non-static inner class, each instance also holds
     * a reference to the RegistrationJob that created it.
     */
    public class RegBackOff extends BackOff{

        public RegBackOff(Context context) {
            super(context);
        }
        @Override
        public long[] getBackOffTimeInMin() {
            // Nine delays in minutes, rising from 1 to 90; BackOff decides how it steps through
            // them and what happens after the last entry.
            return new long[]{1,1,2,5,10,20,30,60,90};
        }
        @Override
        public String getClassName() {
            // A fixed literal is given to BackOff instead of the runtime class name, so renaming
            // the class does not change this identifier.
            return "RegBackOff";
        }
    }

    /**
     * Returns true when the work succeeded or cannot be done yet, and also at once when the
     * REGISTRATION_TYPE key is missing. Returns false on request failure, on a null extra map, and
     * on a type that no branch matches. The SDK registration, update, timezone and Zebra branches
     * also attach the HTTP response to the result.
     */
    @Override
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extra) {
        Logger.d(TAG, "Registration onQueueTrigger was called");

        boolean isRegistered = false;
        // "Registered" means both ids are non-null. The flag is computed once, before dispatch,
        // and the SDK_REGISTRATION and ZEBRA_REGISTRATION branches ignore it.
        RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        if(null != regDetails.getChannelId() && null != regDetails.getUserId()){
            isRegistered = true;
        }
        boolean success = false;

        if (extra != null) {
            String type = extra.get("REGISTRATION_TYPE");
            if(type == null)
                return new QueueAlarmListener.QueuedOperationResult(true);
            Logger.d(TAG, "Registration queue trigger: type = " + type);

            // Register with the delivery channel service
            if (RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION.name().equals(type)) {
                Logger.d(TAG, "Registration queue trigger: registering with delivery channel...");

                // check if we registered yet or not
                if (isRegistered) {
                    // The register and update types both call DeliveryChannel.register, so the two
                    // differ only in their log messages.
                    success = DeliveryChannel.register(context);
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    // RegistrationManager.register queues DELIVERY_CHANNEL_REGISTRATION itself
                    // after a successful SDK registration, so an item skipped here is not lost for
                    // good.
                    success = true;
                }

            } else if (RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE.name().equals(type)) {
                Logger.d(TAG, "Registration queue trigger: updating registration with delivery channel...");

                // check if we registered yet or not
                if (isRegistered) {
                    success = DeliveryChannel.register(context);
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    success = true;
                }
            }
            // Register with the SDK registration service
            else if (type.equals(RegistrationIntentService.RegistrationType.SDK_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: registering the sdk...");
                // Runs even when already registered, so a duplicate queued item registers again.
                com.ibm.mce.sdk.api.OperationResult result = RegistrationManager.register(context);
                success = result.isSuccess();
                return new QueueAlarmListener.QueuedOperationResult(success, result.getHttpResponse());
            }

            // Update the SDK registration service
            else if (type.equals(RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: sdk registration update...");

                // Can't update yet if haven't registered the sdk yet
                if (!isRegistered && (RegistrationPreferences.getOldAppKey(context) == null)) {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    success = true;
                } else {
                    com.ibm.mce.sdk.api.OperationResult result = RegistrationManager.updateRegistration(context,extra.get("appKey"));
                    success = result.isSuccess();
                    return new QueueAlarmListener.QueuedOperationResult(success, result.getHttpResponse());
                }
            }

            // Update the SDK registration's timezone
            else if (type.equals(RegistrationIntentService.RegistrationType.TIMEZONE_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: timezone update...");

                // Can't update yet if haven't registered the sdk yet
                if (isRegistered) {
                    com.ibm.mce.sdk.api.OperationResult result = RegistrationManager.updateTimezone(context);
                    success = result.isSuccess();
                    return new QueueAlarmListener.QueuedOperationResult(success, result.getHttpResponse());
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    success = true;
                }
            }

            // Verify the Zebra device registration
            else if (type.equals(RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: zebra registration update...");
                // Zebra verification runs whatever the registration state.
                com.ibm.mce.sdk.api.OperationResult result = RegistrationManager.verifyZebra(context);
                success = result.isSuccess();
                return new QueueAlarmListener.QueuedOperationResult(success, result.getHttpResponse());
            }
        } else {
            // A null extra map only logs the expected key, then falls through to the final return
            // with success false.
            Logger.d(TAG, "Registration wakeful trigger: " +
                    "extra = null, " +
                    "the extra should define a type REGISTRATION_TYPE = " +
                    RegistrationIntentService.RegistrationType.SDK_REGISTRATION.name());
        }
        return new QueueAlarmListener.QueuedOperationResult(success);
    }
}

/*
 * Supplies the GCM-specific behaviour of a delivery channel on top of DeliveryChannelImpl, keeping
 * the app key and sender id in the shared registration client. initializeChannel runs first and
 * stores the configured app key, sender id and SDK version. handleUpdatedConfig later detects a
 * changed sender id and stores it. Registration and re-registration both delegate to Gcm.register
 * with the application context. Re-registration is reported as needed when Gcm has no registration
 * id but the registration client still holds one.
 */
package com.ibm.mce.sdk.gcm;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.Logger;

/**
 * This class is responsible for initializing, registering and re-registering Google Cloud Messaging
 */
public class GcmDeliveryChannel extends DeliveryChannelImpl {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public final static String TAG = "GcmDeliveryChannel";


    public String getChannelType() {
        return "GCM";
    }

    public boolean isEnabledInMCEProperties(MceSdkConfiguration config) {
        // The enum constants are compared by identity, so a null messaging service yields false.
        return (config.getMessagingService() == MceSdkConfiguration.MessagingService.gcm);
    }

    public boolean handleUpdatedConfig(MceSdkConfiguration config, Context context) {
        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();

        // check if sender id has changed, and if so save the new one
        String oldSenderId = registrationClient.getSenderId(context);
        String newSenderId = config.getSenderId();
        Logger.d(TAG, "Comparing senderIds: current: " + oldSenderId + ", new: " + newSenderId);
        // Null-safe comparison with three outcomes. If the old id is set and differs from the new
        // one, including a new null, the new value is stored. If the old id is null and the new
        // one is set, the new value is stored. If both are null or they are equal, the method
        // returns false. For example, "111" against "222" stores "222" and returns true.
        if (oldSenderId != null) {
            if (!oldSenderId.equals(newSenderId)) {
                registrationClient.setSenderId(context, newSenderId);
                Logger.d(TAG, "Sender id update was detected");
                return true;
            }
        } else if (newSenderId != null) {
            registrationClient.setSenderId(context, newSenderId);
            Logger.d(TAG, "Sender id update was detected");
            return true;
        }
        return false;
    }

    public void initializeChannel(Context context, MceSdkConfiguration config) {
        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();

        // Both values are required. If either is missing, initialization aborts with an exception
        // before anything is written, so no partial settings are stored.
        if (config.getAppKey() == null || config.getSenderId() == null) {
            Logger.e(TAG, "GCM app key or project number is not available");
            throw new IllegalArgumentException("Init Process: Couldn't determine GCM AppKey or GCM ProjectNum. Verify that you have a correct MceConfig.json");
        }

        registrationClient.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());

        registrationClient.setAppKey(context, config.getAppKey());
        registrationClient.setSenderId(context, config.getSenderId());
        Logger.d(TAG, "Initialized GCM properties");
    }

    public boolean isReRegistrationNeeded(Context context) {
        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();
        String regId = Gcm.getRegistrationId(context);
        // Returns true only when Gcm reports no id (null or empty) while the registration client
        // still has a non-empty stored id. If both are empty, it returns false.
        if ((regId == null) || (regId.length() == 0)) {
            if (registrationClient.getStoredRegistrationId(context).length() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean reRegister(Context context) {
        Logger.d(TAG, "Re-registering GCM");
        // Re-registration follows exactly the same path as a first registration.
        return register(context.getApplicationContext());
    }

    public boolean register(Context context) {
        Logger.d(TAG, "Registering GCM");
        // Gcm always receives the application context rather than the caller's context.
        return Gcm.register(context.getApplicationContext());
    }

    public String getAppKey(MceSdkConfiguration config) {
        return config.getAppKey();
    }

    public String getRegistrationIdInternal(Context ctx) {
        return Gcm.getRegistrationId(ctx);
    }

}

package com.ibm.mce.sdk.fcm;

import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.Logger;

/**
 * Responsible for initializing and registering to FCM.
 */
public class FcmDeliveryChannel extends DeliveryChannelImpl {
	
	public static final String COPYRIGHT = "\n\n" +"Licensed Materials - Property of Northwind Labs\n" +"5725E28, 5725S01, 5725I03\n" +"© Copyright Northwind Labs 2017, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
    public static final String TAG = "FcmDeliveryChannel";

    /** Returns the FCM appKey */
    @Override
    public String getAppKey(MceSdkConfiguration config) {
        return config.getAppKey();
    }

    /**
     * Get current FCM token
     */
    @Override
    public String getRegistrationIdInternal(Context appContext) {
        // A null token means FCM has not issued one yet; it is returned as an empty string so
        // callers never get null.
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "FCM Token found: " + token);
        return (token == null) ? "" : token;
    }

    /**
     * Handle MCE configuration changes (update from server or from local file) if gcmSenderId has changed.
     * @param newConfig New MCE configuration
     * @param context App context
     * @return true if the sender id was updated
     */
    @Override
    public boolean handleUpdatedConfig(MceSdkConfiguration newConfig, android.content.Context context) {
        // Returns true when a sender id is newly stored or changed, which tells the caller
        // registration must be redone.
        boolean isUpdated;
        RegistrationClientImpl rc = (RegistrationClientImpl) MceSdk.getRegistrationClient();
        String currentSenderId = rc.getSenderId(context);
        String newSenderId =  newConfig.getSenderId();

        Logger.d(TAG, "Comparing senderIds: current: " + currentSenderId + ", new: " + newSenderId);
        // With nothing stored, a null new sender id is no change; with a stored id, a null new one
        // counts as a change and is saved.
        if (currentSenderId != null) { //Previous sender id was saved
            if (!currentSenderId.equals(newSenderId)) { //Configuration has changed
                rc.setSenderId(context, newSenderId);
                isUpdated = true;
                Logger.d(TAG, "Sender id update was detected");
            }
            else {
                isUpdated = false;
            }
        }
        else { //Sender id was not saved
            if (newSenderId != null) { //Save new sender id
                rc.setSenderId(context, newSenderId);
                isUpdated = true;
                Logger.d(TAG, "Sender id update was detected");
            }
            else {
                isUpdated = false; //No new sender id
            }
        }
        return isUpdated;
    }

    @Override
    public void initializeApplication(Context context) {
        super.initializeApplication(context);
        // Firebase must be initialized after the base setup and before any FirebaseInstanceId
        // call.
        FirebaseApp.initializeApp(context);
    }

    /**
     * Initialize the delivery channel in case of foreground app or new MCE property file or new app version
     * @param appContext App context
     * @param config MCE configuration
     */
    @Override
    public void initializeChannel(Context appContext, MceSdkConfiguration config) {
        //Need to force app initialization
        FirebaseApp.initializeApp(appContext) ;
        RegistrationClientImpl rc = (RegistrationClientImpl) MceSdk.getRegistrationClient();

        // Checked before any property is written, so a bad configuration leaves the stored values
        // untouched.
        if (config.getAppKey() == null) {
            Logger.e(TAG, "FCM app key is not available");
            throw new IllegalArgumentException("Init Process: Couldn't determine FCM AppKey. Verify that you have a correct MceConfig.json");
        }

        // Stores the SDK version with the registration properties so a later version change can be
        // detected.
        rc.setRegisteredSdkVer(appContext, MceSdk.getSdkVerNumber());
        int androidVersion = Build.VERSION.SDK_INT;
        rc.setAppKey(appContext, config.getAppKey());
        rc.setSenderId(appContext, config.getSenderId());
        Logger.d(TAG, "Initialized FCM properties");
    }

    /**
     * Is FCM enabled if FCM is set as the messaging service in the configuration
     * @param config MCE configuration
     * @return true if FCM is the configured messaging service
     */
    @Override
    public boolean isEnabledInMCEProperties(MceSdkConfiguration config) {
        Logger.d(TAG, "Is FCM enabled: " + config.getMessagingService() + " , " + (config.getMessagingService() == MceSdkConfiguration.MessagingService.fcm));
        return (config.getMessagingService() == MceSdkConfiguration.MessagingService.fcm);
    }

    /**
     * Is Re-Registration to FCM is needed: checks if current id is different from stored id
     * @param appContext App context
     * @return true if re-registration is needed
     */
    @Override
    public boolean isReRegistrationNeeded(Context appContext) {
        boolean ans;
        RegistrationClientImpl rc = (RegistrationClientImpl) MceSdk.getRegistrationClient();
        String currentRegistrationId = FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "FCM Token is: " + currentRegistrationId);

        // With a non-empty token, re-registration is needed whenever it differs from the stored
        // id, including when none is stored.
        if (currentRegistrationId != null && currentRegistrationId.length() != 0) {
            Logger.d(TAG, "Re-Registration test: " + currentRegistrationId +
                    " (" + rc.getStoredRegistrationId(appContext) + ")");
            ans = !currentRegistrationId.equals(rc.getStoredRegistrationId(appContext));
            if (ans)
                Logger.d(TAG, "Re-registration is needed");
        } else {
            // No token yet: re-registration is reported as needed only when an id was previously
            // stored.
            ans = rc.getStoredRegistrationId(appContext).length() > 0;
        }

        return ans;
    }

    /**
     * Refresh registration id with FCM
     * @param appContext App context
     * @return true if a token was available and registration has been handled
     */
    @Override
    public boolean reRegister(Context appContext) {
        boolean ret = false;
        String token = FirebaseInstanceId.getInstance().getToken();
        // Without a token nothing is sent and false is returned; a later token refresh can
        // complete the registration.
        if (token != null) {
            DeliveryChannel.handleOnRegisterationEvent(appContext, token, false);
            ret = true;
        }

        return ret;
    }

    /**
     * Register for a registration id with FCM service
     * @param appContext App context
     * @return true if registration has been made
     */
    @Override
    public boolean register(Context appContext) {
        // Same handling as reRegister: registration proceeds only once FCM has a token.
        boolean ret = false;
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            DeliveryChannel.handleOnRegisterationEvent(appContext, token, false);
            ret = true;
        }
        return ret;
    }

    @Override
    public String getChannelType() {
        return "FCM";
    }
}

package com.ibm.mce.sdk.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.registration.RegistrationPreferences;
import com.ibm.mce.sdk.util.Logger;

/**
 * GCM registration: the token GCM gives for the sender id, kept until the app version changes.
 */
public class Gcm {
    public static final String TAG = "Gcm";

    /**
     * Registers with GCM and hands the token to the delivery channel; false when GCM fails.
     */
    public static boolean register(Context context) {
        try {
            String senderId = MceSdk.getRegistrationClient().getSenderId(context);
            // The registration call blocks on the network, so it must run off the main thread.
            String token = GoogleCloudMessaging.getInstance(context).register(senderId);
            // The new token goes to the delivery channel before true is returned.
            DeliveryChannel.handleOnRegisterationEvent(context, token, true);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "GCM registration failed", e);
            return false;
        }
    }

    /**
     * The stored token, or "" when there is none or it was taken by another app version.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = RegistrationPreferences.getRegistrationId(context);
        // Returns "" rather than null when no token is stored.
        if (registrationId == null || registrationId.length() == 0) {
            return "";
        }
        // A token stored under another app version is treated as none.
        if (RegistrationPreferences.getApplicationVersionNumber(context) != getAppVersion(context)) {
            return "";
        }
        return registrationId;
    }

    public static int getAppVersion(Context context) {
        return RegistrationClientImpl.getVersion(context);
    }
}

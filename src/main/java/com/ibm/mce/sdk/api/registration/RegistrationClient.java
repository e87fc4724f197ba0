/*
 * Starts the SDK with a configuration. It reports the app key, the sender id, the registration
 * details and whether the SDK was initiated.
 */
package com.ibm.mce.sdk.api.registration;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdkConfiguration;

public interface RegistrationClient {
    void start(Context context, MceSdkConfiguration config);

    String getAppKey(Context context);

    String getSenderId(Context context);

    RegistrationDetails getRegistrationDetails(Context context);

    boolean isSdkInitiated(Context context);
}

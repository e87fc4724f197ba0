/*
 * The ids and push token from registration, and the push registration state.
 */
package com.ibm.mce.sdk.api.registration;

public interface RegistrationDetails {
    String getChannelId();

    String getUserId();

    String getPushToken();

    boolean isPushRegistered();
}

package com.ibm.mce.sdk.api.notification;

/**
 * The "mce" part of a push message.
 */
public interface MceNotificationPayload {
    String getAttribution();

    String getMailingId();

    String getGroup();
}

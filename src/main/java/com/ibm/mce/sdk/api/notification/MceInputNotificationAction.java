package com.ibm.mce.sdk.api.notification;

/**
 * An action that takes a reply typed into the notification.
 */
public interface MceInputNotificationAction extends MceNotificationAction {
}

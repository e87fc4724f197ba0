package com.ibm.mce.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * An action that is performed for a notification.
 */
public interface MceNotificationAction {
	/**
	 * Implementations are looked up by action type in MceNotificationActionRegistry and may be
	 * called from any thread that dispatches notifications, so shared state inside them needs its
	 * own guarding.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * Invoked when the app responds to an action-type, when the app is in the background or the foreground.
	 *
	 * @param context The current context in which the notification is instantiated
	 * @param type A key that describes the type of this notification action
	 * @param name The name of the action
	 * @param payload The action payload
	 * @param value The resource value that was passed in the notification
	 * @param notificationPayload The payload of the notification
	 * @param wasAppInForeground TRUE indicates the app was in the foreground. FALSE indicates the app was in the background.
	 */
	public void handleAction(Context context, String type, String name, String payload, String value, Map<String, String> notificationPayload, boolean wasAppInForeground);

	/**
	 * Indicates whether the notification of this action should be displayed.
	 *
	 * @param context The current context in which the notification is instantiated
	 * @param notificationDetails The notification details
	 * @param payload The notification payload
	 * @return TRUE to display the notification, FALSE otherwise.
	 */
	public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle payload);

	/**
	 * Initializes the action.
	 *
	 * @param context The current context in which the notification is instantiated
	 * @param state The initial state of the action
	 */
	void init(Context context, JSONObject state);

	/**
	 * Called when changes are made to this action's state.
	 *
	 * @param context The current context in which the notification is instantiated
	 * @param state The updated state of the action
	 */
	void update(Context context, JSONObject state);	
}

package com.ibm.mce.sdk.api.notification;

import com.ibm.mce.sdk.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of custom notification type implementations by type name.
 */
public class MceNotificationTypeRegistry {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2019, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	public static final String TAG = "MceNotificationTypeRegistry";
	/**
	 * Concurrent map, so registration may race safely with lookup; null names throw on every
	 * access.
	 */
	public static final Map<String, MceNotificationType> NAME_TO_TYPE = new ConcurrentHashMap<String, MceNotificationType>();
	
	/**
	 * Returns a notification type for a given name.
	 * 
	 * @param typeName the matching type that you registered.
	 * @return The notification type registered for the given name, or null.
	 */
	public static MceNotificationType getNotificationType(String typeName) {
		// Unlike the action registry, there is no fallback here; callers must handle null.
		return NAME_TO_TYPE.get(typeName);
	}
	
	/**
	 * Registers a custom notification type for a type name.
	 *
	 * @param typeName The type name with which the notification is registered.
	 * @param notificationType The implementation of {@link MceNotificationType} or null to de-register.
	 */
	public static void registerNotificationType(String typeName, MceNotificationType notificationType) {
		// Logged before the change, including de-registration, where the type shows as null.
		Logger.d(TAG, "Registering notification type name " + typeName + " with type " + notificationType);

		// A null implementation removes the name; a repeated name replaces the earlier type.
		if (notificationType == null) {
			NAME_TO_TYPE.remove(typeName);
		} else {
			NAME_TO_TYPE.put(typeName, notificationType);
		}
	}
}

package com.ibm.mce.sdk.api.notification;

/**
 * An object used to access data exported from a notification.
 */
public interface NotificationDetails {
	/**
	 * Read-only view of a received notification. Only getAction and getType document null as a
	 * possible result.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * Returns the action of this notification.
	 *
	 * @return The action or null if not specified
	 */
	Action getAction();

	/**
	 * Returns the expandable content of this notification.
	 *
	 * @return The expandable content for this notification
	 */
	Expandable getExpandable();

	/**
	 * Returns the URL to the notification icon image.
	 *
	 * @return The icon associated with this notification
	 */
	String getIconUrl();

	/**
	 * Returns the lights settings associated with this notification.
	 *
	 * @return The lights settings of the notification
	 */
	int[] getLights();

	/**
	 * Returns the payload of this notification.
	 *
	 * @return The notification payload
	 */
	MceNotificationPayload getMceNotificationPayload();

	/**
	 * Returns the text of the notification.
	 *
	 * @return The notification message
	 */
	String getMessage();

	/**
	 * Returns the number of this notification.
	 *
	 * @return The notification number
	 */
	int getNumber();

	/**
	 * Returns the payload of this notification as a string.
	 *
	 * @return The notification payload string
	 */
	String getPayload();

	/**
	 * Returns the title of the notification.
	 *
	 * @return The title of this notification
	 */
	String getSubject();

	/**
	 * Returns the type to which this notification has been registered.
	 *
	 * @return The notification type or null
	 */
	String getType();

	/**
	 * Returns the vibration pattern specified for the notification.
	 *
	 * @return The vibration pattern durations in milliseconds
	 */
	long[] getVibratePattern();

	/**
	 * Returns whether this notification's sound setting is enabled or disabled.
	 *
	 * @return TRUE if notification sound is enabled. FALSE otherwise.
	 */
	boolean isSoundEnabled();

	/**
	 * Returns whether this notification's vibrate setting is enabled or disabled.
	 *
	 * @return TRUE if notification vibration is enabled. FALSE otherwise.
	 */
	boolean isVibrateEnabled();

	/**
	 * Returns whether this notification's lights mode is enabled or disabled.
	 *
	 * @return TRUE if notification lights mode is enabled. FALSE otherwise.
	 */
	boolean isLightsEnabled();

	/**
	 * Returns the ID of the notification sound resource specified for this notification.
	 *
	 * @return The notification sound resource ID
	 */
	Integer getSoundResourceId();

	/**
	 * Returns whether this notification has high priority.
	 *
	 * @return TRUE if the notification has high priority. FALSE otherwise.
	 */
	boolean isHighPriority();

	/**
	 * Returns whether this notification's content is considered sensitive.
	 *
	 * @return TRUE indicates that the notification is sensitive. FALSE indicates that the notification is not sensitive.
	 */
	boolean isSensitive();
}

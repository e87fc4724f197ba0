package com.ibm.mce.sdk.api.notification;

import android.content.Context;

/**
 *  An interface for customization opportunities with notification client behavior.
 */
public interface NotificationsClient {
	/**
	 * Every method takes a Context, so state is read or written per application rather than held
	 * in this object.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * Enables or disables the default notification handler.
     *
     * @param enabled Set TRUE to enable the default notification handler. Set FALSE otherwise.
     */
    void enableDefaultNotification(Context context, boolean enabled);

    /**
     * Enables notifications for this application.
     */
    void enableNotification(Context context);

    /**
     * Disables notifications for this application.
     */
    void disableNotification(Context context);

    /**
     * Checks if the default notification handler is enabled in this application.
     *
     * @return true if the default notification handler is enabled
     */
    boolean isDefaultNotificationsEnabled(Context context);

    /**
     * Checks if notifications are enabled for this application.
     *
     * @return true if notifications are enabled for this app, false otherwise
     */
    boolean isNotificationEnabled(Context context);

    /**
     * Changes the notification layout resources for a given expandableType.
     *
     * @param context The current context in which the notification is instantiated
     * @param expandableType The expandable type whose layout is changed
     * @param layoutId The layout resource ID
     * @param iconId The icon resource ID used for this notification 
     * @param iconBackgroundId The resource ID of the icon's background
     * @param subViewIds The resource IDs of the views in the layout
     */
    void setCustomNotificationLayout(Context context, String expandableType, int layoutId, int iconId, int iconBackgroundId, int ... subViewIds);

    /**
     * Access to the per-application sound, light, vibration, icon and channel settings applied to
     * notifications.
     */
    public NotificationsPreference getNotificationsPreference();
}

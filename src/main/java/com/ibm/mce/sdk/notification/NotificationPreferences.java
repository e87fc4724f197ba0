/*
 * Static accessors that keep notification settings in the shared Preferences store under fixed
 * string keys, with defaults applied on read. Custom layouts are saved per id as JSON text under a
 * prefixed key. The other settings are single booleans, an int icon resource and a channel id
 * string, so other classes reach the same entries through these methods.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPreferences extends Preferences {
	public static final String TAG = "NotificationPreferences";

	public static final String NOTIF_ICON = "NOTIF_ICON";
	
	public static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
	
	public final static String ENABLE_NOTIF = "ENABLE_NOTIF";
	
	public static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
	
	public static final String GROUP_BY_ATTRIBUTION = "GROUP_BY_ATTRIBUTION";
	
	/**
	 * Joined with a layout id to form its key, so id "promo" is stored under
	 * "customNotifLayout.promo".
	 */
	public static final String CUSTOM_NOTIF_LAYOUT_PREFIX = "customNotifLayout.";

	public static void enableDefaultNotification(Context context, boolean enable) {
		Preferences.setBoolean(context, ENABLE_SDK_DEF_NOTIF, enable);
	}
	
	public static void enableGroupByAttribution(Context context, boolean enable) {
		Preferences.setBoolean(context, GROUP_BY_ATTRIBUTION, enable);
	}
	
	public static void enableNotification(Context context, boolean enable) {
		Preferences.setBoolean(context, ENABLE_NOTIF, enable);
	}
	
	/**
	 * Returns null when no layout was saved for the id, and also when the saved text is not valid
	 * JSON, logging the second case; otherwise rebuilds the layout through CustomLayout.fromJSON.
	 */
	public static NotificationsUtility.CustomLayout getCustomNotificationLayout(Context context, String id) {
		try {
			String json = Preferences.getString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + id, null);
			if (json == null)
				return null;
			return NotificationsUtility.CustomLayout.fromJSON(new JSONObject(json));
		} catch (JSONException e) {
			Logger.e(TAG, "Failed to re-create custom layout " + id, e);
			return null;
		}
	}
	
	/**
	 * Reads the same stored entry as NotificationsPreferenceImpl.getIcon, since both use the key
	 * text "NOTIF_ICON", and falls back to the platform default app icon when it is unset.
	 */
	@Deprecated
	public static int getNotifIcon(Context context) {
		return Preferences.getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
	}
	
	public static String getNotificationChannelId(Context context) {
		return Preferences.getString(context, NOTIFICATION_CHANNEL_ID, null);
	}

	/**
	 * Both enable flags default to true and grouping defaults to false, so notifications count as
	 * enabled until a false value is written.
	 */
	public static boolean isDefaultNotificationEnabled(Context context) {
		return Preferences.getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
	}
	
	public static boolean isGroupByAttribution(Context context) {
		return Preferences.getBoolean(context, GROUP_BY_ATTRIBUTION, false);
	}
	
	public static boolean isNotificationEnabled(Context context) {
		return Preferences.getBoolean(context, ENABLE_NOTIF, true);
	}

	/**
	 * If serialization throws JSONException the error is only logged, and any value already stored
	 * for that id is left in place.
	 */
	public static void setCustomNotificationLayout(Context context, String id, NotificationsUtility.CustomLayout layout) {
		try {
			Preferences.setString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + id,
					layout.toJSON().toString());
		} catch (JSONException e) {
			Logger.e(TAG, "Failed to create custom layout " + id, e);
		}
	}
	
	@Deprecated
	public static void setNotifIcon(int resourceId, Context context) {
		Preferences.setInt(context, NOTIF_ICON, resourceId);
	}
	
	public static void setNotificationChannelId(Context context, String id) {
		Preferences.setString(context, NOTIFICATION_CHANNEL_ID, id);
	}
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
}

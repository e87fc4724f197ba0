/*
 * Implements the public notifications client by passing settings to NotificationPreferences and
 * handing out one shared NotificationsPreferenceImpl instance. Enabling and disabling write the
 * flag on a new background thread, so these calls return before the value changes. Enabling also
 * asks the registration client for the registration details and turns notifications on only once a
 * channel id exists. A custom layout is checked by inflating it and probing the given view ids
 * before NotificationsUtility stores it.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;
import com.ibm.mce.sdk.util.Logger;

public class NotificationsClientImpl implements NotificationsClient {
	public static final String TAG = "NotificationsClient";
	
	/**
	 * Holds no fields, so this one instance serves every caller of getNotificationsPreference.
	 */
	public static final NotificationsPreference NOTIFICATION_PREFERENCES = new NotificationsPreferenceImpl();
	
	/**
	 * The flag is written on the new thread after this method returns, so an isNotificationEnabled
	 * call made straight away may still report true.
	 */
	@Override
	public void disableNotification(final Context context) {
		Logger.d(TAG, "SDK disable notifications was called");

		new Thread(new Runnable() {
			@Override
			public void run() {
				NotificationPreferences.enableNotification(context, false);
				
				Logger.d(TAG, "Notifications are disabled");
			}
		}).start();
	}

	@Override
	public void enableDefaultNotification(Context context, boolean enable) {
		NotificationPreferences.enableDefaultNotification(context, enable);
		
		Logger.d(TAG, "Default notifications enabled was set to " + enable);
	}

	/**
	 * There are three outcomes on the worker thread. With a channel id and notifications off, the
	 * flag is set to true. If notifications are already on, only a log entry is made. Otherwise no
	 * channel id is present and nothing changes.
	 */
	@Override
	public void enableNotification(final Context context) {
		Logger.d(TAG, "SDK enable notifications was called");

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() != null
						&& !isNotificationEnabled(context)) {
					NotificationPreferences.enableNotification(context, true);
					
					Logger.d(TAG, "Notifications are enabled");
				}
				else if (isNotificationEnabled(context)) {
					Logger.d(TAG, "Notifications enabling failed - notifications are already enabled");
				}
				else {
					Logger.d(TAG, "Notifications enabling failed - server registration was not performed");
				}
			}
		}).start();
	}

	@Override
	public NotificationsPreference getNotificationsPreference() {
		return NOTIFICATION_PREFERENCES;
	}

	@Override
	public boolean isDefaultNotificationsEnabled(Context context) {
		return NotificationPreferences.isDefaultNotificationEnabled(context);
	}

	@Override
	public boolean isNotificationEnabled(Context context) {
		return NotificationPreferences.isNotificationEnabled(context);
	}

	/**
	 * A textViewId or imageViewId of 0 skips that check. Every action id must resolve to a view in
	 * the inflated layout, and whether each one is a TextView is recorded at the same position:
	 * actions {a, b}, where a is a TextView and b an ImageView, give {true, false}. With null or
	 * empty action ids, actionIsText stays null.
	 */
	@Override
	public void setCustomNotificationLayout(Context context, String id,
			int layoutId, int textViewId, int imageViewId,
			int... actionIds) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(layoutId, null);
			if (layout == null)
				throw new IllegalArgumentException("Layout was not found");
			
			if (textViewId != 0) {
				View view = layout.findViewById(textViewId);
				if (!(view instanceof TextView))
					throw new IllegalArgumentException("textViewId view is not a text view");
			}
			if (imageViewId != 0) {
				View view = layout.findViewById(imageViewId);
				if (!(view instanceof ImageView))
					throw new IllegalArgumentException("imageViewId view is not an image view");
			}
			
			boolean[] actionIsText = null;
			if (actionIds != null && actionIds.length > 0) {
				actionIsText = new boolean[actionIds.length];
				for (int i = 0; i < actionIds.length; i++) {
					View view = layout.findViewById(actionIds[i]);
					if (view == null)
						throw new IllegalArgumentException("Could not find action view #" + i);
					actionIsText[i] = view instanceof TextView;
				}
			}
			
			NotificationsUtility.setCustomLayout(context, id, layoutId,
					textViewId, imageViewId, actionIds, actionIsText);
		} catch (Exception e) {
			// Every failure, including the IllegalArgumentExceptions thrown above and any
			// inflation error, is logged and then rethrown as a RuntimeException with the cause
			// attached.
			Logger.e(TAG, "Failed to create custom layout " + id);
			throw new RuntimeException("Failed to create custom layout " + id, e);
		}
	}
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
}

package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.gcm.Gcm;
import com.ibm.mce.sdk.notification.NotificationsUtility;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to handle delivery channel operation <br>
 * It is implemented by each delivery channel
 */
public abstract class DeliveryChannelImpl {

	/** A tag to produce meaningful logs */
	public static final String TAG = "DeliveryChannelImpl";

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static class StringJson {

		public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

		/**
		 * A null array gives null, and an empty array gives an empty list. Order is preserved.
		 */
		public static List<String> fromJSONArray(JSONArray jsonArray) throws JSONException {
			if (jsonArray == null) {
				return null;
			}

			int c = jsonArray.length();
			List<String> list = new ArrayList<>(c);
			for (int i = 0; i < c; i++) {
				list.add(jsonArray.getString(i));
			}
			return list;
		}

		/**
		 * A null array gives null. Items are appended in array order.
		 */
		public static JSONArray toJSONArray(String[] list) throws JSONException {
			if (list == null) {
				return null;
			}

			JSONArray jsonList = new JSONArray();
			for (String item : list) {
				jsonList.put(item);
			}
			return jsonList;
		}

		/**
		 * A null list gives null. Items are appended in iteration order.
		 */
		public static JSONArray toJSONArray(List<String> list) throws JSONException {
			if (list == null) {
				return null;
			}

			JSONArray jsonList = new JSONArray();
			for (String item : list) {
				jsonList.put(item);
			}
			return jsonList;
		}

	}

	/**
	 * The broadcast is limited to this app's package. It forwards the source intent's action,
	 * package and extras, so intent must be non-null.
	 */
	public void broadcastFeedback(Context context, String notification, Intent intent) {
		Intent intentBroadcast = new Intent();

		intentBroadcast.setPackage(context.getPackageName());
		intentBroadcast.setAction("com.ibm.mce.sdk.NOTIFIER");
		intentBroadcast.putExtra("FEEDBACK_KEY", notification);
		intentBroadcast.putExtra("com.ibm.mce.sdk.INTENT_ACTION", intent.getAction());
		intentBroadcast.putExtra("com.ibm.mce.sdk.INTENT_PACKAGE", intent.getPackage());
		intentBroadcast.putExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS", intent.getExtras());
		context.sendBroadcast(intentBroadcast);
	}

	public abstract String getAppKey(MceSdkConfiguration cfg);

	public abstract String getChannelType();

	/**
	 * Returns the implementation specific registration ID. Will be overridden by the actual delivery
	 * channel implementation.
	 *
	 * @return string representing the delivery channel specific registration id
	 */
	public abstract String getRegistrationIdInternal(Context context);

	public void initializeApplication(Context context) {}

	public abstract void initializeChannel(Context context, MceSdkConfiguration cfg);

	public abstract boolean isEnabledInMCEProperties(MceSdkConfiguration cfg);

	public abstract boolean isReRegistrationNeeded(Context context);

	public abstract boolean reRegister(Context context);

	public abstract boolean register(Context context);

	/**
	 * @return the delivery channel registration id, or "" if the delivery channel is disabled
	 */
	public String getRegistrationId(Context context) {
		Logger.d(TAG, "Is delivery channel enabled: "
				+ RegistrationPreferences.isDeliveryChannelEnabled(context));
		if (RegistrationPreferences.isDeliveryChannelEnabled(context)) {
			String registrationId = getRegistrationIdInternal(context);
			Logger.d(TAG, "Got registration id: " + registrationId);
			return registrationId;
		} else {
			return ""; // push is disabled in app - return empty registration id
		}
	}

	/**
	 * This method should be called upon registration/unregistration with a delivery channel (GCM,
	 * etc.). It should update the internal preferences with the given data, broadcast the delivery
	 * channel registration event (if needed) and inform the registration queue manager of
	 * success.
	 * 
	 * @param context
	 *            Application's context.
	 * @param regId
	 *            The new delivery channel registration ID.
	 * @param isSuccess
	 *            Should be set to true if this is a registration event and it succeeded (signals the
	 *            queue manager).
	 */
	public void handleOnRegisterationEvent(Context context, String regId, boolean isSuccess) {
		// While an old app key is set, the whole update is skipped: nothing is stored, queued,
		// broadcast or signalled.
		if (RegistrationPreferences.getOldAppKey(context) != null) {
			Logger.d(TAG, "Switching appkeys, ignoring delivery channel registration update.");
			return;
		}

		String previousId = RegistrationPreferences.getRegistrationId(context);
		Logger.i(TAG, "Registered successfully with delivery channel with id: ." + regId + " ("
				+ previousId + ")");
		// The id and app version are stored before the update is queued.
		RegistrationPreferences.setRegistrationId(context, regId);
		RegistrationPreferences.setApplicationVersionNumber(context, Gcm.getAppVersion(context));
		Logger.d(TAG, "Delivery channel registration updated. Initializing sdk registration update");
		RegistrationIntentService.addToQueue(context,
				RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);

		// Broadcast only if the delivery channel ID has changed or there was no previous registration
		if (regId != null && !regId.equals(previousId)) {
			Logger.d(TAG, "Broadcasting delivery channel registration: " + regId);
			broadcastFeedback(context, Constants.Feedback.BroadcastAction.DELIVERY_CHANNEL_REGISTERED,
					null, null);
		} else {
			Logger.d(TAG, "Not broadcasting delivery channel registration: " + regId);
		}

		// The enabled flag follows the id. Null or "" disables the channel, after which
		// getRegistrationId returns "".
		RegistrationPreferences.setDeliveryChannelEnabled(context,
				regId != null && regId.length() > 0);
		// Inform the registration queue manager of success in case success is true
		if (isSuccess) {
			RegistrationQueueManger pqm = new RegistrationQueueManger(
					context);
			pqm.success();
		}

	}

	public void handleReceivedMassages(Context context, Intent intent) {
		Logger.i(TAG, "Message received from delivery channel servers");

		// With notifications disabled the message is dropped without any broadcast.
		if (MceSdk.getNotificationsClient().isNotificationEnabled(context)) {
			Logger.i(TAG, "Message from delivery channel servers is processed");
			Bundle extras = intent.getExtras();

			// Sent before the payload is parsed, so it goes out even when showing the notification
			// later fails.
			broadcastFeedback(context, Constants.Feedback.BroadcastAction.MESSAGE_RECEIVED, extras, null);
			if (MceSdk.getNotificationsClient().isDefaultNotificationsEnabled(context)) {
				// At this point we know that showing a default notification is allowed. Need to confirm if
				// the supplied notification is in the right format, and if so show a notification.
				Logger.d(TAG, "Showing notification");
				try {
					NotificationsUtility.showNotification(context, extras);

				} catch (JSONException jsex) {
					Logger.e(TAG, "Failed to parse notification payload.", jsex);
					// This uses the intent overload so listeners get the original action, package
					// and extras of the bad message.
					broadcastFeedback(context, Constants.Feedback.BroadcastAction.ILLEGAL_MESSAGE_RECEIVED
							.toString(), intent);
				}
			} else {
				Logger.d(TAG, "Message received from delivery channel servers. "
						+ "Default notification is disabled");
			}
		} else {
			Logger.i(TAG,
					"Message received from delivery channel servers. Notifications are disabled.");
		}
	}

	public abstract boolean handleUpdatedConfig(MceSdkConfiguration cfg, Context context);

	public void initialiseComponents(Context context, MceSdkConfiguration cfg) {
		Logger.d(TAG, "Initializing components");
		// Subclasses that override this must still reach initializeChannel for the channel to
		// start.
		initializeChannel(context, cfg);
	}

	public void broadcastFeedback(Context context,
			Constants.Feedback.BroadcastAction notification,
			Bundle extras, String errorId) {
		Intent intent = new Intent();

		intent.setPackage(context.getPackageName());
		intent.setAction("com.ibm.mce.sdk.NOTIFIER");
		intent.putExtra("FEEDBACK_KEY", notification.toString());
		// The extras key is omitted when extras is null. The error id is always put, even when
		// null.
		if (null != extras) {
			intent.putExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS", extras);
		}
		intent.putExtra("com.ibm.mce.sdk.ERROR_ID_EXTRA", errorId);
		context.sendBroadcast(intent);
	}
}

/*
 * Routes the SDK's delivery-channel calls to one DeliveryChannelImpl chosen at run time.
 * setDeliveryChannel stores the implementation's class name in RegistrationPreferences and
 * refreshes the cache. getDeliveryChannelImpl(Context) then creates that class by reflection and
 * caches it in the shared static field, guarded by CHANNEL_RETRIEVE_LOCK. Until a class name is
 * stored, lookups return the inert SDK_NOT_INITIALIZED object, so initialiseComponents must run
 * before calls are forwarded to a real channel. Most public methods follow the same pattern: look
 * up the implementation, fall back to probing, and forward the call.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.util.Logger;

/**
 * This class is used to handle delivery channels
 */
public class DeliveryChannel {

	/** A tag to produce meaningful logs */
	public static final String TAG = "DeliveryChannel";

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	// the locker object for static variable synchronization (getDeliveryChannelImpl)
	public static final Object CHANNEL_RETRIEVE_LOCK = new Object();

	/** An instance of the delivery channel implementation */
	public static DeliveryChannelImpl deliveryChannelImpl = null;

	/**
	 * A static class to implement the delivery channel implementation for Unknown. No operation will
	 * work properly with this delivery channel implementation.
	 */
	public static class UnknownDeliveryChannel extends DeliveryChannelImpl {
		/**
		 * The private constructor means instances come only from this class, as the fallback when
		 * probing or reflective loading fails.
		 */
		private UnknownDeliveryChannel() {}

		/**
		 * Every method here except handleUpdatedConfig logs an error and returns null or false, so
		 * callers see "no app key", "not registered" and "nothing to do" instead of an exception.
		 */
		public String getAppKey(MceSdkConfiguration cfg) {
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		public String getChannelType() {
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		public String getRegistrationIdInternal(Context context) {
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		public void initializeChannel(Context context, MceSdkConfiguration cfg) {
			Logger.e(TAG, "No delivery channel found");
		}

		public boolean isEnabledInMCEProperties(MceSdkConfiguration cfg) {
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		public boolean isReRegistrationNeeded(Context context) {
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		public boolean reRegister(Context context) {
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		public boolean register(Context context) {
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		/**
		 * Unlike the other overrides, this one returns false without logging.
		 */
		@Override
		public boolean handleUpdatedConfig(MceSdkConfiguration cfg, Context context) {
			return false;
		}
	}

	/**
	 * Silent no-op channel, returned while no implementation class name has been stored yet.
	 */
	public static class SdkNotInitialized extends DeliveryChannelImpl {

		/**
		 * With a private constructor, SDK_NOT_INITIALIZED is the only instance.
		 */
		private SdkNotInitialized() {}

		@Override
		public String getAppKey(MceSdkConfiguration cfg) {
			return null;
		}

		@Override
		public String getChannelType() {
			return null;
		}

		@Override
		public String getRegistrationIdInternal(Context context) {
			return null;
		}

		@Override
		public void initializeChannel(Context context, MceSdkConfiguration cfg) {}

		@Override
		public boolean isEnabledInMCEProperties(MceSdkConfiguration cfg) {
			return false;
		}

		@Override
		public boolean isReRegistrationNeeded(Context context) {
			return false;
		}

		@Override
		public boolean reRegister(Context context) {
			return false;
		}

		@Override
		public boolean register(Context context) {
			// this is not a real implementation
			return false;
		}

		@Override
		public boolean handleUpdatedConfig(MceSdkConfiguration cfg, Context context) {
			// no real implementation of handling - delivery channel not initialized yet
			return false;
		}

	}

	/**
	 * This sentinel is returned but never cached in deliveryChannelImpl, so each later lookup
	 * checks the stored class name again.
	 */
	public static final DeliveryChannelImpl SDK_NOT_INITIALIZED = new SdkNotInitialized();

	/**
	 * If the lookup yields null, the FCM/GCM probe picks an implementation for this call only; the
	 * probe result is not cached.
	 */
	public static void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction ba, Bundle extras, String errorId) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		deliveryChannelImpl.broadcastFeedback(context, ba, extras, errorId);
	}

	/**
	 * Before initialization this resolves to SDK_NOT_INITIALIZED and returns null.
	 */
	public static String getAppKey(Context context, MceSdkConfiguration cfg) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.getAppKey(cfg);
	}

	public static String getChannelType(Context context) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.getChannelType();
	}

	/**
	 * Returns the cached field without loading anything, so it can be null.
	 * getDeliveryChannelImpl(Context) uses it for its re-check under the lock.
	 */
	public static DeliveryChannelImpl getDeliveryChannelImpl() {
		return deliveryChannelImpl;
	}

	/**
	 * Maps the stored class name back to the enum. It returns null when nothing is stored or when
	 * the name is neither of the two known channels.
	 */
	public static MceSdkConfiguration.MessagingService getMessagingService(Context context) {
		String delChanImpl = RegistrationPreferences.getDeliveryChannelImpl(context);
		if ("com.ibm.mce.sdk.fcm.FcmDeliveryChannel".equals(delChanImpl)) {
			return MceSdkConfiguration.MessagingService.fcm;
		}
		if ("com.ibm.mce.sdk.gcm.GcmDeliveryChannel".equals(delChanImpl)) {
			return MceSdkConfiguration.MessagingService.gcm;
		}
		return null;
	}

	/**
	 * FCM is chosen only when both the Firebase class and FcmDeliveryChannel load. Any Throwable,
	 * including a failed cast, falls through to GCM, and a second failure yields a new
	 * UnknownDeliveryChannel.
	 */
	public static DeliveryChannelImpl getRealDeliveryChannelImpl() {
		try {
			// Check for FCM
			Class.forName("com.google.firebase.iid.FirebaseInstanceId");
			DeliveryChannelImpl deliveryChannelImpl = (DeliveryChannelImpl) Class
					.forName("com.ibm.mce.sdk.fcm.FcmDeliveryChannel").newInstance();
			Logger.d(TAG, "Fcm delivery channel impl: " + deliveryChannelImpl);
			return deliveryChannelImpl;
		} catch (Throwable t) {
			Logger.d(TAG, "FCM not found. Trying GCM");
		}

		try {
			// Check for GCM
			DeliveryChannelImpl deliveryChannelImpl = (DeliveryChannelImpl) Class
					.forName("com.ibm.mce.sdk.gcm.GcmDeliveryChannel").newInstance();
			Logger.d(TAG, "Gcm delivery channel impl: " + deliveryChannelImpl);
			return deliveryChannelImpl;
		} catch (Throwable t) {
			Logger.e(TAG, "GCM not found - using unknown delivery channel");
			return new UnknownDeliveryChannel();
		}
	}

	/**
	 * @return the delivery channel registration id, or null if there is no channel ID yet
	 */
	public static String getRegistrationId(Context context) {
		// A missing channel ID short-circuits to null without resolving an implementation.
		if (RegistrationPreferences.getChannelId(context) == null) {
			return null; // not yet registered, since we have no channel ID.
		}

		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);
		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		if (deliveryChannelImpl != null) {
			// The implementation's getRegistrationId returns "" when the delivery channel is
			// disabled in preferences, so callers must tell null (unregistered) apart from ""
			// (disabled).
			return deliveryChannelImpl.getRegistrationId(context);
		} else {
			return null;
		}
	}

	/**
	 * Forwards to the implementation, which updates the stored registration ID, queues an SDK
	 * registration update and may broadcast.
	 */
	public static void handleOnRegisterationEvent(Context context, String regId, boolean success) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		deliveryChannelImpl.handleOnRegisterationEvent(context, regId, success);
	}

	public static void handleReceivedMassages(Context context, Intent intent) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		deliveryChannelImpl.handleReceivedMassages(context, intent);
	}

	/**
	 * Before initialization this returns false, because SdkNotInitialized handles nothing.
	 */
	public static boolean handleUpdatedConfig(MceSdkConfiguration cfg, Context context) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}

		return deliveryChannelImpl.handleUpdatedConfig(cfg, context);
	}

	public static void initialiseComponents(Context context, MceSdkConfiguration cfg) {
		// Storing the choice first also refreshes the cache, so the lookup below loads the newly
		// selected class instead of a stale or sentinel one.
		DeliveryChannel.setDeliveryChannel(context, cfg.getMessagingService());

		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);
		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		deliveryChannelImpl.initialiseComponents(context, cfg);
	}

	/**
	 * Returns true only if the ADM class is on the classpath. Only ClassNotFoundException is
	 * caught, so other linkage errors propagate to the caller.
	 */
	public static boolean isADMAvailable() {
		boolean isADMfound = false;
		try {
			/** For checking if the Amazon Devices are present **/
			Class.forName("com.amazon.device.messaging.ADM");
			isADMfound = true;
		} catch (ClassNotFoundException e) {
			isADMfound = false;
		}
		return isADMfound;
	}

	public static boolean isEnabledInMCEProperties(Context context, MceSdkConfiguration cfg) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);

		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.isEnabledInMCEProperties(cfg);
	}

	public static boolean isReRegistrationNeeded(Context context) {
		// no channel ID, so we are not registered yet. Therefore no need for re-registration.
		if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
			return false;
		}

		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);
		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.isReRegistrationNeeded(context);
	}

	public static boolean reRegister(Context context) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);
		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.reRegister(context);
	}

	public static void refreshDeliveryChannel(Context context) {
		// Clearing and reloading under the lock keeps other threads on the locked path of
		// getDeliveryChannelImpl from loading in between. The unlocked fast path can still read
		// the field during the swap.
		synchronized (CHANNEL_RETRIEVE_LOCK) {
			deliveryChannelImpl = null;
			// If no class name is stored, the field stays null and the sentinel result is
			// discarded.
			getDeliveryChannelImpl(context);
		}
	}

	public static boolean register(Context context) {
		DeliveryChannelImpl deliveryChannelImpl = getDeliveryChannelImpl(context);
		if (deliveryChannelImpl == null) {
			deliveryChannelImpl = getRealDeliveryChannelImpl();
		}
		return deliveryChannelImpl.register(context);
	}

	/**
	 * Any value other than fcm, including null, selects GCM.
	 */
	public static void setDeliveryChannel(Context context, MceSdkConfiguration.MessagingService mcService) {
		if (mcService == MceSdkConfiguration.MessagingService.fcm) {
			Logger.d(TAG, "Setting delivery channel to FCM");
			RegistrationPreferences.setDeliveryChannelImpl(context,
					"com.ibm.mce.sdk.fcm.FcmDeliveryChannel");
		} else {
			Logger.d(TAG, "Setting delivery channel to GCM");
			RegistrationPreferences.setDeliveryChannelImpl(context,
					"com.ibm.mce.sdk.gcm.GcmDeliveryChannel");
		}
		// Refreshing drops the cached instance so that the next lookup uses the class name just
		// written.
		refreshDeliveryChannel(context);
	}

	/**
	 * Double-checked lazy loading: the unlocked check at the top serves the common case, and the
	 * re-check under the lock stops two threads from both creating an instance.
	 */
	public static DeliveryChannelImpl getDeliveryChannelImpl(Context context) {
		if (deliveryChannelImpl != null) {
			Logger.d(TAG, "Delivery channel impl is: " + deliveryChannelImpl);
			return deliveryChannelImpl;
		}

		synchronized (CHANNEL_RETRIEVE_LOCK) {
			if (getDeliveryChannelImpl() == null) {
				String delChanClass = RegistrationPreferences.getDeliveryChannelImpl(context);
				if (delChanClass == null) {
					// Returned without caching, so once setDeliveryChannel stores a name, the next
					// call loads it.
					return SDK_NOT_INITIALIZED;
				}
				try {
					// The stored class must have a public no-argument constructor and extend
					// DeliveryChannelImpl; otherwise the catch below handles the failure.
					deliveryChannelImpl = (DeliveryChannelImpl) Class.forName(delChanClass).newInstance();
					Logger.d(TAG, "Delivery channel impl created: " + deliveryChannelImpl);
				} catch (Throwable t) {
					Logger.e(TAG, "Failed to load delivery channel", t);
					// The fallback is cached, so later calls do not retry the failed load until
					// refreshDeliveryChannel clears it.
					deliveryChannelImpl = new UnknownDeliveryChannel();
				}
			}
			return deliveryChannelImpl;
		}

	}

}

/*
 * Collects the string keys, event names and defaults that the SDK shares, grouped by use into
 * nested interfaces: notification payload and local-data keys, session defaults and event names,
 * manifest metadata names, feedback broadcast action and extras, and notification action extras.
 * Every field is implicitly public, static and final, and each is a compile-time constant, so code
 * compiled against it holds a copy of the value and must be recompiled after a change. Keys are
 * matched as exact, case-sensitive strings, so the value decides what is read, not the constant's
 * name.
 */
package com.ibm.mce.sdk.api;

/**
 * A series of common constants used throughout the SDK.
 * 
 */
public interface Constants {
	
	/**
	 * The ${YEAR} text stays in the string as written, because Java does no substitution inside
	 * string literals.
	 */
	static final String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of Northwind Labs\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

	/**
	 * A series of constants used for notifications.
	 *
	 */
	static interface Notifications {
		/**
		 * Most entries in this group are short field names, but it also holds one event-type value
		 * and three package-qualified local-data keys.
		 */
		public static final String NAME_KEY = "name";
		public static final String SUBJECT_KEY = "subject";
		public static final String MESSAGE_KEY = "message";
		/**
		 * MCE_NOTIFICATION_ID_KEY, MCE_INPUT_VALUE_KEY and MCE_NOTIFICATION_CANCEL_ON_CLICK_KEY
		 * start with mce., so they differ from MCE_PAYLOAD_KEY, whose value is just mce.
		 */
		public static final String MCE_NOTIFICATION_ID_KEY = "mce.notif.id";
		public static final String MCE_PAYLOAD_KEY = "mce";
		public static final String MCE_INPUT_VALUE_KEY = "mce.input.value";
		public static final String MCE_NOTIFICATION_CANCEL_ON_CLICK_KEY = "mce.notif.cancel";
		public static final String PAYLOAD_KEY = "payload";
		public static final String TYPE_KEY = "type";

		// notification action fields
		public static final String EXPANDABLE_KEY = "expandable";

		public static final String ALERT_KEY = "alert";
		public static final String SOUND_KEY = "sound";
		public static final String SOUND_ENABLED_KEY = "soundEnabled";
		/**
		 * The value is vibrate, not vibrateEnabled, so it breaks the pattern of SOUND_ENABLED_KEY;
		 * LIGHTS_ENABLED_KEY likewise maps to plain lights.
		 */
		public static final String VIBRATE_ENABLED_KEY = "vibrate";
		public static final String VIBRATE_PATTERN_KEY = "vibratePattern";
		public static final String BADGE_NUMBER_KEY = "badge";
		public static final String ICON_KEY = "icon";
		public static final String LIGHTS_PREFERENCES_KEY = "lightsPreferences";
		public static final String LIGHTS_ENABLED_KEY = "lights";
		/**
		 * This is a type value rather than a field name, though it sits among the keys.
		 */
		public static final String SIMPLE_NOTIFICATION_EVENT_TYPE = "simpleNotification";
		public static final String MAILING_ID_KEY = "mailingId";
		public static final String GROUP_KEY = "group";
		public static final String HIGH_PRIORITY_FLAG_KEY = "highPriority";
		public static final String SENSITIVE_FLAG_KEY = "sensitive";
		public static final String ATTRIBUTION_KEY = "attribution";
		/**
		 * Both custom keys are single generic words: image for the image URL and text for the big
		 * text.
		 */
		public static final String CUSTOM_IMAGE_URL_KEY = "image";
		public static final String CUSTOM_BIG_TEXT_KEY = "text";
		/**
		 * The two action keys are hyphenated, unlike the camel-case keys above them.
		 */
		public static final String ACTION_KEY = "notification-action";
		public static final String ACTIONS_KEY = "expandable-actions";

		// aux local data fields
		public static final String SOURCE_MCE_PAYLOAD_KEY = "com.ibm.mce.sdk.NOTIF_SOURCE_PAYLOAD";
		/**
		 * Like the key above it, these values carry the full SDK package prefix, so none of them
		 * can equal any of the short keys in this group.
		 */
		public static final String SOURCE_NOTIF_ID_KEY = "com.ibm.mce.sdk.NOTIF_SOURCE_ID";
		public static final String SOURCE_NOTIFICATION_KEY = "com.ibm.mce.sdk.NOTIF_SOURCE";
	}

	/**
	 * Session tracking is on by default, and the duration is in minutes, so the default of 20
	 * equals 20 × 60 000 = 1 200 000 ms.
	 */
	static interface Session {
		public static final boolean DEFAULT_SESSION_TRACKING_ENABLED = true;
		public static final int DEFAULT_SESSION_DURATION_IN_MINUTES = 20;

		public static final String SESSION_START_EVENT_NAME = "sessionStarted";
		public static final String SESSION_END_EVENT_NAME = "sessionEnded";
	}
	
	/**
	 * This interface contains all the meta data strings
	 * that can be specified in the AndroidManifest.xml
	 *
	 */
	static interface Metadata 
	{
		/**
		 * This key, SERVER, SENDER_ID and the two session keys are the only metadata names with
		 * the mce prefix; all the others are unprefixed.
		 */
		public static final String APP_KEY = "mceAppKey";
		public static final String SERVER = "mceServer";
		/**
		 * The beacon UUID is read under the generic name uuid.
		 */
		public static final String BEACONS_UUID = "uuid";
		public static final String REF_AREA_RADIUS = "syncRadius";
		public static final String PROVIDER_PREFERENCES = "providerPreferences";
		public static final String BEACON_FOREGROUND_SCAN_DURATION = "beaconForegroundScanDuration";
		public static final String BEACON_FOREGROUND_SCAN_INTERVAL = "beaconForegroundScanInterval";
		public static final String BEACON_BACKGROUND_SCAN_DURATION = "beaconBackgroundScanDuration";
		public static final String BEACON_BACKGROUND_SCAN_INTERVAL = "beaconBackgroundScanInterval";
		public static final String EVENTS_INTERVAL = "eventsInterval";
		public static final String SYNC_INTERVAL = "syncInterval";
		public static final String MAX_WAKE_LOCKS_PER_HOUR = "maxWakeLocksPerHour";
		public static final String LOCATIONS_SEARCH_RADIUS = "locationsSearchRadius";
		public static final String MAX_LOCATIONS_FOR_SEARCH = "maxLocationsForSearch";
		public static final String MIN_LOCATIONS_FOR_SEARCH = "minLocationsForSearch";
		public static final String LOCATION_RESPONSIVENESS = "locationResponsiveness";
		public static final String AUTO_INITIALIZE = "autoInitialize";
		public static final String AUTO_REINITIALIZE = "autoReinitialize";
		public static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
		public static final String GROUP_NOTIFICATIONS_BY_ATTRIBUTION = "groupNotificationsByAttribution";
		/**
		 * Both logging names, loglevel and logfile, are all lowercase, unlike the camel-case names
		 * around them, and must be written exactly so.
		 */
		public static final String LOG_LEVEL = "loglevel";
		public static final String LOG_TO_FILE = "logfile";
		public static final String LOG_BUFFER_SIZE = "logBufferSize";
		public static final String LOG_ITERATIONS = "logIterations";
		/**
		 * The unit is part of the name: the iteration duration is in hours, while the image cache
		 * capacities below are in megabytes.
		 */
		public static final String LOG_ITERATION_DURATION = "logIterationDurationInHours";
		public static final String SENDER_ID = "mceSenderId";
		public static final String SESSION_ENABLED = "mceSessionEnabled";
		public static final String SESSION_DURATION = "mceSessionDuration";

		public static final String USE_FILE_IMAGE_CACHE = "useFileImageCache";
		public static final String USE_IN_MEMORY_IMAGE_CACHE = "useInMemoryImageCache";
		public static final String FILE_IMAGE_CACHE_CAPACITY_IN_MB = "fileImageCacheCapacityInMB";
		public static final String IN_MEMORY_IMAGE_CACHE_CAPACITY_IN_MB = "inMemoryImageCacheCapacityInMB";
	}
	
	/**
	 * This interface contains the various types of broadcast action values that can be sent via
	 * the notifier, and the extras that come with them.
	 *
	 */
	static interface Feedback 
	{
		/**
		 * The intent action used for broadcasting user interactions
		 */
		public static final String BROADCAST_INTENT = "com.ibm.mce.sdk.NOTIFIER";
		
		/**
		 * The key used for feedback broadcasts
		 */
		public static final String BROADCAST_KEY = "FEEDBACK_KEY";

		/**
		 * The types of broadcast action values that can be sent
		 */
		public static enum BroadcastAction { MESSAGE_RECEIVED, SDK_REGISTERED, DELIVERY_CHANNEL_REGISTERED, DELIVERY_CHANNEL_UNREGISTERED, SDK_ERROR, SESSION_START, SESSION_END, NOTIFICATION_ACTION, ATTRIBUTES_OPERATION, SEND_EVENTS, ILLEGAL_MESSAGE_RECEIVED, SDK_REGISTRATION_CHANGED, SDK_REGISTRATION_UPDATED, GEOFENCE_ENTRY, GEOFENCE_EXIT, GEOFENCE_DWELL, IBEACON_ENTRY, IBEACON_EXIT, IBEACON_DWELL, LOCATION_UPDATE };

		/**
		 * The associated extras used with the broadcast actions
		 */
		public static final String LOCATION_EXTRA = "com.ibm.mce.sdk.LOCATION";
		/**
		 * Every extra name here carries the SDK package prefix, as BROADCAST_INTENT does, while
		 * BROADCAST_KEY is the one unprefixed name in this group.
		 */
		public static final String EVENTS_EXTRA = "com.ibm.mce.sdk.EVENTS";
		public static final String BUNDLE_EXTRAS = "com.ibm.mce.sdk.BUNDLE_EXTRAS";
		public static final String ERROR_ID_EXTRA = "com.ibm.mce.sdk.ERROR_ID_EXTRA";
		public static final String PUSH_TYPE_EXTRA = "com.ibm.mce.sdk.PUSH_TYPE";
		public static final String SESSION_LENGTH_EXTRA = "com.ibm.mce.sdk.SESSION_LENGTH";
		public static final String ACTION_TYPE_EXTRA = "com.ibm.mce.sdk.ACTION_TYPE";
		public static final String INTENT_ACTION_EXTRA = "com.ibm.mce.sdk.INTENT_ACTION";
		public static final String INTENT_PACKAGE_EXTRA = "com.ibm.mce.sdk.INTENT_PACKAGE";
		public static final String ACTION_VALUE_EXTRA = "com.ibm.mce.sdk.ACTION_VALUE";
		public static final String OPERATION_TYPE_EXTRA = "com.ibm.mce.sdk.OPERATION_TYPE";
		public static final String ATTRIBUTE_KEYS_EXTRA = "com.ibm.mce.sdk.ATTRIBUTE_KEYS";
		public static final String ATTRIBUTES_EXTRA = "com.ibm.mce.sdk.ATTRIBUTES";
		public static final String EVENT_TIME_EXTRA = "com.ibm.mce.sdk.EVENT_TIME";
		public static final String GEOFENCE_EXTRA = "com.ibm.mce.sdk.GEOFENCE";
		public static final String IBEACON_EXTRA = "com.ibm.mce.sdk.IBEACON";
	}

	/**
	 * These extras use the same package prefix and name the class and the flags of a notification
	 * action.
	 */
	static interface Extra {
		public static final String NOTIF_ACTION_CLASS = "com.ibm.mce.sdk.NOTIF_ACTION_CLASS";
		public static final String NOTIF_ACTION_FLAGS = "com.ibm.mce.sdk.NOTIF_ACTION_FLAGS";
	}
}

/*
 * Keeps the SDK's registration state as named key/value entries through the string, int and
 * boolean accessors inherited from Preferences, and builds the server URLs for registration,
 * phone-home and timezone calls. Each getter reads one key and supplies its own default when
 * nothing is stored, so a caller can tell "never set" apart only where that default differs from
 * real values. Each setter writes one key, and some also copy the new value to the Logger profile.
 * The nested URL builder takes the app key, user id and channel id either from this store or from
 * the registration client, so the timezone URL reflects whatever ids have been saved here.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.util.Logger;

public class RegistrationPreferences extends Preferences
{
	public static final String TAG = "RegistrationPreferences";
	/**
	 * Single shared builder, so callers reach the URL helpers through RegistrationPreferences.URL.
	 */
	public static final RegistrationUrl URL = new RegistrationUrl();
	/**
	 * Key for the current registration id; setRegistrationId moves its previous value to
	 * OLD_REGISTRATION_ID whenever it changes.
	 */
	public static final String REGISTERATION_ID = "REGISTERATION_ID";
	public static final String OLD_REGISTRATION_ID = "OLD_REGISTRATION_ID";
	public static final String SENDER_ID = "SENDER_ID";
	public static final String SERVER_REGISTRATION_ID = "SERVER_REGISTRATION_ID";
	public static final String SDK_STOPPED = "sdkStopped";
	public static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
	public static final String REGISTERED_VERSION = "registeredVersion";
	public static final String APPLICATION_VERSION_NUMBER = "applicationVersionNumber";
	public static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
	public static final String REGISTERED_SDK_VER = "registeredSdkVer";
	public static final String SDK_INITIATED = "sdkInitiated";
    public static final String GDPR = "gdpr";
    public static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
    public static final String AUTO_REINITIALIZE = "autoReinitialize";
    public static final String CHANNEL_ID = "channelId";
    public static final String DELIVERY_CHANNEL_ENABLED = "deliveryChannelEnabled";
    public static final String DELIVERY_CHANNEL_IMPL = "deliveryChannelImpl";
    public static final String USER_ID = "userId";
    public static final String APP_KEY = "APP_KEY";
    public static final String PARAM_APPKEY = "appKey";
	public  static final String SERVER_DELIVERY_CHANNEL_REGISTERED="SERVER_DELIVERY_CHANNEL_REGISTERED";

    public static String OLD_APP_KEY = "oldAppKey";

    public static final String DEVICE_ATTRIBUTE_LOCALE = "locale";
    public static final String DEVICE_ATTRIBUTE_SDK_VERSION = "sdkVersion";
    public static final String DEVICE_ATTRIBUTE_OS_VERSION = "osVersion";
    public static final String DEVICE_ATTRIBUTE_DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_ATTRIBUTE_APPLICATION_VERSION = "applicationVersion";
    public static final String DEVICE_ATTRIBUTE_CARRIER = "carrier";

    public static String getAppKey(Context context) {
        return getString(context, APP_KEY, "");
    }

    /**
     * Returns Integer.MIN_VALUE when no number has been stored, a value distinct from any
     * non-negative version number.
     */
    public static int getApplicationVersionNumber(Context context) {
		return getInt(context, APPLICATION_VERSION_NUMBER, Integer.MIN_VALUE);
	}

    public static String getChannelId(Context context) {
        return getString(context, CHANNEL_ID, null);
    }

    public static String getDeliveryChannelImpl(Context context) {
        return getString(context, DELIVERY_CHANNEL_IMPL, null);
    }

	/**
	 * Nothing is stored here: each call reads the platform's ANDROID_ID setting, so the value
	 * comes from the device rather than from this preference store.
	 */
	public static String getDeviceId(Context context)
	{
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * With nothing stored, this defaults to the API level of the running device, so a first read
	 * reports the current OS version as the last updated one.
	 */
	public static int getLastUpdatedOSVer(Context context) {
		return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
	}

	/**
	 * Defaults to the running SDK's version number when unset, the same approach as the OS-version
	 * getter.
	 */
	public static String getLastUpdatedSDKVer(Context context) {
		return getString(context, LAST_UPDATED_SDK_VER, MceSdk.getSdkVerNumber());
	}

    public static String getOldAppKey(Context context) {
        return getString(context, OLD_APP_KEY, null);
    }

	public static String getOldRegistrationId(Context context) {
		// This is the registration ID prior to the most recent one
		return getString(context, OLD_REGISTRATION_ID, "");
	}

	public static String getRegisteredSdkVer(Context context) {
		return getString(context, REGISTERED_SDK_VER, null);
	}

	/**
	 * Returns -1 when no version has been stored.
	 */
	public static int getRegisteredVersion(Context context) {
		return getInt(context, REGISTERED_VERSION, -1);
	}

	/**
	 * Returns "" rather than null when nothing is stored, which lets setRegistrationId call equals
	 * and length on the result.
	 */
	public static String getRegistrationId(Context context) {
		// This is the most recent Registration Id.
		return getString(context, REGISTERATION_ID, "");
	}

    public static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }

    public static String getServerRegistrationId(Context context) {
        return getString(context, SERVER_REGISTRATION_ID, "");
    }

    public static String getUserId(Context context) {
        return getString(context, USER_ID, null);
    }

    /**
     * Unlike the other flags in this class, this one defaults to true when never set.
     */
    public static boolean isAutoReinitialize(Context context) {
        return getBoolean(context, AUTO_REINITIALIZE, true);
    }

    public static boolean isDeliveryChannelEnabled(Context context) {
        return getBoolean(context, DELIVERY_CHANNEL_ENABLED, false);
    }

	public static boolean isGdpr(Context context) {
		return getBoolean(context, GDPR, false);
	}

    public static boolean isInvalidateExistingUser(Context context) {
        return getBoolean(context, INVALIDATE_EXISTING_USER, false);
    }

	public static boolean isSdkInitiated(Context context) {
		return getBoolean(context, SDK_INITIATED, false);
	}

	public static boolean isSdkStopped(Context context)
	{
		return getBoolean(context, SDK_STOPPED, false);
	}

    public static boolean isServerDeliveryChannelRegistered(Context context) {
        return getBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, false);
    }

	public static void setAppKey(Context context, String appKey) {
		setString(context, APP_KEY, appKey);
	}

	public static void setApplicationVersionNumber(Context context, int versionNumber) {
		setInt(context, APPLICATION_VERSION_NUMBER, versionNumber);
	}

    /**
     * The isPush argument is stored as the auto-reinitialize flag.
     */
    public static void setAutoReinitialize(Context context, boolean isPush) {
        setBoolean(context, AUTO_REINITIALIZE, isPush);
    }

    /**
     * Besides storing the channel id, records it in the Logger profile.
     */
    public static void setChannelId(Context context, String channelId) {
        setString(context, CHANNEL_ID, channelId);
        Logger.writeToProfile("channelId", channelId);
    }

    public static void setDeliveryChannelEnabled(Context context, boolean isEnabled) {
        setBoolean(context, DELIVERY_CHANNEL_ENABLED, isEnabled);
    }

    public static void setDeliveryChannelImpl(Context context, String deliveryChannelImpl) {
        setString(context, DELIVERY_CHANNEL_IMPL, deliveryChannelImpl);
    }

	public static void setGdpr(Context context, boolean value) {
		setBoolean(context, GDPR, value);
	}

    public static void setInvalidateExistingUser(Context context, boolean invalidateExistingUser) {
        setBoolean(context, INVALIDATE_EXISTING_USER, invalidateExistingUser);
    }

	public static void setLastUpdatedOSVer(Context context, int osVer) {
		setInt(context, LAST_UPDATED_OS_VER, osVer);
	}

	public static void setLastUpdatedSDKVer(Context context, String sdkVer){
		setString(context, LAST_UPDATED_SDK_VER, sdkVer);
	}

    public static void setOldAppKey(Context context, String oldAppKey) {
        setString(context, OLD_APP_KEY, oldAppKey);
    }

	public static void setRegisteredSdkVer(Context context, String sdkVer){
		setString(context, REGISTERED_SDK_VER, sdkVer);
	}

	public static void setRegisteredVersion(Context context, int version) {
		setInt(context, REGISTERED_VERSION, version);
	}

	/**
	 * Writes only when the id actually changes: a non-null regId that differs from the stored one,
	 * or a null regId while a non-empty id is stored. Example: stored "A", set "B" gives current
	 * "B" and old "A"; setting "B" again changes nothing, so the old id stays "A"; setting null
	 * while "B" is stored stores null with old "B"; setting null while "" is stored does nothing.
	 */
	public static void setRegistrationId(Context context, String regId) {
		// The stored id has to be read before the overwrite, because it is the value saved as the
		// old id.
		String oldRegId = getRegistrationId(context);
		if ((null != regId && !oldRegId.equals(regId)) || (null == regId && 0 != oldRegId.length())) {
		    setString(context, REGISTERATION_ID, regId);
		    setString(context, OLD_REGISTRATION_ID, oldRegId);
		    Logger.writeToProfile("registrationId", regId);
		    Logger.writeToProfile("previousRegistrationId", oldRegId);
			Logger.d(TAG, "Setting registration id to " + regId
							+ " (old registration id: "
							+ oldRegId + ")");
		}
	}

    public static void setSdkInitiated(Context context, boolean isInitiated) {
        setBoolean(context, SDK_INITIATED, isInitiated);
    }

	public static void setSdkStopped(Context context, boolean stopped)
	{
		setBoolean(context, SDK_STOPPED, stopped);
	}

    public static void setSenderId(Context context, String senderID) {
        setString(context,  SENDER_ID, senderID);
    }

    public static void setServerDeliveryChannelRegistered(Context context, boolean isServerDeliveryChannelRegistered) {
        setBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, isServerDeliveryChannelRegistered);
	}

	/**
	 * Stored without any change check, unlike setRegistrationId, and mirrored to the Logger
	 * profile.
	 */
	public static void setServerRegistrationId(Context context, String regId) {
		setString(context, SERVER_REGISTRATION_ID, regId);
		Logger.writeToProfile("serverRegistrationId", regId);
	}

    public static void setUserId(Context context, String userId) {
        setString(context,  USER_ID, userId);
        Logger.writeToProfile("userId", userId);
    }

	/**
	 * Builds versioned endpoint URLs by passing path segments in order to buildURL from
	 * MceServerUrl; every overload without a base URL uses MceServerUrl.getBaseUrl().
	 */
	public static class RegistrationUrl extends MceServerUrl
	{
		public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleCo\n"
												+ "5725E28, 5725S01, 5725I03\n"
												+ "© Copyright ExampleCo Corp. 2015, ${YEAR}.\n"
												+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
												+ "restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n";
		public static final String REGISTRATION_PART = "registration";
		public static final String GCM_PART = "gcm";
		public static final String PHONE_HOME_PART = "admin";
		public static final String TIMEZONEID_PART = "timezoneId";
		/**
		 * Takes the app key from the registration client and the user and channel ids from its
		 * registration details, then passes them after the "apps", "users" and "channels"
		 * segments, ending with the admin segment.
		 */
		public final String getPhoneHomeUrl(String baseUrl, Context context)
		{
			RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

			return buildURL(baseUrl, "3.0",
                    "apps",
					MceSdk.getRegistrationClient().getAppKey(context),
					"users", regDetails.getUserId(),
					"channels", regDetails.getChannelId(),
					PHONE_HOME_PART);
		}

		/**
		 * Passes a null app key so the three-argument form falls back to the stored app key.
		 */
		public final String getRegistrationUrl(String baseUrl, Context context)
		{
		    return getRegistrationUrl(baseUrl, context, null);
		}

		/**
		 * Unlike getPhoneHomeUrl, reads the app key, user id and channel id directly from this
		 * preference store; the user and channel ids are null when never set.
		 */
		public final String getTimezoneUpdateUrl(String baseUrl, Context context)
		{
			return buildURL(baseUrl, "3.0",
                    "apps",
					RegistrationPreferences.getAppKey(context),
					"users", RegistrationPreferences.getUserId(context),
					"channels", RegistrationPreferences.getChannelId(context),
					TIMEZONEID_PART);
		}

        /**
         * A null appKey is replaced with the stored one, which is "" when unset; any non-null
         * value, even an empty one, is used as given. Example: appKey "k1" yields the segments
         * "3.0", "registration", "gcm", "k1".
         */
        public final String getRegistrationUrl(String baseUrl, Context context, String appKey)
        {
            return buildURL(baseUrl, "3.0",
                    REGISTRATION_PART,
                    GCM_PART,
                    (null == appKey ? RegistrationPreferences.getAppKey(context) : appKey));
        }

		public final String getTimezoneUpdateUrl(Context context)
		{
			return getTimezoneUpdateUrl(MceServerUrl.getBaseUrl(), context);
		}

        public final String getPhoneHomeUrl(Context context)
		{
			return getPhoneHomeUrl(MceServerUrl.getBaseUrl(), context);
		}

		public final String getRegistrationUrl(Context context, String appKey)
        {
            return getRegistrationUrl(MceServerUrl.getBaseUrl(), context, appKey);
        }

        public final String getRegistrationUrl(Context context)
		{
			return getRegistrationUrl(MceServerUrl.getBaseUrl(), context);
		}

	}

}

/*
 * Drives SDK startup and keeps the stored registration state in step with the current
 * configuration. start hands its work to the lifecycle executor. On the first open it initialises
 * the delivery channel components and queues a full SDK registration. On later opens it compares
 * the stored app key, old app key, delivery channel enablement and re-registration need against
 * the configuration, queues at most one registration task, then queues any changed device
 * attributes. Persistent state lives in RegistrationPreferences and SdkPreferences, and most other
 * methods are thin readers and writers over them. getRegistrationDetails builds a snapshot whose
 * channel id gates much of the follow-up work.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ibm.mce.sdk.SdkManifestVerifier;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class RegistrationClientImpl implements RegistrationClient {
    public static final String TAG = "RegistrationClient";
    /**
     * Runs the body of start, so every first-open and update check executes on whatever thread
     * this executor uses. It is public and can be replaced after construction.
     */
    public Executor lifecycleEventsExecutor;

    public RegistrationClientImpl(Executor lifecycleEventsExecutor) {
        this.lifecycleEventsExecutor = lifecycleEventsExecutor;
    }

    // returns true if a delivery channel change was detected
    private boolean checkForDeliveryChannelUpdate(MceSdkConfiguration config, Context context) {

        // When the configuration changes the delivery channel, the stored registration id is
        // cleared so it is not reused with the new channel. The caller decides from the returned
        // flag whether to queue a registration update.
        if (DeliveryChannel.handleUpdatedConfig(config, context)) {

            Logger.d(TAG, "Delivery channel update detected. Setting registration id to null");
            RegistrationPreferences.setRegistrationId(context, null);
            return true;
        }

        return false;
    }

    /**
     * Runs on every start after the first. Branch order sets priority: an app key change wins over
     * a delivery channel change, which wins over a re-registration need, which wins over a change
     * in enablement. Only the first match queues a task.
     */
    private void checkIfSdkWasUpdated(MceSdkConfiguration config, Context context) {
        Logger.d(TAG, "Application was opened before " + config);
        // This is read before the setter below overwrites it, so it still holds the previous
        // start's value for the comparison in the last branch.
        boolean currentDeliveryChannelEnabled = RegistrationPreferences.isDeliveryChannelEnabled(context);
        boolean deliveryChannelEnabled = DeliveryChannel.isEnabledInMCEProperties(context, config);
        RegistrationPreferences.setDeliveryChannelEnabled(context, deliveryChannelEnabled);

        String currentAppKey = RegistrationPreferences.getAppKey(context);
        String oldAppKey = RegistrationPreferences.getOldAppKey(context);
        String appKey = DeliveryChannel.getAppKey(context, config);

        Logger.d(TAG, "Comparing app keys: old: " + currentAppKey + " new: " + appKey);

        // Example: stored key "A" and configured key "B" lead to updateAppKey("A", "B"). A null
        // stored key skips this branch, so a missing key is not treated as a change.
        if (currentAppKey != null && !currentAppKey.equals(appKey)) {
            // The result is ignored because updateAppKey queues its own registration task either
            // way; this call is made here only for its side effect of clearing the registration
            // id.
            checkForDeliveryChannelUpdate(config, context);
            //appkey update
            updateAppKey(currentAppKey, appKey, context);
        } else if (oldAppKey != null && !oldAppKey.equals(appKey)) {
            // Reached when the current key is null or already equals the configured one, but a
            // differing old key is still stored. Example: current "B", old "A", configured "B"
            // reissues the update from "A".
            Logger.d(TAG, "Old appkey detected: " + oldAppKey + " issuing appkey update...");
            checkForDeliveryChannelUpdate(config, context);
            //appkey update
            updateAppKey(oldAppKey, appKey, context);
        } else {

            // A channel change queues a full SDK registration update rather than a delivery
            // channel re-registration.
            if (checkForDeliveryChannelUpdate(config, context)) {
                RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
            } else {

                if(DeliveryChannel.isReRegistrationNeeded(context)){

                    RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                } else {


                // Example: enabled was stored as true last start and the configuration now says
                // false, so an SDK registration update is queued.
                if (currentDeliveryChannelEnabled != deliveryChannelEnabled) {
                    RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
                }
                }
            }

        }

        // Runs after every branch, so device attribute changes are queued even when no
        // registration task was.
        updateDeviceAttributes(context);

    }

    /**
     * @param context
     * @return The registered version number stored in the preferences
     */
    public static int getRegisteredVersion(Context context) {
        int registeredVersion = RegistrationPreferences.getRegisteredVersion(context);
        Logger.d(TAG, "regigistered version is " + registeredVersion);
        return registeredVersion;
    }

    /**
     * @param context
     * @return The version number of the application
     */
    public static int getVersion(Context context) {
        // Stays 0 when the package lookup fails, because the exception is swallowed.
        int version = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private void initMCEProperties(Context context, MceSdkConfiguration config) {
        // Applied on every start before the manifest check, so the log settings cover everything
        // that follows.
        Logger.setLogLevel(config.getLogLevel());
        Logger.setLogToFile(config.isLogFile());

        // Session settings are rewritten from the configuration on each start, so the stored
        // values follow the latest configuration.
        SdkPreferences.setSessionTrackingEnabled(context, config.isSessionsEnabled());
        SdkPreferences.setSessionTrackingInterval(context, config.getSessionTimeoutInMillis());
        SdkPreferences.setSessionDuration(context, config.getSessionTimeoutInMillis());
    }

	/**
	 * First-open setup. initSdk clears the first-time flag, so later starts take the update path
	 * in start.
	 */
	private void initSdk(MceSdkConfiguration config, Context context) {
        Logger.d(TAG, "Application is opened for the first time");
        // application is opened first time
        SdkPreferences.setAppOpenFirstTime(context, false);

        // initialise all delivery channel components
        DeliveryChannel.initialiseComponents(context, config);

        RegistrationManager.init(context);

        // initialise the default delivery channel status
        RegistrationPreferences.setDeliveryChannelEnabled(context, DeliveryChannel.isEnabledInMCEProperties(context, config));

        Logger.d(TAG, "Sdk initiated");
    }

    /**
     * @param context
     * @return whether or not GDPR is enabled or not
     */
    public static boolean isGdpr(Context context) {
        return RegistrationPreferences.isGdpr(context);
    }

    public static boolean isInvalidateExistingUser(Context context) {
		return RegistrationPreferences.isInvalidateExistingUser(context);
	}

    /**
     * @param c
     * @return Whether the SDK has been stopped or not
     */
    public static boolean isSdkStopped(Context c) {
        return RegistrationPreferences.isSdkStopped(c);
    }

    public static void markSdkAsInitiated(Context context) {
        // Persisting the flag lets isSdkInitiated return early without building registration
        // details.
        RegistrationPreferences.setSdkInitiated(context, true);
    }

    public static void setAutoReinitialize(Context context, boolean reinitialize) {
        RegistrationPreferences.setAutoReinitialize(context, reinitialize);
    }

    /**
     * @param context
     * @param isGdpr
     *            set whether or not GDPR is enabled or not
     */
    public static void setGdpr(Context context, boolean isGdpr) {
        RegistrationPreferences.setGdpr(context, isGdpr);
    }

    public static void setInvalidateExistingUser(Context context, boolean invalidate) {
		RegistrationPreferences.setInvalidateExistingUser(context, invalidate);
	}

    /**
     * @param context
     *            sets the registered version (now) as the registered version as the current one on the device
     */
    public static void setRegisteredVersion(Context context) {
        // Records the app's current versionCode, or 0 if the lookup failed.
        int version = getVersion(context);
        Logger.d(TAG, "Setting registered version to " + version);
        RegistrationPreferences.setRegisteredVersion(context, version);
    }

    /**
     * @param c
     * @param isApiSdkStop
     *            Stop or resume the SDK
     */
    public static void setSdkStopped(Context c, boolean isApiSdkStop) {
        RegistrationPreferences.setSdkStopped(c, isApiSdkStop);
        // The initiated flag is cleared whether stopping or resuming, so isSdkInitiated falls back
        // to checking for a channel id.
        RegistrationPreferences.setSdkInitiated(c, false);
    }

    /**
     * The new key is stored before anything is queued. With an existing channel id, the previous
     * key is saved as the old key and sent in the extras under "appKey" for the registration
     * update. Without a channel id, a fresh SDK registration is queued instead, because addToQueue
     * would drop an update.
     */
    private void updateAppKey(String currentAppKey, String appKey, Context context) {
        RegistrationPreferences.setAppKey(context, appKey);
        RegistrationDetails registrationDetails = getRegistrationDetails(context);
        if (registrationDetails.getChannelId() != null) {
            Logger.d(TAG, "Updating appKey from " + currentAppKey + " to " + appKey);
            RegistrationPreferences.setOldAppKey(context, currentAppKey);
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("appKey", currentAppKey);

            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE, extras);
        } else {
            Logger.d(TAG, "New appKey " + appKey + " with no current registration");
            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);

        }
    }

    private void updateDeviceAttributes(Context context) {
        try {
            //check device attributes changes
            Logger.d(TAG, "Comparing device attributes...");
            List<Attribute> changedDeviceAttrs = DeviceAttributes.getUpdatedAttributes(context);

            // An empty list means no change was found, and nothing is queued.
            if (!changedDeviceAttrs.isEmpty()) {
                AttributesQueueConsumer.addToQueue(context, changedDeviceAttrs, true, true, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failures are logged and swallowed so that start continues.
            Logger.e(TAG, "Failed to retrieve device attributes", e);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to update device attributes", e);

        }
    }

    @Override
    public String getAppKey(Context context) {
        return RegistrationPreferences.getAppKey(context);
    }

	/**
	 * @param c
	 * @return the application version number stored in the registration preferences
	 */
	public int getApplicationVersionNumber(Context c) {
		return RegistrationPreferences.getApplicationVersionNumber(c);
	}
    /**
     * @param context
     * @return The SDK version stored in the registration preferences
     */
    public String getRegisteredSdkVer(Context context) {
		return RegistrationPreferences.getRegisteredSdkVer(context);
	}
	
    /**
     * @param context
     * @return the registration details
     */
    @Override
    public RegistrationDetails getRegistrationDetails(Context context) {
        // Built fresh on each call from the stored channel and user ids, with the delivery
        // channel's registration id as the push token.
        RegistrationDetails details = new RegistrationDetailsImpl(RegistrationPreferences.getChannelId(context),
                RegistrationPreferences.getUserId(context), DeliveryChannel.getRegistrationId(context));

        return details;
    }
    
    /**
     * @param c
     * @return The stored registration id
     */
    public String getStoredRegistrationId(Context c) {
		return RegistrationPreferences.getRegistrationId(c);
	}

    @Override
    public String getSenderId(Context context) {
        return RegistrationPreferences.getSenderId(context);

    }

    @Override
    public boolean isSdkInitiated(Context context) {
        boolean sdkInitiated = RegistrationPreferences.isSdkInitiated(context);

        // Fast path once the flag has been persisted.
        if (sdkInitiated) {
            return sdkInitiated;
        }

        // an existing channel id means the SDK was already initiated
        RegistrationDetails details = getRegistrationDetails(context);
        if (details.getChannelId() != null) {
            // Persisting the flag lets later calls skip building registration details.
            markSdkAsInitiated(context);
            return true;
        }

        return false;
    }

	/**
	 * @param c
	 * @param appKey
	 */
	public void setAppKey(Context c, String appKey) {
        RegistrationPreferences.setAppKey(c, appKey);
	}

	/**
	 * @param c
	 * @param sdkVer
	 */
	public void setRegisteredSdkVer(Context c, String sdkVer) {
        RegistrationPreferences.setRegisteredSdkVer(c, sdkVer);
    }

    public void setSenderId(Context context, String senderId) {
        RegistrationPreferences.setSenderId(context, senderId);
    }

    /**
     * Starts the SDK; the initialisation runs on the lifecycle events executor
     *
     * @param context
     * @param config
     *            The configuration file set through mce.properties
     */
    @Override
    public void start(final Context context, final MceSdkConfiguration config) {
        Logger.d(TAG, "Started with configuration: " + config);
        // Everything below runs on the executor, so start can return before initialisation
        // finishes. context and config are captured as finals.
        lifecycleEventsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "SDK onStart");
                initMCEProperties(context, config);

                //check for AndroidManifest misconfiguration
                SdkManifestVerifier.verifyManifest(context, config.getMessagingService());

                // initSdk clears this flag, so later starts take the else branch.
                if (SdkPreferences.isAppOpenFirstTime(context)) {

                    // application is opened for the very first time
                    initSdk(config, context);

                    // SDK_REGISTRATION is the only type addToQueue accepts without a channel id,
                    // so it is queued before any channel id exists.
                    RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);
                    Logger.d(TAG, "Sdk registration initiated");
                } else {
                    DeliveryChannelImpl impl = DeliveryChannel.getRealDeliveryChannelImpl();
                    // A null implementation skips the application hook, but the update checks
                    // still run.
                    if (impl != null) {
                        impl.initializeApplication(context);
                    }
                    checkIfSdkWasUpdated(config, context);
                }

                // This only warns, and startup is not stopped.
                if (!DeliveryChannel.isEnabledInMCEProperties(context, config)) {
                    Logger.w(TAG, "Delivery channel " + DeliveryChannel.getChannelType(context) + " is not enabled in mce.properties");
                }
                Logger.d(TAG, "SDK onStart end");
            }
        });
    }

}

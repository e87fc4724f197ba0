/*
 * Boots the SDK from an Android Application. It resolves a configuration, installs a crash handler
 * and activity lifecycle hooks, pushes the configuration into preference stores and subsystems,
 * starts registration, and loads notification plugins from assets. Control normally runs onCreate,
 * init, initSdk, reinit, then startMceSdk and loadPlugins; firstInit skips the auto-initialize
 * gate, and restart and reinitialize re-enter reinit later. A configuration comes from a passed
 * object, else the MceConfig.json asset, else application meta-data. Static fields hold the
 * configuration, callbacks, restart flag and foreground activity class, so restart and the
 * activity hooks can reach them without arguments.
 */
package com.ibm.mce.sdk.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.MceNotificationType;
import com.ibm.mce.sdk.api.notification.MceNotificationTypeRegistry;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveService;
import com.ibm.mce.sdk.plugin.Plugin;
import com.ibm.mce.sdk.plugin.PluginRegistry;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.PhoneHomeManager;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.util.AssetsUtil;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the app's Application and as its own SdkInitLifecycleCallbacks. onCreate passes
 * this as the callbacks, so the empty hooks below run unless a subclass overrides them.
 */
public class MceApplication extends Application implements SdkInitLifecycleCallbacks {
    public static final String TAG = "MceApplication";

    /**
     * Asset folder scanned by loadPlugins. Each file listed in it is parsed as one plugin JSON
     * object.
     */
    public static final String PLUGINS_PATH = "mce/plugins";

    /**
     * Set by initSdk to the fresh callbacks instance it registers with the Application.
     */
    public static MceActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Configuration last given to reinit. restart passes it back to reinit, which reloads it from
     * the file or meta-data if it is still null.
     */
    public static MceSdkConfiguration mceSdkConfiguration;

    /**
     * Callbacks stored by reinit, reused by restart, and read again in reinit's branch for a
     * stopped SDK.
     */
    public static SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks;

    /**
     * True only while restart is running reinit. It makes reinit start the SDK even when the SDK
     * is marked stopped, and it makes reinitialize skip a nested restart.
     */
    public static boolean restart;

    /**
     * Class of the most recently resumed activity. It becomes null once that same class pauses,
     * stops or is destroyed, and the hooks treat null as no activity in the foreground.
     */
    public static Class currentForegroundActivity;

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public MceApplication() {
    }

    /**
     * Tracks foreground state by activity class, not by instance. Example: going from A to B, A's
     * pause clears the field and turns Bluetooth foreground off. B's resume then sets B and turns
     * it back on, and A's later stop sees B and changes nothing.
     */
    @TargetApi(14)
    public static class MceActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Private, so instances come only from getLifecycleCallbacks.
         */
        private MceActivityLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                // When the SDK is stopped, the field below is still cleared but the scanner state
                // is left alone.
                boolean sdkStopped = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

                // Compared by class, so a different instance of the same activity class also
                // clears the field.
                if (activity.getClass().equals(currentForegroundActivity)) {
                    currentForegroundActivity = null;
                }

                if (!sdkStopped && currentForegroundActivity == null) {
                    MceBluetoothScanner.setForegroundState(false);
                }
            } catch (Throwable ex) {
                Logger.e(TAG, "Failed activityDestroyed", ex);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                boolean sdkStopped = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

                if (activity.getClass().equals(currentForegroundActivity)) {
                    currentForegroundActivity = null;
                }

                if (!sdkStopped && currentForegroundActivity == null) {
                    MceBluetoothScanner.setForegroundState(false);

                    // Session pause is reported only when the last foreground activity leaves and
                    // that activity has not opted out through its mceSessionEnabled meta-data.
                    if (isSessionEnabled(activity)) {
                        MceSdk.handleOnPause(activity.getApplicationContext());
                    }
                }
            } catch (Throwable ex) {
                Logger.e(TAG, "Failed onPause", ex);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                boolean sdkStopped = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

                // Set even while the SDK is stopped, so foreground tracking is already correct if
                // the SDK is restarted later.
                currentForegroundActivity = activity.getClass();

                if (!sdkStopped) {
                    if (isSessionEnabled(activity)) {
                        MceSdk.handleOnResume(activity.getApplicationContext());
                    }
                    MceBluetoothScanner.setForegroundState(true);

                    // Throttles the keep-alive check; a stored time of 0 or less means none is
                    // stored yet. Example: with 100000 stored, a resume at 170000 is later, so
                    // ensureAlive runs and 230000 is stored. A resume at 200000 then does nothing.
                    long nextActivation = SdkPreferences.getNextServiceActivation(activity.getApplicationContext());
                    if (nextActivation > 0) {
                        if (System.currentTimeMillis() > nextActivation) {
                            Logger.d(TAG, "ensuring services");
                            AlarmScheduler scheduler = new AlarmScheduler(activity.getApplicationContext());
                            // The new time is written only after ensureAlive returns. An exception
                            // here skips the write, so the next resume tries again.
                            scheduler.ensureAlive(false);

                            // set next activation to one minute in future
                            nextActivation = System.currentTimeMillis() + 60 * 1000;
                            SdkPreferences.setNextServiceActivation(activity.getApplicationContext(), nextActivation);
                        }
                    } else {
                        // no activation stored yet. set next activation to one minute in future
                        nextActivation = System.currentTimeMillis() + 60 * 1000;
                        SdkPreferences.setNextServiceActivation(activity.getApplicationContext(), nextActivation);
                    }
                }
            } catch (Throwable ex) {
                Logger.e(TAG, "Failed onResume", ex);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                boolean sdkStopped = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

                if (activity.getClass().equals(currentForegroundActivity)) {
                    currentForegroundActivity = null;
                }

                if (!sdkStopped && currentForegroundActivity == null) {
                    MceBluetoothScanner.setForegroundState(false);
                }
            } catch (Throwable ex) {
                Logger.e(TAG, "Failed activityStopped", ex);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        private boolean isSessionEnabled(Activity activity) {
            // Defaults to true, so activities with no meta-data, or whose lookup fails, take part
            // in sessions.
            boolean sessionEnabled = true;

            Bundle metaData = getActivityMetadata(activity);

            if (metaData != null && metaData.containsKey("mceSessionEnabled")) {
                sessionEnabled = metaData.getBoolean("mceSessionEnabled");
            }

            return sessionEnabled;
        }

        private Bundle getActivityMetadata(Activity activity) {
            try {
                // Reads the activity's manifest meta-data. A failed lookup is logged and yields
                // null instead of throwing.
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
                        activity.getComponentName(), PackageManager.GET_META_DATA);

                if (null != activityInfo) {
                    return activityInfo.metaData;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Failed to get metadata for activity " + activity.getLocalClassName());
            }

            return null;
        }
    }

    /**
     * Each call creates a new instance. initSdk keeps the one it registers in
     * activityLifecycleCallbacks.
     */
    public static MceActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new MceActivityLifecycleCallbacks();
    }

    /**
     * No-op hook. It receives the raw meta-data Bundle after the configuration has been built from
     * it.
     */
    @Override
    public void handleMetadata(Bundle metaData) {
    }

    /**
     * Called from reinit when the SDK is stopped and neither restart nor auto-reinitialize
     * applies.
     */
    @Override
    public void onSdkReinitializeNeeded(Context context) {
    }

    /**
     * Called by startMceSdk right after the registration client has started.
     */
    @Override
    public void onStart(MceSdkConfiguration configuration) {
    }

    /**
     * Called once for each action object, after that action is registered.
     */
    @Override
    public void onPluginActionLoad(JSONObject object) {
    }

    /**
     * Called once for each notification type object, after that type is registered.
     */
    @Override
    public void onPluginNotificationTypeLoad(JSONObject object) {
    }

    @Override
    public void onCreate() {
        try {
            // super.onCreate runs first. init gets no configuration, so one is resolved from the
            // asset or meta-data, and any failure is logged without crashing app start.
            super.onCreate();

            init(this, this);
        } catch (Throwable ex) {
            Logger.e(TAG, "Failed onCreate", ex);
        }
    }

    /**
     * Init MCE SDK
     *
     * @param context MCE Application context.
     * @param lifecycleCallbacks MCE SDK lifecycle callbacks.
     */
    public static void init(Application context, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        // Delegates with a null configuration, so the full file-then-meta-data lookup applies.
        init(context, null, lifecycleCallbacks);
    }

    /**
     * Init MCE SDK
     *
     * @param context MCE Application context.
     * @param sdkConfiguration MCE Sdk configuration.
     * @param lifecycleCallbacks MCE SDK lifecycle callbacks.
     */
    @TargetApi(14)
    public static void init(Application context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        try {
            // Only a null argument triggers loading; a passed configuration is used as given.
            if (null == sdkConfiguration) {
                sdkConfiguration = loadMceSdkConfiguration(context, sdkConfiguration, lifecycleCallbacks);
            }

            // When both sources fail, init stops before any crash handler or lifecycle hook is
            // installed.
            if (null == sdkConfiguration) {
                Logger.e(TAG, "No sdk configuration found. Aborting init");
                return;
            }

            // With autoInitialize off, init proceeds only if an earlier reinit marked the SDK
            // initiated. Otherwise it returns, and firstInit is the entry point that skips this
            // check.
            if (!sdkConfiguration.isAutoInitialize()) {
                if (!MceSdk.getRegistrationClient().isSdkInitiated(context)) {
                    Logger.d(TAG, "Tentative init. Waiting for internal init call");
                    return;
                } else {
                    Logger.d(TAG, "SDK was initiated before. Tentative init is executed");
                }
            }

            initSdk(context, sdkConfiguration, lifecycleCallbacks);
        } catch (Throwable ex) {
            Logger.e(TAG, "Failed to init sdk", ex);
        }
    }

    /**
     * Perform first MCE SDK init
     *
     * @param context MCE Application context.
     * @param sdkConfiguration MCE Sdk configuration.
     * @param lifecycleCallbacks MCE SDK lifecycle callbacks.
     *
     * @hide
     */
    @TargetApi(14)
    public static void firstInit(Application context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        // Same as init but without the autoInitialize check. Its reinit call sets the initiated
        // mark that later init calls look for.
        try {
            if (null == sdkConfiguration) {
                sdkConfiguration = loadMceSdkConfiguration(context, sdkConfiguration, lifecycleCallbacks);
            }

            if (null == sdkConfiguration) {
                Logger.e(TAG, "No sdk configration found. Aborting init");
                return;
            }

            initSdk(context, sdkConfiguration, lifecycleCallbacks);
        } catch (Throwable ex) {
            Logger.e(TAG, "Failed to first init sdk", ex);
        }
    }

    /**
     * Installs the crash hook and the activity lifecycle callbacks, then hands the rest of startup
     * to reinit.
     */
    public static void initSdk(Application context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        // The earlier handler is captured first so the new one can pass the crash on after
        // flushing the log, when there is one.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    // The trace is logged and flushed first so it reaches the log store before the
                    // process dies. If SDK logging itself fails, the platform log is used instead.
                    Logger.d(TAG, "Unexpected error", throwable);
                    Logger.flush();
                } catch (Throwable ex) {
                    Log.e(TAG, "Failed to log unexpected error " + throwable.getMessage(), ex);
                }

                // Passing the crash on to the earlier handler keeps the platform's normal crash
                // behaviour. With no earlier handler, the method simply returns after logging.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        });

        activityLifecycleCallbacks = getLifecycleCallbacks();

        // Registered before reinit, so activity events reach the hooks even if reinit takes the
        // branch where the SDK stays stopped.
        context.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        reinit(context, sdkConfiguration, lifecycleCallbacks);
    }

    /**
     * Logs external storage details when file logging is on. The profile entries below are written
     * only if initLogPersistence returns true.
     */
    public static void initSdkLog(Context context, MceSdkConfiguration sdkConfiguration) {
        if (sdkConfiguration.isLogFile()) {
            // For an absent storage directory the ternary prints an empty string instead of
            // calling exists on null.
            Logger.e(TAG, "External storage: " + Environment.getExternalStorageState()
                    + ", " + Environment.getExternalStorageDirectory()
                    + " " + (Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().exists() : ""));
        } else {
            Logger.e(TAG, "No log to file");
        }

        try {
            if (Logger.initLogPersistence(context, sdkConfiguration)) {
                Logger.writeToProfile("appKey", sdkConfiguration.getAppKey());
                Logger.writeToProfile("senderId", sdkConfiguration.getSenderId());
                Logger.writeToProfile("sessionEnabled", String.valueOf(sdkConfiguration.isSessionsEnabled()));
                Logger.writeToProfile("sessionDurationInMinutes", String.valueOf(sdkConfiguration.getSessionTimeout()));
                Logger.writeToProfile("metricsTimeInterval", String.valueOf(sdkConfiguration.getMetricTimeInterval()));
                Logger.writeToProfile("logLevel", String.valueOf(sdkConfiguration.getLogLevel()));
            }

        } catch (Exception ex) {
            // Failures here go to the platform log directly rather than through the SDK logger
            // being set up.
            android.util.Log.e(TAG, "Failed to initiate logging: " + ex);
        }
    }

    /**
     * Resolves in this order: the passed object, then the MceConfig.json asset, then application
     * meta-data. The meta-data result may itself be null, which callers treat as no configuration.
     */
    public static MceSdkConfiguration loadMceSdkConfiguration(Context context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        if (null == sdkConfiguration) {
            boolean loadedFromMetadata = false;

            sdkConfiguration = loadConfigurationFromConfigFile(context);

            if (null == sdkConfiguration) {
                sdkConfiguration = loadConfigurationFromMetadata(context, lifecycleCallbacks);
                loadedFromMetadata = true;
            }

            if (!loadedFromMetadata) {
                Logger.d(TAG, "JSON config loaded");
            } else {
                Logger.d(TAG, "Metadata config loaded");
            }
        } else {
            Logger.d(TAG, "Using parameter config");
        }

        return sdkConfiguration;
    }

    /**
     * Builds a configuration from the application manifest meta-data, and each key overrides the
     * default only when present. It returns null when the meta-data Bundle cannot be read or is
     * absent.
     */
    public static MceSdkConfiguration loadConfigurationFromMetadata(Context context, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        MceSdkConfiguration metaDataConfig = null;

        Bundle metaData = null;

        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception ex) {
            android.util.Log.e(TAG, "Failed to get application metadata", ex);
        }

        if (null != metaData) {
            String appKey = null;

            if (metaData.containsKey("mceAppKey")) {
                // Read through get and toString, so a value the platform stored as a number still
                // becomes a string. Surrounding whitespace is trimmed.
                appKey = metaData.get("mceAppKey").toString().trim();
            }

            String senderId = null;

            if (metaData.containsKey("mceSenderId")) {
                senderId = metaData.get("mceSenderId").toString().trim();
            }

            // Created even when one or both keys are missing, in which case they stay null.
            metaDataConfig = new MceSdkConfiguration(appKey, senderId);

            if (metaData.containsKey("invalidateExistingUser")) {
                metaDataConfig.setInvalidateExistingUser(metaData.getBoolean("invalidateExistingUser"));
            }

            if (metaData.containsKey("autoReinitialize")) {
                metaDataConfig.setAutoReinitialize(metaData.getBoolean("autoReinitialize"));
            }

            if (metaData.containsKey("mceSessionEnabled")) {
                metaDataConfig.setSessionsEnabled(metaData.getBoolean("mceSessionEnabled"));
            }

            if (metaData.containsKey("mceSessionDuration")) {
                metaDataConfig.setSessionTimeout(metaData.getInt("mceSessionDuration"));
            }

            if (metaData.containsKey("loglevel")) {
                // valueOf throws IllegalArgumentException on an unknown level name. Nothing here
                // catches it, so it propagates to the caller's catch and ends that init.
                Logger.LogLevel logLevel = Logger.LogLevel.valueOf(metaData.getString("loglevel"));

                metaDataConfig.setLogLevel(logLevel);
            }

            if (metaData.containsKey("logfile")) {
                metaDataConfig.setLogFile(metaData.getBoolean("logfile"));
            }

            if (metaData.containsKey("logIterations")) {
                metaDataConfig.setLogIterations(metaData.getInt("logIterations"));
            }

            if (metaData.containsKey("logIterationDurationInHours")) {
                metaDataConfig.setLogIterationDurationInHours(metaData.getInt("logIterationDurationInHours"));
            }

            if (metaData.containsKey("logBufferSize")) {
                metaDataConfig.setLogBufferSize(metaData.getInt("logBufferSize"));
            }

            if (metaData.containsKey("mceServer")) {
                metaDataConfig.setBaseUrl(metaData.get("mceServer").toString());
            }

            if (metaData.containsKey("eventsInterval")) {
                metaDataConfig.setMetricTimeInterval(metaData.getInt("eventsInterval"));
            }

            if (metaData.containsKey("useInMemoryImageCache")) {
                metaDataConfig.setUseInMemoryImageCache(metaData.getBoolean("useInMemoryImageCache"));
            }

            if (metaData.containsKey("useFileImageCache")) {
                metaDataConfig.setUseFileImageCache(metaData.getBoolean("useFileImageCache"));
            }

            if (metaData.containsKey("inMemoryImageCacheCapacityInMB")) {
                metaDataConfig.setInMemoryImageCacheCapacityInMB(metaData.getInt("inMemoryImageCacheCapacityInMB"));
            }

            if (metaData.containsKey("fileImageCacheCapacityInMB")) {
                metaDataConfig.setFileImageCacheCapacityInMB(metaData.getInt("fileImageCacheCapacityInMB"));
            }

            if (metaData.containsKey("groupNotificationsByAttribution")) {
                metaDataConfig.setGroupNotificationsByAttribution(metaData.getBoolean("groupNotificationsByAttribution"));
            }

            if (metaData.containsKey("maxWakeLocksPerHour")) {
                metaDataConfig.setMaxWakeLocksPerHour(metaData.getInt("maxWakeLocksPerHour"));
            }

            // Sync settings, and later iBeacon settings, are applied through the nested objects
            // returned by getLocationConfiguration.
            MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfig = metaDataConfig.getLocationConfiguration().getSyncConfiguration();

            if (metaData.containsKey("locationsSearchRadius")) {
                syncConfig.setLocationSearchRadius(metaData.getInt("locationsSearchRadius"));
            }

            if (metaData.containsKey("minLocationsForSearch")) {
                syncConfig.setMinLocationsForSearch(metaData.getInt("minLocationsForSearch"));
            }

            if (metaData.containsKey("maxLocationsForSearch")) {
                // Clamped to at least 1, so a value of 0 or less is stored as 1.
                syncConfig.setMaxLocationsForSearch(Math.max(1, metaData.getInt("maxLocationsForSearch")));
            }

            if (metaData.containsKey("syncRadius")) {
                syncConfig.setSyncRadius(metaData.getInt("syncRadius"));
            }

            if (metaData.containsKey("syncInterval")) {
                syncConfig.setSyncInterval(metaData.getInt("syncInterval"));
            }

            if (metaData.containsKey("locationResponsiveness")) {
                syncConfig.setLocationResponsiveness(metaData.getInt("locationResponsiveness"));
            }

            if (metaData.containsKey("providerPreferences")) {
                try {
                    // The value is a JSON array held as a string. A parse failure is logged and
                    // the default preferences are kept.
                    syncConfig.setProviderPreferences(new JSONArray(metaData.getString("providerPreferences")));
                } catch (JSONException e) {
                    Logger.e(TAG, "Bad location provider preferences array: " + metaData.getString("providerPreferences"), e);
                }
            }

            if (metaData.containsKey("autoInitialize")) {
                metaDataConfig.setAutoInitialize(metaData.getBoolean("autoInitialize"));
            }

            MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeaconConfig = metaDataConfig.getLocationConfiguration().getiBeaconConfiguration();

            if (metaData.containsKey("beaconForegroundScanDuration")) {
                iBeaconConfig.setBeaconForegroundScanDuration(metaData.getInt("beaconForegroundScanDuration"));
            }

            if (metaData.containsKey("beaconForegroundScanInterval")) {
                iBeaconConfig.setBeaconForegroundScanInterval(metaData.getInt("beaconForegroundScanInterval"));
            }

            if (metaData.containsKey("beaconBackgroundScanDuration")) {
                iBeaconConfig.setBeaconBackgroundScanDuration(metaData.getInt("beaconBackgroundScanDuration"));
            }

            if (metaData.containsKey("beaconBackgroundScanInterval")) {
                iBeaconConfig.setBeaconBackgroundScanInterval(metaData.getInt("beaconBackgroundScanInterval"));
            }

            if (metaData.containsKey("uuid")) {
                iBeaconConfig.setUuid(metaData.getString("uuid"));
            }

            // Gets the raw Bundle after all known keys are read, so it can pick up app-specific
            // entries. Errors thrown from it are logged and ignored.
            if (null != lifecycleCallbacks) {
                try {
                    lifecycleCallbacks.handleMetadata(metaData);
                } catch (Throwable ex) {
                    Logger.e(TAG, "Error caught in lifecycle callback handleMetadata", ex);
                }
            }
        }

        return metaDataConfig;
    }

    /**
     * Returns null on any failure: a missing asset, malformed JSON, a missing required key, or an
     * unknown enum name thrown from getMceConfiguration.
     */
    public static MceSdkConfiguration loadConfigurationFromConfigFile(Context context) {
        MceSdkConfiguration config = null;

        try {
            config = getMceConfiguration(AssetsUtil.getAssetAsString(context, "MceConfig.json"));
        } catch (Exception e) {
            // missing or invalid config file; caller falls back to metadata
        }

        return config;
    }

    /**
     * Requires appKey to be an object with a prod string, plus a top-level senderId string;
     * getJSONObject and getString throw JSONException when either is absent. Every other key is
     * read with an opt method whose fallback is the current value, so absent keys keep the
     * defaults.
     */
    public static MceSdkConfiguration getMceConfiguration(String config) throws JSONException {
        JSONObject configJson = new JSONObject(config);

        JSONObject keysObject = configJson.getJSONObject("appKey");

        String appKey = keysObject.getString("prod");

        String senderId = configJson.getString("senderId");

        MceSdkConfiguration sdkConfig = new MceSdkConfiguration(appKey, senderId);

        sdkConfig.setInvalidateExistingUser(configJson.optBoolean("invalidateExistingUser", sdkConfig.isInvalidateExistingUser()));

        sdkConfig.setAutoReinitialize(configJson.optBoolean("autoReinitialize", sdkConfig.isAutoReinitialize()));

        // A missing key keeps the default base URL.
        sdkConfig.setBaseUrl(configJson.optString("baseUrl", sdkConfig.getBaseUrl()));

        // The name must match a MessagingService constant exactly, or valueOf throws
        // IllegalArgumentException.
        String serviceName = configJson.optString("messagingService", sdkConfig.getMessagingService().name());

        sdkConfig.setMessagingService(MceSdkConfiguration.MessagingService.valueOf(serviceName));

        sdkConfig.setSessionsEnabled(configJson.optBoolean("sessionsEnabled", sdkConfig.isSessionsEnabled()));

        sdkConfig.setSessionTimeout(configJson.optInt("sessionTimeout", sdkConfig.getSessionTimeout()));

        sdkConfig.setMetricTimeInterval(configJson.optInt("metricTimeInterval", sdkConfig.getMetricTimeInterval()));

        Logger.LogLevel logLevel = Logger.LogLevel.valueOf(configJson.optString("loglevel", sdkConfig.getLogLevel().name()));

        sdkConfig.setLogLevel(logLevel);

        sdkConfig.setLogFile(configJson.optBoolean("logfile", sdkConfig.isLogFile()));

        sdkConfig.setLogIterations(configJson.optInt("logIterations", sdkConfig.getLogIterations()));

        sdkConfig.setLogIterationDurationInHours(configJson.optInt("logIterationDurationInHours", sdkConfig.getLogIterationDurationInHours()));

        sdkConfig.setLogBufferSize(configJson.optInt("logBufferSize", sdkConfig.getLogBufferSize()));

        sdkConfig.setUseInMemoryImageCache(configJson.optBoolean("useInMemoryImageCache", sdkConfig.isUseInMemoryImageCache()));

        sdkConfig.setUseFileImageCache(configJson.optBoolean("useFileImageCache", sdkConfig.isUseFileImageCache()));

        sdkConfig.setInMemoryImageCacheCapacityInMB(configJson.optInt("inMemoryImageCacheCapacityInMB", sdkConfig.getInMemoryImageCacheCapacityInMB()));

        sdkConfig.setFileImageCacheCapacityInMB(configJson.optInt("fileImageCacheCapacityInMB", sdkConfig.getFileImageCacheCapacityInMB()));

        sdkConfig.setGroupNotificationsByAttribution(configJson.optBoolean("groupNotificationsByAttribution", sdkConfig.isGroupNotificationsByAttribution()));

        sdkConfig.setMaxWakeLocksPerHour(configJson.optLong("maxWakeLocksPerHour", sdkConfig.getMaxWakeLocksPerHour()));

        sdkConfig.setAutoInitialize(configJson.optBoolean("autoInitialize", sdkConfig.isAutoInitialize()));

        // The location object and its sync and ibeacon children are optional. A missing or
        // non-object value skips that block.
        JSONObject locationConfig = configJson.optJSONObject("location");

        if (null != locationConfig) {
            JSONObject locationSync = locationConfig.optJSONObject("sync");
            if (null != locationSync) {
                MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfig = sdkConfig.getLocationConfiguration().getSyncConfiguration();

                syncConfig.setLocationSearchRadius(locationSync.optInt("locationSearchRadius",
                        syncConfig.getLocationSearchRadius()));

                syncConfig.setSyncRadius(locationSync.optInt("syncRadius", syncConfig.getSyncRadius()));

                syncConfig.setSyncInterval(locationSync.optInt("syncInterval", syncConfig.getSyncInterval()));

                syncConfig.setLocationResponsiveness(locationSync.optInt("locationResponsiveness", syncConfig.getLocationResponsiveness()));

                // Unlike its neighbours, this key falls back to 1 instead of the current value
                // when missing.
                syncConfig.setMinLocationsForSearch(locationSync.optInt("minLocationsForSearch", 1));

                syncConfig.setMaxLocationsForSearch(locationSync.optInt("maxLocationsForSearch",
                        syncConfig.getMaxLocationsForSearch()));

                // getJSONArray throws if the value is not an array. The warning then prints the
                // raw value and the default preferences stay.
                if (locationSync.has("providerPreferences")) {
                    try {
                        syncConfig.setProviderPreferences(locationSync.getJSONArray("providerPreferences"));
                    } catch (JSONException e) {
                        Logger.w(TAG, "Bad location provider preferences array: " + locationSync.optString("providerPreferences", syncConfig.getProviderPreferences().toString()), e);
                    }
                }
            }

            JSONObject ibeacon = locationConfig.optJSONObject("ibeacon");
            if (null != ibeacon) {
                MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration beaconConfig = sdkConfig.getLocationConfiguration().getiBeaconConfiguration();

                // Keeps the current UUID when the key is absent, even if that is null.
                // applyMceSdkConfiguration later only logs a warning for a null UUID.
                beaconConfig.setUuid(ibeacon.optString("uuid", beaconConfig.getUuid()));

                beaconConfig.setBeaconForegroundScanDuration(ibeacon.optInt("beaconForegroundScanDuration",
                        beaconConfig.getBeaconForegroundScanDuration()));

                beaconConfig.setBeaconForegroundScanInterval(ibeacon.optInt("beaconForegroundScanInterval",
                        beaconConfig.getBeaconForegroundScanInterval()));

                beaconConfig.setBeaconBackgroundScanDuration(ibeacon.optInt("beaconBackgroundScanDuration",
                        beaconConfig.getBeaconBackgroundScanDuration()));

                beaconConfig.setBeaconBackgroundScanInterval(ibeacon.optInt("beaconBackgroundScanInterval",
                        beaconConfig.getBeaconBackgroundScanInterval()));
            }
        }

        return sdkConfig;
    }

    /**
     * Lists file names relative to PLUGINS_PATH. loadPlugin throws on a bad file and the single
     * catch sits around the whole loop, so files after a failing one are not loaded.
     */
    public static void loadPlugins(Context context, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        try {
            String[] plugins = context.getResources().getAssets().list(PLUGINS_PATH);

            if (null != plugins && plugins.length > 0) {
                for (int i = 0; i < plugins.length; ++i) {
                    loadPlugin(context, plugins[i], lifecycleCallbacks);
                }
            } else {
                Logger.d(TAG, "No Plugins found");
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error loading plugins", e);
        }
    }

    public static void loadPlugin(Context context, String pluginFile, SdkInitLifecycleCallbacks lifecycleCallbacks) throws IOException, JSONException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        Logger.d(TAG, "Loading plugin: " + pluginFile);

        // Each plugin file is one JSON object with optional notification-actions and
        // notification-types arrays.
        String pluginStr = AssetsUtil.getAssetAsString(context, PLUGINS_PATH + "/" + pluginFile);

        JSONObject json = new JSONObject(pluginStr);

        JSONArray actions = json.optJSONArray("notification-actions");

        if (null != actions) {
            for (int i = 0; i < actions.length(); ++i) {
                JSONObject action = actions.getJSONObject(i);

                // Registration comes before the callback. An exception from loadAction leaves this
                // file's loop, while callback errors are only logged and the loop goes on.
                loadAction(context, action);

                try {
                    lifecycleCallbacks.onPluginActionLoad(action);
                } catch (Throwable ex) {
                    Logger.e(TAG, "Error caught in lifecycle callback onPluginActionLoad", ex);
                }
            }
        }

        JSONArray types = json.optJSONArray("notification-types");

        Logger.d(TAG, "Found types: " + types + " (" + (null != types ? types.length() : "null") + ")");

        if (null != types) {
            for (int i = 0; i < types.length(); ++i) {
                JSONObject type = types.getJSONObject(i);

                // Types are processed only after all actions of the same file have loaded.
                loadType(context, type);

                try {
                    lifecycleCallbacks.onPluginNotificationTypeLoad(type);
                } catch (Throwable ex) {
                    Logger.e(TAG, "Error caught in lifecycle callback onPluginNotificationTypeLoad", ex);
                }
            }
        }
    }

    /**
     * An entry carries class and type strings, plus optional initOptions, a JSON object held as a
     * string. The class must be a MceNotificationAction with an accessible no-argument
     * constructor.
     */
    public static void loadAction(Context context, JSONObject action) throws ClassNotFoundException, JSONException, InstantiationException, IllegalAccessException {
        Class clazz = Class.forName(action.getString("class"));

        MceNotificationAction actionInstance = (MceNotificationAction) clazz.newInstance();

        // optString gives an empty string for a missing key, so init runs only when non-blank
        // options are present.
        String initOptions = action.optString("initOptions");

        if (null != initOptions && initOptions.trim().length() > 0) {
            actionInstance.init(context, new JSONObject(initOptions.trim()));
        }

        // Reached only after construction and any init succeed, so a failure there leaves the
        // action unregistered.
        MceNotificationActionRegistry.registerNotificationAction(action.getString("type"), actionInstance);
    }

    public static void loadType(Context context, JSONObject type) throws ClassNotFoundException, JSONException, InstantiationException, IllegalAccessException {
        Logger.d(TAG, "Loading notification type: " + type);

        // Same loading rules as loadAction: the named class is created through its no-argument
        // constructor and cast to MceNotificationType.
        Class clazz = Class.forName(type.getString("class"));

        MceNotificationType typeInstance = (MceNotificationType) clazz.newInstance();

        String initOptions = type.optString("initOptions");

        if (null != initOptions && initOptions.trim().length() > 0) {
            // Unlike actions, types always get init, with null when no options are given.
            typeInstance.init(context, new JSONObject(initOptions.trim()));
        } else {
            typeInstance.init(context, null);
        }

        // Registered under the entry's name field, whereas actions use a type field.
        MceNotificationTypeRegistry.registerNotificationType(type.getString("name"), typeInstance);
    }

    /**
     * Marks the SDK initiated and saves the callbacks before anything else, so both happen even
     * when the SDK ends up not starting.
     */
    public static void reinit(Context context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        // mark the sdk as initiated
        RegistrationClientImpl.markSdkAsInitiated(context);

        sdkInitLifecycleCallbacks = lifecycleCallbacks;

        boolean sdkStopped = RegistrationClientImpl.isSdkStopped(context);

        if (null == sdkConfiguration) {
            sdkConfiguration = loadMceSdkConfiguration(context, sdkConfiguration, lifecycleCallbacks);
        }

        // Stored for restart, and loaded above when the caller passed null.
        mceSdkConfiguration = sdkConfiguration;

        // Logging is set up in both branches, before the start decision.
        initSdkLog(context, sdkConfiguration);

        // Starts when a restart is in progress, the SDK is not stopped, or autoReinitialize is on.
        // Example: a stopped SDK with autoReinitialize off and no restart goes to the else branch
        // and only calls onSdkReinitializeNeeded.
        if (restart || !sdkStopped || sdkConfiguration.isAutoReinitialize()) {
            Logger.d(TAG, "Sdk configuration: " + sdkConfiguration);

            Logger.d(TAG, "SDk init: restart = " + restart + ", sdkStopped = " + sdkStopped + ", auto reinitialize: " + sdkConfiguration.isAutoReinitialize());

            startMceSdk(context, sdkConfiguration, lifecycleCallbacks);

            // Plugins are loaded only in this branch, after startMceSdk has returned.
            loadPlugins(context, lifecycleCallbacks);
        } else {
            Logger.d(TAG, "GDPR State detected. SDk start disabled");

            // Reads the static field set at the top of this method into a local before the null
            // check.
            SdkInitLifecycleCallbacks locLifecycleCallbacks = sdkInitLifecycleCallbacks;

            if (null != locLifecycleCallbacks) {
                try {
                    locLifecycleCallbacks.onSdkReinitializeNeeded(context);
                } catch (Throwable ex) {
                    Logger.e(TAG, "Error caught in lifecycle callback onSdkReinitializeNeeded", ex);
                }
            }
        }
    }

    public static void startMceSdk(Context context, MceSdkConfiguration sdkConfiguration, SdkInitLifecycleCallbacks lifecycleCallbacks) {
        // Configuration is applied before the registration client starts; the onStart callback and
        // startup reporting follow after it.
        applyMceSdkConfiguration(context, sdkConfiguration);

        Logger.d(TAG, "Sdk configuration was applied");

        try {
            // Looked up by class name so the plugin is optional. Any failure to find or create it
            // is logged at debug level and start continues.
            Plugin inApp = (Plugin) Class.forName("com.ibm.mce.sdk.plugin.inapp.InAppPlugin").newInstance();

            PluginRegistry.registerPlugin("inApp", inApp);

            Logger.d(TAG, "Registered inApp plugin");
        } catch (Exception e) {
            Logger.d(TAG, "No inApp plugin found");
        }

        MceSdk.getRegistrationClient().start(context, sdkConfiguration);

        if (null != lifecycleCallbacks) {
            try {
                lifecycleCallbacks.onStart(sdkConfiguration);
            } catch (Throwable ex) {
                Logger.e(TAG, "Error caught in lifecycle callback onStart", ex);
            }
        }

        PhoneHomeManager.onAppStartup(context);
    }

    /**
     * Make sure that the sdk is initiated
     *
     * @param context MCE Application context.
     * @hide
     */
    public static void reinitialize(Context context) {
        try {
            boolean sdkStopped = RegistrationClientImpl.isSdkStopped(context);

            Logger.d(TAG, "SDk reinitialize: restart = " + restart + ", sdkStopped = " + sdkStopped);

            // Restarts only when the SDK is stopped and no restart is running, so a call made
            // during restart's own reinit does not recurse.
            if (sdkStopped && !restart) {
                restart(context);
            }
        } catch (Throwable ex) {
            Logger.e(TAG, "Failed to reinitisalize sdk", ex);
        }
    }

    /**
     * Restart the SDK
     *
     * @param context MCE Application context.
     * @hide
     */
    public static void restart(Context context) {
        try {
            // The flag is set around reinit so its start condition holds while the SDK is still
            // marked stopped. The stopped mark is cleared only after reinit returns.
            restart = true;

            reinit(context, mceSdkConfiguration, sdkInitLifecycleCallbacks);

            restart = false;

            RegistrationClientImpl.setSdkStopped(context, false);
        } catch (Throwable ex) {
            Logger.e(TAG, "Failed to restart sdk", ex);
        }
    }

    @TargetApi(9)
    public static void applyMceSdkConfiguration(Context context, MceSdkConfiguration sdkConfiguration) {
        // Update notifications delivery configuration
        MceSdk.getNotificationsClient().getNotificationsPreference().setGroupByAttribution(context.getApplicationContext(), sdkConfiguration.isGroupNotificationsByAttribution());

        // Init image caches
        MediaManager.initCache(context.getApplicationContext(), sdkConfiguration);

        Preferences.setLong(context.getApplicationContext(), "MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR", sdkConfiguration.getMaxWakeLocksPerHour());

        // Apply location configuration
        MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfig = sdkConfiguration.getLocationConfiguration().getSyncConfiguration();

        LocationPreferences.setLocationsSearchRadius(context.getApplicationContext(), syncConfig.getLocationSearchRadius());
        LocationPreferences.setMinLocationsPerSearch(context.getApplicationContext(), syncConfig.getMinLocationsForSearch());
        LocationPreferences.setMaxLocationsPerSearch(context.getApplicationContext(), syncConfig.getMaxLocationsForSearch());
        LocationPreferences.setRefAreaRadius(context.getApplicationContext(), syncConfig.getSyncRadius());
        // The sync interval and responsiveness are stored through their InMillis getters, while
        // the radius and count values are stored as read.
        LocationPreferences.setSyncInterval(context.getApplicationContext(), syncConfig.getSyncIntervalInMillis());
        LocationPreferences.setLocationResponsiveness(context.getApplicationContext(), syncConfig.getLocationResponsivenessInMillis());
        LocationPreferences.setProviderPreferences(context.getApplicationContext(), syncConfig.getProviderPreferences());

        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration beaconConfig = sdkConfiguration.getLocationConfiguration().getiBeaconConfiguration();

        // Beacon scan values are multiplied by 1000 before storing, so a configured 10 is stored
        // as 10000.
        IBeaconsPreferences.setBluetoothForegroundScanDuration(context.getApplicationContext(), beaconConfig.getBeaconForegroundScanDuration() * 1000);
        IBeaconsPreferences.setBluetoothForegroundScanInterval(context.getApplicationContext(), beaconConfig.getBeaconForegroundScanInterval() * 1000);
        IBeaconsPreferences.setBluetoothBackgroundScanDuration(context.getApplicationContext(), beaconConfig.getBeaconBackgroundScanDuration() * 1000);
        IBeaconsPreferences.setBluetoothBackgroundScanInterval(context.getApplicationContext(), beaconConfig.getBeaconBackgroundScanInterval() * 1000);

        // A null UUID leaves any previously stored UUID unchanged and only logs a warning.
        if (null != beaconConfig.getUuid()) {
            IBeaconsPreferences.setBeaconsUUID(context.getApplicationContext(), beaconConfig.getUuid());
        } else {
            Logger.w(TAG, "Beacon UUID is null");
        }

        // Start location updates if enabled in preferences
        if (LocationPreferences.isEnableLocations(context.getApplicationContext())) {
            // Location startup depends on the stored enable flag, not on the configuration.
            LocationRetrieveService.startLocationUpdates(context.getApplicationContext());

            LocationPreferences.LocationsState oldState = LocationPreferences.getCurrentLocationsState(context.getApplicationContext());

            Logger.d(TAG, "@Location tracked beacons on start are: " + oldState.getTrackedBeaconsIds());

            // The Bluetooth scanner starts only when the saved location state already tracks at
            // least one beacon.
            if (!oldState.getTrackedBeaconsIds().isEmpty()) {
                Logger.v(TAG, "iBeacons found. Initializing bluetooth scanner");
                MceBluetoothScanner.startBluetoothScanner(context.getApplicationContext());
            } else
                Logger.v(TAG, "iBeacons not found.");

            LocationManager.enableLocationSupport(context.getApplicationContext());
        }

        // A null or empty base URL leaves the endpoint's current value in place.
        if (null != sdkConfiguration.getBaseUrl() && !sdkConfiguration.getBaseUrl().isEmpty()) {
            Endpoint.getInstance().setCustomEndpoint(sdkConfiguration.getBaseUrl());
        }

        // An interval of zero or less leaves the stored events interval unchanged.
        if (sdkConfiguration.getMetricTimeInterval() > 0) {
            SdkPreferences.setEventsInterval(context, sdkConfiguration.getMetricTimeIntervalInMillis());
        }

        // Persist Invalidate existing user configuration
        RegistrationClientImpl.setInvalidateExistingUser(context.getApplicationContext(), sdkConfiguration.isInvalidateExistingUser());

        RegistrationClientImpl.setAutoReinitialize(context.getApplicationContext(), sdkConfiguration.isAutoReinitialize());

        // if user is registered - check the zebra registration state and update
        RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context.getApplicationContext());

        // The delivery channel is set before the Zebra check, which runs only for a registration
        // that already has a channel id.
        DeliveryChannel.setDeliveryChannel(context, sdkConfiguration.getMessagingService());

        if (null != regDetails.getChannelId()) {
            Logger.d(TAG, "Sdk is registered. Verifying Zebra...");
            if (RegistrationIntentService.shouldUpdateZebraClientId(context)) {
                RegistrationIntentService.addToQueue(context.getApplicationContext(), RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION);
            }
        }
    }

    /**
     * Returns null when no tracked activity is in the foreground.
     */
    public static Class getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }
}

package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;

/**
 * <p>MceSdkConfiguration provides a mechanism to set and update configurable properties of the SDK.</p>
 */
public final class MceSdkConfiguration {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright IBM Corp. 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * The messaging services available with the SDK.
     */
    public enum MessagingService {
        /**
         * GCM - Google Cloud Messaging
         */
        gcm,

        /**
         * FCM - Firebase Cloud Messaging
         */
        fcm
    }

    /**
     * Holds the location settings as two independent groups, sync and iBeacon scanning. Both are
     * created eagerly, so the getters never return null unless a caller assigns null to the public
     * fields.
     */
    public static final class LocationConfiguration {
        /**
         * Setters clamp values to a lower bound, but the fields are public and can be assigned
         * directly, bypassing every clamp. Code reading these values cannot assume the bounds
         * hold.
         */
        public static final class SyncConfiguration {
            /**
             * Defaults are in seconds: 15 * 60 is 900 seconds, or 15 minutes between syncs, and
             * the radius default is 100 * 1000 meters, or 100 km.
             */
            public int syncInterval = 15 * 60;
            public int syncRadius = 100 * 1000;

            /**
             * Search radius is in meters and responsiveness in seconds; 5 * 60 is 300 seconds.
             */
            public int locationSearchRadius = 2000;
            public int locationResponsiveness = 5 * 60;
            /**
             * The min and max counts are clamped separately, so nothing keeps min at or below max.
             * A caller can set min to 5 and max to 2.
             */
            public int minLocationsForSearch = 1;
            public int maxLocationsForSearch = 10;
            /**
             * Starts out referring to the shared default array itself, not a copy of it, so
             * changing this array in place affects every holder of the default.
             */
            public JSONArray providerPreferences = LocationPreferences.DEFAULT_PROVIDER_PREFERENCES;

            /**
             * Indicates the responsiveness of the location search in time.
             * @return the location responsiveness in seconds
             */
            public int getLocationResponsiveness() {
                return locationResponsiveness;
            }

            public long getLocationResponsivenessInMillis() {
                // Multiplies by a long so the product is computed in 64 bits and cannot overflow
                // int. For example, 300 seconds gives 300000 ms.
                return locationResponsiveness * 1000L;
            }

            /**
             * Indicates how wide of a radius is used to search for beacons and geofences relative to the user's location.
             * @return the radius in meters
             */
            public int getLocationSearchRadius() {
                return locationSearchRadius;
            }

            /**
             * Maximum number of locations used for a location search.
             *
             * @return the maximum number of locations for a location search
             */
            public int getMaxLocationsForSearch() {
                return maxLocationsForSearch;
            }

            /**
             * Minimum number of locations needed to compute a location search.
             *
             * @return the minimum number of locations for a location search
             */
            public int getMinLocationsForSearch() {
                return minLocationsForSearch;
            }

            /**
             * Returns the provider preferences sent to the server during location sync. Defaults to
             * {@link LocationPreferences#DEFAULT_PROVIDER_PREFERENCES}.
             *
             * @see LocationPreferences
             */
            public JSONArray getProviderPreferences() {
                return providerPreferences;
            }

            /**
             * Specifies how often we search for nearby points of interest.
             * @return the time interval in seconds
             */
            public int getSyncInterval() {
                return syncInterval;
            }

            public long getSyncIntervalInMillis() {
                // The long factor avoids int overflow: the default of 900 seconds gives 900000 ms.
                return syncInterval * 1000L;
            }

            /**
             * Indicates how wide of a radius to search for nearby points of interest relative to the user's location.
             *
             * @return the radius in meters
             */
            public int getSyncRadius() {
                return syncRadius;
            }

            /**
             * Sets the responsiveness of the location search. The minimum value is 1.
             *
             * @param locationResponsiveness the time interval in seconds
             */
            public void setLocationResponsiveness(int locationResponsiveness) {
                // Values of 0 or below become 1, so a zero or negative responsiveness never
                // reaches the millisecond conversion.
                this.locationResponsiveness = Math.max(1, locationResponsiveness);
            }

            /**
             * Sets how wide of a radius is used to search for beacons and geofences relative to the user's location.
             *
             * @param locationSearchRadius the radius in meters
             */
            public void setLocationSearchRadius(int locationSearchRadius) {
                this.locationSearchRadius = Math.max(1, locationSearchRadius);
            }

            /**
             * Sets the maximum number of locations used for a location search.
             *
             * @param maxLocationsForSearch the maximum number of locations for a location search
             */
            public void setMaxLocationsForSearch(int maxLocationsForSearch) {
                this.maxLocationsForSearch = Math.max(1, maxLocationsForSearch);
            }

            /**
             * Sets the minimum number of locations needed to compute a location search.
             *
             * @param minLocationsForSearch the minimum number of locations for a location search
             */
            public void setMinLocationsForSearch(int minLocationsForSearch) {
                this.minLocationsForSearch = Math.max(1, minLocationsForSearch);
            }

            /**
             * Sets the provider preferences which are sent to the server on sync. See {@link #getProviderPreferences()}.
             *
             * @param providerPreferences the list of preferences
             *
             * @see LocationPreferences
             * @see #getProviderPreferences()
             */
            public void setProviderPreferences(JSONArray providerPreferences) {
                // Stored as given with no null check. A null here replaces the default
                // preferences.
                this.providerPreferences = providerPreferences;
            }

            /**
             * Sets how often to perform a location sync. The minimum value is 300 seconds.
             *
             * @param syncInterval the time interval in seconds
             */
            public void setSyncInterval(int syncInterval) {
                // The lower bound is 5 * 60 = 300 seconds. Requesting 60 stores 300, while
                // anything above 300 is kept as given.
                this.syncInterval = Math.max(5 * 60, syncInterval);
            }

            /**
             * Sets how wide of a radius to search for nearby points of interest relative to the user's location.
             * The minimum value is 100 meters.
             *
             * @param syncRadius the radius in meters
             */
            public void setSyncRadius(int syncRadius) {
                // Lower bound is 100 meters, which is far below the default of 100000. Passing 50
                // stores 100.
                this.syncRadius = Math.max(100, syncRadius);
            }

            @Override
            public String toString() {
                return "SyncConfiguration{" +
                        "syncInterval=" + syncInterval +
                        ", syncRadius=" + syncRadius +
                        ", locationSearchRadius=" + locationSearchRadius +
                        ", locationResponsiveness=" + locationResponsiveness +
                        ", minLocationsForSearch=" + minLocationsForSearch +
                        ", maxLocationsForSearch=" + maxLocationsForSearch +
                        ", providerPreferences=" + providerPreferences +
                        '}';
            }
        }

        /**
         * All durations and intervals are in seconds. The defaults scan for 5 s every 30 s in the
         * foreground, and for 30 s every 300 s in the background. Nothing checks that a duration
         * stays below its interval.
         */
        public static final class IBeaconConfiguration {
            /**
             * Null means no UUID has been set; the setter accepts null as well.
             */
            public String uuid = null;
            public int beaconForegroundScanDuration = 5;
            public int beaconForegroundScanInterval = 30;
            public int beaconBackgroundScanDuration = 30;
            public int beaconBackgroundScanInterval = 5 * 60;

            /**
             * Gets the duration of iBeacon scanning in the background.
             *
             * @return the duration in seconds
             */
            public int getBeaconBackgroundScanDuration() {
                return beaconBackgroundScanDuration;
            }

            /**
             * Gets how often bluetooth is turned on for scanning iBeacons in the background.
             *
             * @return the interval in seconds
             */
            public int getBeaconBackgroundScanInterval() {
                return beaconBackgroundScanInterval;
            }

            /**
             * Gets the duration of iBeacon scanning in the foreground.
             *
             * @return the duration in seconds
             */
            public int getBeaconForegroundScanDuration() {
                return beaconForegroundScanDuration;
            }

            /**
             * Gets how often bluetooth is turned on for scanning iBeacons in the foreground.
             *
             * @return the interval in seconds
             */
            public int getBeaconForegroundScanInterval() {
                return beaconForegroundScanInterval;
            }

            /**
             * Gets the UUID of the iBeacon that we need to scan for.
             *
             * @return the UUID string or null if no UUID is set
             */
            public String getUuid() {
                return uuid;
            }

            /**
             * Sets the duration of iBeacon scanning in the background.
             *
             * @param beaconBackgroundScanDuration the duration in seconds
             */
            public void setBeaconBackgroundScanDuration(int beaconBackgroundScanDuration) {
                // Each beacon setter raises values below 1 to 1, so a zero or negative scan time
                // is never stored through the setters.
                this.beaconBackgroundScanDuration = Math.max(1, beaconBackgroundScanDuration);
            }

            /**
             * Sets how often bluetooth is turned on for scanning iBeacons in the background.
             *
             * @param beaconBackgroundScanInterval the interval in seconds
             */
            public void setBeaconBackgroundScanInterval(int beaconBackgroundScanInterval) {
                this.beaconBackgroundScanInterval = Math.max(1, beaconBackgroundScanInterval);
            }

            /**
             * Sets the duration of iBeacon scanning in the foreground.
             *
             * @param beaconForegroundScanDuration the duration in seconds
             */
            public void setBeaconForegroundScanDuration(int beaconForegroundScanDuration) {
                this.beaconForegroundScanDuration = Math.max(1, beaconForegroundScanDuration);
            }

            /**
             * Sets how often bluetooth is turned on for scanning iBeacons in the foreground.
             *
             * @param beaconForegroundScanInterval the interval in seconds
             */
            public void setBeaconForegroundScanInterval(int beaconForegroundScanInterval) {
                this.beaconForegroundScanInterval = Math.max(1, beaconForegroundScanInterval);
            }

            /**
             * Sets the UUID of the iBeacon that we need to scan for.
             *
             * @param uuid the UUID of the iBeacon
             */
            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            @Override
            public String toString() {
                return "IBeaconConfiguration{" +
                        "uuid='" + uuid + '\'' +
                        ", beaconForegroundScanDuration=" + beaconForegroundScanDuration +
                        ", beaconForegroundScanInterval=" + beaconForegroundScanInterval +
                        ", beaconBackgroundScanDuration=" + beaconBackgroundScanDuration +
                        ", beaconBackgroundScanInterval=" + beaconBackgroundScanInterval +
                        '}';
            }
        }

        public SyncConfiguration syncConfiguration = new SyncConfiguration();
        public IBeaconConfiguration iBeaconConfiguration = new IBeaconConfiguration();

        public SyncConfiguration getSyncConfiguration() {
            return syncConfiguration;
        }

        public IBeaconConfiguration getiBeaconConfiguration() {
            return iBeaconConfiguration;
        }

        @Override
        public String toString() {
            return "LocationConfiguration{" +
                    "syncConfiguration=" + syncConfiguration +
                    ", iBeaconConfiguration=" + iBeaconConfiguration +
                    '}';
        }
    }

    /**
     * The default endpoint, used unless it is replaced through setBaseUrl or by assigning the
     * field directly.
     */
    public String baseUrl = "https://sdk.ibm.xtify.com/3.0";
    public String appKey = null;
    public String senderId = null;
    public boolean invalidateExistingUser = false;
    public boolean autoReinitialize = true;
    public MessagingService messagingService = MessagingService.gcm;
    public boolean sessionsEnabled = true;
    /**
     * Both values are in minutes: sessions time out after 20 minutes, and metrics run on a 3
     * minute interval.
     */
    public int sessionTimeout = 20;
    public int metricTimeInterval = 3;
    public boolean groupNotificationsByAttribution = false;
    public Logger.LogLevel logLevel = Logger.LogLevel.error;
    public boolean logFile = false;
    /**
     * The defaults keep one log file with a duration of 0 hours. These two setters accept any
     * value without clamping, unlike setLogBufferSize.
     */
    public int logIterations = 1;
    public int logIterationDurationInHours = 0;
    public int logBufferSize = 10;
    public boolean useInMemoryImageCache = true;
    public boolean useFileImageCache = true;
    /**
     * Capacities are in megabytes. MediaManager.initCache converts them to bytes when it builds
     * the cache levels.
     */
    public int inMemoryImageCacheCapacityInMB = 20;
    public int fileImageCacheCapacityInMB = 100;
    /**
     * A long, unlike the other counts here. The setter takes any value, including zero or a
     * negative number.
     */
    public long maxWakeLocksPerHour = 60;
    public boolean autoInitialize = true;
    public LocationConfiguration locationConfiguration = new LocationConfiguration();

    /**
     * Only the app key and sender id are set here; every other field keeps its declared default.
     * Either argument may be null.
     */
    public MceSdkConfiguration(String appKey, String senderId) {
        this.appKey = appKey;
        this.senderId = senderId;
    }

    /**
     * Gets the app key specified by the app when the SDK started.
     *
     * @return the app key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Gets the base URL of the service.
     *
     * @return the URL
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Gets the file image cache capacity in MB.
     *
     * @return the file image cache capacity
     */
    public int getFileImageCacheCapacityInMB() {
        return fileImageCacheCapacityInMB;
    }

    /**
     * Gets the in-memory image cache capacity in MB.
     *
     * @return the in-memory image cache capacity
     */
    public int getInMemoryImageCacheCapacityInMB() {
        return inMemoryImageCacheCapacityInMB;
    }

    /**
     * Gets the location configuration.
     *
     * @return the location configuration
     */
    public LocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    /**
     * Gets the log buffer size.
     *
     * @return the size of the buffer for log messages
     */
    public int getLogBufferSize() {
        return logBufferSize;
    }

    /**
     * Gets the amount of time that should pass before starting a new log file.
     *
     * @return the duration of each log file, in hours
     */
    public int getLogIterationDurationInHours() {
        return logIterationDurationInHours;
    }

    /**
     * Gets the number of log files that should be kept. For example, a value of 3 means the SDK is configured to keep
     * track of 3 different log files.
     *
     * @return the number of log files that should exist at any given time
     */
    public int getLogIterations() {
        return logIterations;
    }

    /**
     * Gets the log level.
     *
     * @return the log level
     */
    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Gets the maximum number of wake locks the SDK can use in an hour.
     *
     * @return the number of wake locks the SDK can hold in one hour
     */
    public long getMaxWakeLocksPerHour() {
        return maxWakeLocksPerHour;
    }

    /**
     * Gets the configured messaging service.
     *
     * @return the {@link MessagingService}
     */
    public MessagingService getMessagingService() {
        return messagingService;
    }

    /**
     * Gets the metric time interval.
     *
     * @return the metric time interval in minutes.
     */
    public int getMetricTimeInterval() {
        return metricTimeInterval;
    }

    public long getMetricTimeIntervalInMillis() {
        // 60L forces long arithmetic, so large minute values do not overflow int. The default of 3
        // minutes gives 180000 ms.
        return metricTimeInterval * 60L * 1000L;
    }

    /**
     * Gets the sender id used with the SDK.
     *
     * @return the sender id
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * Gets number of minutes before a session ends and a new one begins.
     *
     * @return the session timeout in minutes
     */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public long getSessionTimeoutInMillis() {
        // Long arithmetic: the default 20 minutes gives 20 * 60 * 1000 = 1200000 ms.
        return sessionTimeout * 60L * 1000L;
    }

    /**
     * Determines whether the SDK should initialize automatically.
     *
     * @return true if the SDK should automatically initialize, false if initialization is done manually
     */
    public boolean isAutoInitialize() {
        return autoInitialize;
    }

    /**
     * Determines if the SDK should force a re-initialization.
     *
     * @return true if the SDK should perform a re-initialization
     */
    public boolean isAutoReinitialize() {
        return autoReinitialize;
    }

    /**
     * Determines whether notifications are grouped by attribution.
     *
     * @return true if notifications should be grouped by attribution, false otherwise
     */
    public boolean isGroupNotificationsByAttribution() {
        return groupNotificationsByAttribution;
    }

    /**
     * Determines whether the SDK is configured to invalidate the existing user.
     *
     * @return true if the existing user should be invalidated, false otherwise
     */
    public boolean isInvalidateExistingUser() {
        return invalidateExistingUser;
    }

    /**
     * Gets whether logging to a file is enabled.
     *
     * @return true if logging to a file is enabled, false otherwise
     *
     * @see #getLogIterations()
     */
    public boolean isLogFile() {
        return logFile;
    }

    /**
     * Determines whether sessions are enabled.
     *
     * @return true if sessions are enabled, false otherwise
     */
    public boolean isSessionsEnabled() {
        return sessionsEnabled;
    }

    /**
     * Gets the use file image cache flag.
     *
     * @return true to use a file image cache, false otherwise
     */
    public boolean isUseFileImageCache() {
        return useFileImageCache;
    }

    /**
     * Gets the use in-memory image cache flag.
     *
     * @return true to use an in-memory image cache, false otherwise
     */
    public boolean isUseInMemoryImageCache() {
        return useInMemoryImageCache;
    }

    /**
     * Sets whether the SDK should initialize automatically. By default, this value is set to true.
     *
     * @param autoInitialize true if the SDK should automatically initialize, false if
     *                       initialization is done manually
     */
    public void setAutoInitialize(boolean autoInitialize) {
        this.autoInitialize = autoInitialize;
    }

    /**
     * Sets whether or not the SDK should re-initialize itself. By default auto re-initialize is enabled.
     *
     * @param autoReinitialize true to enable auto re-initialization, false to disable it
     */
    public void setAutoReinitialize(boolean autoReinitialize) {
        this.autoReinitialize = autoReinitialize;
    }

    /**
     * Changes baseUrl.
     *
     * @param baseUrl the baseUrl to use
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Sets the file image cache capacity in MB.
     *
     * @param fileImageCacheCapacity the file image cache capacity
     */
    public void setFileImageCacheCapacityInMB(int fileImageCacheCapacity) {
        // Not clamped, so a zero or negative capacity is passed as is to the file cache.
        this.fileImageCacheCapacityInMB = fileImageCacheCapacity;
    }

    /**
     * Set whether notifications are grouped by attribution.
     *
     * @param groupNotificationsByAttribution set to true to group notifications by attribution, false to not group by attribution
     */
    public void setGroupNotificationsByAttribution(boolean groupNotificationsByAttribution) {
        this.groupNotificationsByAttribution = groupNotificationsByAttribution;
    }

    /**
     * Sets the in-memory image cache capacity in MB.
     *
     * @param inMemoryImageCacheCapacityInMB the in-memory image cache capacity
     */
    public void setInMemoryImageCacheCapacityInMB(int inMemoryImageCacheCapacityInMB) {
        this.inMemoryImageCacheCapacityInMB = inMemoryImageCacheCapacityInMB;
    }

    /**
     * Sets whether the existing user should be invalidated. Defaults to false.
     *
     * @param invalidateExistingUser set to true to invalidate the existing user
     */
    public void setInvalidateExistingUser(boolean invalidateExistingUser) {
        this.invalidateExistingUser = invalidateExistingUser;
    }

    /**
     * Sets the log buffer size. The minimum value is 1.
     *
     * @param logBufferSize the size of the buffer for log messages
     */
    public void setLogBufferSize(int logBufferSize) {
        // Values below 1 are stored as 1, so the log buffer always holds at least one message.
        this.logBufferSize = Math.max(1, logBufferSize);
    }

    /**
     * Toggle file logging on or off.
     *
     * @param logFile true to enable logging to a file, false to disable file logging
     *
     * @see #setLogIterations(int)
     */
    public void setLogFile(boolean logFile) {
        this.logFile = logFile;
    }

    /**
     * Sets the amount of time that should pass before starting a new log file.
     *
     * @param logIterationDurationInHours the duration of each log file, in hours
     */
    public void setLogIterationDurationInHours(int logIterationDurationInHours) {
        this.logIterationDurationInHours = logIterationDurationInHours;
    }

    /**
     * Sets the number of log files that should be kept. For example, a value of 3 means the SDK is configured to keep
     * track of 3 different log files.
     *
     * @param logIterations the number of log files that should exist at any given time. Defaults to one.
     */
    public void setLogIterations(int logIterations) {
        this.logIterations = logIterations;
    }

    /**
     * Sets the log level to the specified log level.
     *
     * @param logLevel the log level to use for logging. By default, this is set to {@link Logger.LogLevel#error}.
     */
    public void setLogLevel(Logger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Sets the maximum number of wake locks the SDK can use in an hour. The default is 60 wake locks per hour.
     *
     * @param maxWakeLocksPerHour the maximum number of allowed wake locks per hour
     */
    public void setMaxWakeLocksPerHour(long maxWakeLocksPerHour) {
        this.maxWakeLocksPerHour = maxWakeLocksPerHour;
    }

    /**
     * Sets the messaging service used by push messages.
     *
     * @see MessagingService
     *
     * @param messagingService use a value from {@link MessagingService}
     */
    public void setMessagingService(MessagingService messagingService) {
        this.messagingService = messagingService;
    }

    /**
     * Sets the interval that metrics should be sent.
     *
     * @param metricTimeInterval the time interval, in minutes
     */
    public void setMetricTimeInterval(int metricTimeInterval) {
        // No lower bound here. A value of 0 makes getMetricTimeIntervalInMillis return 0.
        this.metricTimeInterval = metricTimeInterval;
    }

    /**
     * Sets number of minutes before a session ends and a new one begins.
     *
     * @param sessionTimeout the session timeout in minutes
     */
    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Sets whether sessions are enabled.
     *
     * @param sessionsEnabled true to enable sessions, false to disable sessions
     */
    public void setSessionsEnabled(boolean sessionsEnabled) {
        this.sessionsEnabled = sessionsEnabled;
    }

    /**
     * Sets whether or not a file image cache is used.
     *
     * @param useFileImageCache use a file image cache
     */
    public void setUseFileImageCache(boolean useFileImageCache) {
        this.useFileImageCache = useFileImageCache;
    }

    /**
     * Sets whether or not an in-memory image cache is used.
     *
     * @param useInMemoryImageCache use an in-memory image cache
     */
    public void setUseInMemoryImageCache(boolean useInMemoryImageCache) {
        this.useInMemoryImageCache = useInMemoryImageCache;
    }

    @Override
    public String toString() {
        // The output includes the app key and sender id in plain text.
        return "MceSdkConfiguration{" +
                "baseUrl='" + baseUrl + '\'' +
                ", appKey='" + appKey + '\'' +
                ", senderId='" + senderId + '\'' +
                ", invalidateExistingUser=" + invalidateExistingUser +
                ", autoReinitialize=" + autoReinitialize +
                ", messagingService=" + messagingService +
                ", sessionsEnabled=" + sessionsEnabled +
                ", sessionTimeout=" + sessionTimeout +
                ", metricTimeInterval=" + metricTimeInterval +
                ", groupNotificationsByAttribution=" + groupNotificationsByAttribution +
                ", logLevel=" + logLevel +
                ", logFile=" + logFile +
                ", logIterations=" + logIterations +
                ", logIterationDurationInHours=" + logIterationDurationInHours +
                ", logBufferSize=" + logBufferSize +
                ", useInMemoryImageCache=" + useInMemoryImageCache +
                ", useFileImageCache=" + useFileImageCache +
                ", inMemoryImageCacheCapacityInMB=" + inMemoryImageCacheCapacityInMB +
                ", fileImageCacheCapacityInMB=" + fileImageCacheCapacityInMB +
                ", locationConfiguration=" + locationConfiguration +
                '}';
    }
}

package com.ibm.mce.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility class for parsing Java Properties configurations for the Engagement SDK
 */
public class MceProperties {

    /**
     * Constant defining the file name for the MceConfig file
     */
    public static final String PROPERTIES_NAME = "mce.properties";
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static MceProperties mceProperties = null;
    public String admAppKey = null;
    public boolean enableAdm = false;
    public boolean enableClickEvents = false;
    public boolean enableGcm = false;
    public boolean enableSessionTracking = false;
    public String gcmAppKey = null;
    public String gcmProjectNum = null;
    public Logger.LogLevel logLevel;
    public boolean logToFile = false;
    public boolean groupByAttribution = false;
    public int sessionDurationInMinutes = 20;

    /**
     * Creates a new MceProperties object with default values
     */
    public MceProperties() {
        // Defaults: no GCM keys, GCM on, session tracking on, 20-minute sessions, error logging,
        // no file logging.
        this(null, null);
    }

    /**
     * Creates a new MceProperties object with gcmAppKey and gcmProjectNum
     *
     * @param gcmAppKey     GCM app ID
     * @param gcmProjectNum GCM sender ID
     */
    public MceProperties(String gcmAppKey, String gcmProjectNum) {
        this(gcmAppKey, gcmProjectNum, true);
    }

    /**
     * Creates a new MceProperties object with gcmAppKey, gcmProjectNum, and sessionTracking
     *
     * @param gcmAppKey         GCM app ID
     * @param gcmProjectNum     GCM sender ID
     * @param enableSessionTrac Enable session tracking (defaults to true)
     */
    public MceProperties(String gcmAppKey, String gcmProjectNum,
                         boolean enableSessionTrac) {
        this(gcmAppKey, gcmProjectNum, enableSessionTrac, 20);
    }

    /**
     * Creates a new MceProperties object with gcmAppKey, gcmProjectNum, and sessionTracking
     *
     * @param gcmAppKey             GCM app ID
     * @param gcmProjectNum         GCM sender ID
     * @param enableSessionTrac     Enable session tracking (defaults to true)
     * @param sessionTimeoutMinutes Session timeout
     */
    public MceProperties(String gcmAppKey, String gcmProjectNum, boolean enableSessionTrac, int sessionTimeoutMinutes) {
        this(gcmAppKey, gcmProjectNum, enableSessionTrac, sessionTimeoutMinutes, Logger.LogLevel.error.name(), false);
    }

    /**
     * Creates a new MceProperties object with gcmAppKey, gcmProjectNum, and sessionTracking
     *
     * @param gcmAppKey             GCM app ID
     * @param gcmProjectNum         GCM sender ID
     * @param enableSessionTrac     Enable session tracking (defaults to true)
     * @param sessionTimeoutMinutes Session timeout
     * @param loglevel              Logging level
     * @param logToFile             Log messages to file
     */
    public MceProperties(String gcmAppKey, String gcmProjectNum, boolean enableSessionTrac, int sessionTimeoutMinutes, String loglevel, boolean logToFile) {
        this.gcmAppKey = gcmAppKey;
        this.gcmProjectNum = gcmProjectNum;
        // Every constructor turns GCM on; loadFromFile then overrides this with the enable.gcm
        // value.
        this.enableGcm = true;
        this.enableSessionTracking = enableSessionTrac;
        // Clamped to at least one minute, so 0 or -5 becomes 1.
        this.sessionDurationInMinutes = Math.max(sessionTimeoutMinutes, 1);
        // A null or unknown level name falls back to error rather than failing construction.
        if (loglevel != null) {
            try {
                this.logLevel = Logger.LogLevel.valueOf(loglevel);
            } catch (Exception e) {
                this.logLevel = Logger.LogLevel.error;
            }
        } else {
            this.logLevel = Logger.LogLevel.error;
        }
        this.logToFile = logToFile;
    }

    /**
     * Caches the first successful result; later calls return it and ignore their context. If
     * loading throws, nothing is cached and the next call tries again.
     */
    public static synchronized MceProperties load(Context context) {
        if (mceProperties == null) {
            MceProperties result = loadFromFile(context);
            mceProperties = result;
            return result;
        } else {
            return mceProperties;
        }
    }

    /**
     * Factory method for creating a MceConfig object and populating it with
     * properties defined in a MceConfig properties file
     *
     * @param context Encapsulates resources specific to the MceConfig
     * @return Populated MceConfig object
     * @throws IllegalArgumentException if problems while loading/parsing file
     */
    public static MceProperties loadFromFile(Context context) {
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(PROPERTIES_NAME);
            Properties props = new Properties();
            props.load(is);

            MceProperties mceProps = new MceProperties();

            // Set the config props
            // Track sessions?
            mceProps.setEnableSessionTracking(props.getProperty("session.tracking"), true);
            // Session duration
            mceProps.setSessionDurationInMinutes(props.getProperty("session.duration"), 20);

            // GCM props
            // Enable GCM
            mceProps.setEnableGcm(props.getProperty("enable.gcm"), true);
            // Populate GCM app key
            mceProps.setGcmAppKey(props.getProperty("gcm.app.key"));
            // Populate GCM project number
            mceProps.setGcmProjectNum(props.getProperty("gcm.project.number"));

            // ADM props
            // Enable ADM
            mceProps.setEnableAdm(props.getProperty("enable.adm"), false);
            // Populate ADM app key
            mceProps.setAdmAppKey(props.getProperty("adm.app.key"));

            // Logging props
            String temp = null;

            temp = props.getProperty("logfile");
            if (temp != null) {
                try {
                    mceProps.setLogToFile(Boolean.parseBoolean(temp));
                } catch (Exception e) {}
            }

            temp = props.getProperty("loglevel");
            if (temp != null) {
                try {
                    // Lowercased before lookup, so "ERROR" matches the error constant. An unknown
                    // name is ignored and the constructor's error level stays.
                    mceProps.setLogLevel(Logger.LogLevel.valueOf(temp.toLowerCase()));
                } catch (Exception e) {}
            }

            temp = props.getProperty("groupByAttribution");
            if (temp != null) {
                try {
                    mceProps.setGroupByAttribution(Boolean.parseBoolean(temp));
                } catch (Exception e) {}
            }

            return mceProps;
        } catch (IOException ex) {
            throw new IllegalArgumentException("Error loading MceConfig.json file", ex);
        } finally {
            // Clean-up
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void setAdmAppKey(String key) {
        admAppKey = key;
    }

    private void setEnableAdm(String enableAdmStr, boolean defaultVal) {
        // Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" gives false;
        // only a missing key uses the default.
        enableAdm = enableAdmStr != null ? Boolean.valueOf(enableAdmStr) : defaultVal;
    }

    private void setEnableGcm(String enableGcmStr, boolean defaultVal) {
        this.enableGcm = enableGcmStr != null ? Boolean.valueOf(enableGcmStr) : defaultVal;
    }

    private void setGcmAppKey(String key) {
        gcmAppKey = key;
    }

    private void setGcmProjectNum(String number) {
        this.gcmProjectNum = number;
    }

    private void setGroupByAttribution(boolean groupByAttribution) {
        this.groupByAttribution = groupByAttribution;
    }

    private void setLogLevel(Logger.LogLevel level) {
        this.logLevel = level;
    }

    private void setLogToFile(boolean log) {
        this.logToFile = log;
    }

    public String getAdmAppKey() {
        return admAppKey;
    }

    public String getGcmAppKey() {
        return gcmAppKey;
    }

    public String getGcmProjectNum() {
        return gcmProjectNum;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public int getSessionDurationInMinutes() {
        return this.sessionDurationInMinutes;
    }

    public boolean isEnableAdm() {
        return enableAdm;
    }

    public boolean isEnableClickEvents() {
        return enableClickEvents;
    }

    public boolean isEnableGcm() {
        return enableGcm;
    }

    public boolean isEnableSessionTracking() {
        return enableSessionTracking;
    }

    public boolean isGroupByAttribution() {
        return groupByAttribution;
    }

    public boolean isLogToFile() {
        return logToFile;
    }

    public void setEnableClickEvents(String enableClickEventsStr, boolean defaultVal) {
        this.enableClickEvents = (enableClickEventsStr != null) ? Boolean.valueOf(enableClickEventsStr) : defaultVal;
    }

    public void setEnableSessionTracking(String enableSessionTrac, boolean defaultVal) {
        // A null string means the key was absent and selects the default.
        this.enableSessionTracking = (enableSessionTrac != null) ? Boolean.valueOf(enableSessionTrac) : defaultVal;
    }

    public void setSessionDurationInMinutes(String sessionDurationInMinutesStr, int defaultVal) {
        // A parsed value is clamped to at least 1, as in the constructor; the default passes
        // through unclamped.
        this.sessionDurationInMinutes = (sessionDurationInMinutesStr != null) ? Math.max(Integer.valueOf(sessionDurationInMinutesStr), 1) : defaultVal;
    }
}

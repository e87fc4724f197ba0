/*
 * Declares per-Context getters and setters for notification preferences: flags, sound, small and
 * large icons, lights, vibration, notification channel ID and grouping by attribution.
 * NotificationsClient hands out an implementation through getNotificationsPreference, and that
 * implementation decides how the values are kept.
 */
package com.ibm.mce.sdk.api.notification;

import android.content.Context;

/**
 *  An interface for customization opportunities with notification preference behavior.
 */
public interface NotificationsPreference {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Corp. 2015, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    Integer getFlags(Context context);

    void addFlags(Context context, Integer flag);

    public Integer getSound(Context context);

    public void setSound(Context context, Integer sound);

    /**
     * The setters take boxed Integer and Boolean arguments, while getIcon, getLargeIcon and the is
     * methods return primitives, so each implementation decides how a null argument is handled.
     */
    int getIcon(Context context);

    void setIcon(Context context, Integer icon);

    int getLargeIcon(Context context);

    void setLargeIcon(Context context, Integer icon);

    boolean isLightsEnabled(Context context);

    void setLightsEnabled(Context context, Boolean lightsEnabled);

    int[] getLights(Context context);

    void setLights(Context context, int[] lights);

    boolean isSoundEnabled(Context context);

    void setSoundEnabled(Context context, Boolean soundEnabled);

    boolean isVibrateEnabled(Context context);

    void setVibrateEnabled(Context context, Boolean vibrateEnabled);

    long[] getVibrationPattern(Context context);

    void setVibrationPattern(Context context, long[] pattern);

    void setNotificationChannelId(Context context, String notificationChannelId);

    String getNotificationChannelId(Context context);

    /**
     * Takes a primitive boolean, unlike the other boolean setters, which take Boolean.
     */
    void setGroupByAttribution(Context context, boolean groupByAttribution);

}

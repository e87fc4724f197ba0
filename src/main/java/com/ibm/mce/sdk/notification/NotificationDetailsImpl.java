/*
 * Holds every property of a notification to be shown in final fields set once by the constructor,
 * and returns them through the NotificationDetails getters.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.MceNotificationPayload;
import com.ibm.mce.sdk.api.notification.NotificationDetails;

public class NotificationDetailsImpl implements NotificationDetails {
    public final String type;
    public final String payload;
    public final Action action;
    public final String subject;
    public final String message;
    public final String iconUrl;
    public final Expandable expandable;
    public final boolean sensitive;
    public final boolean highPriority;
    public final boolean soundEnabled;
    /**
     * Boxed so that the absence of a sound resource can be held as null.
     */
    public final Integer soundResourceId;
    public final boolean vibrateEnabled;
    /**
     * The array passed in is kept and returned as is, so changes made by the caller or by a
     * getter's receiver show through.
     */
    public final long[] vibratePattern;
    public final boolean lightsEnabled;
    /**
     * Kept as passed, with no check on its length or contents.
     */
    public final int[] lights;
    public final int number;
    public final MceNotificationPayload mceNotificationPayload;

    /**
     * Parameters are assigned to the fields of the same name, so swapping two arguments of the
     * same type, such as subject and message, compiles without error.
     */
    public NotificationDetailsImpl(String type, String payload, Action action, String subject, String message,
                                   String iconUrl, Expandable expandable, boolean sensitive,
                                   boolean highPriority, boolean soundEnabled, Integer soundResourceId,
                                   boolean vibrateEnabled, long[] vibratePattern,
                                   boolean lightsEnabled, int[] lights, int number,
                                   MceNotificationPayload mceNotificationPayload) {
        this.type = type;
        this.payload = payload;
        this.action = action;
        this.subject = subject;
        this.message = message;
        this.iconUrl = iconUrl;
        this.expandable = expandable;
        this.sensitive = sensitive;
        this.highPriority = highPriority;
        this.soundEnabled = soundEnabled;
        this.soundResourceId = soundResourceId;
        this.vibrateEnabled = vibrateEnabled;
        this.vibratePattern = vibratePattern;
        this.lightsEnabled = lightsEnabled;
        this.lights = lights;
        this.number = number;
        this.mceNotificationPayload = mceNotificationPayload;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public Expandable getExpandable() {
        return expandable;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int[] getLights() {
        return lights;
    }

    @Override
    public MceNotificationPayload getMceNotificationPayload() {
        return mceNotificationPayload;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Override
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    @Override
    public boolean isLightsEnabled() {
        return lightsEnabled;
    }

    @Override
    public Integer getSoundResourceId() {
        return soundResourceId;
    }

    @Override
    public boolean isHighPriority() {
        return highPriority;
    }

    @Override
    public boolean isSensitive() {
        return sensitive;
    }
}

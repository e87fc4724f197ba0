/*
 * Stores notification appearance settings behind the NotificationsPreference interface: flags,
 * icons, sound, vibration and lights, each under its own key in the shared Preferences store.
 * Setters that take a boxed value remove the key on null, so the getter's default applies again.
 * Array settings are saved as comma-separated strings and parsed back on read. Channel id and
 * grouping are passed to NotificationPreferences, so both classes see the same entries.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;

public class NotificationsPreferenceImpl implements
		NotificationsPreference {
	/**
	 * Same key text as NotificationPreferences.NOTIF_ICON, so getIcon here and the deprecated
	 * getNotifIcon there read one entry.
	 */
	public static final String NOTIF_ICON = "NOTIF_ICON";

	public static final String NOTIF_FLAGS = "NOTIF_FLAGS";

	public static final String NOTIF_LARGE_ICON = "NOTIF_LARGE_ICON";

	public static final String SOUND_ENABLED = "SOUND_ENABLED";

	public static final String NOTIF_SOUND = "NOTIF_SOUND";

	public static final String VIBRATE_PATTERN = "VIBRATE_PATTERN";

	public static final String VIBRATE_ENABLED = "VIBRATE_ENABLED";

	public static final String LIGHTS_ENABLED = "LIGHTS_ENABLED";

	public static final String LIGHTS_PREF = "LIGHTS_PREF";

	/**
	 * Replaces the stored value rather than merging with it. Null removes the key, so getFlags
	 * falls back to NEW_TASK | CLEAR_TOP, while passing 0 stores NEW_TASK alone, without
	 * CLEAR_TOP.
	 */
	@Override
	public void addFlags(Context context, Integer flags) {
		if (flags == null)
			Preferences.remove(context, NOTIF_FLAGS);
		else
			// the new-task flag is always kept
			Preferences.setInt(context, NOTIF_FLAGS,
					flags | Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	public Integer getFlags(Context context) {
		return Preferences.getInt(context, NOTIF_FLAGS,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public int getIcon(Context context) {
		return Preferences.getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
	}

	/**
	 * Returns -1 when no large icon has been stored.
	 */
	@Override
	public int getLargeIcon(Context context) {
		return Preferences.getInt(context, NOTIF_LARGE_ICON, -1);
	}

	/**
	 * An absent or empty entry yields null. Otherwise text such as "255,1000,500" parses to {255,
	 * 1000, 500}, and an item that is not numeric throws NumberFormatException.
	 */
	@Override
	public int[] getLights(Context context) {
		String str = Preferences.getString(context, LIGHTS_PREF, "");
		if (str.equals(""))
			return null;
		String[] items = str.split(",");
		int[] lights = new int[items.length];
		for (int i = 0; i < items.length; i++)
			lights[i] = Integer.parseInt(items[i]);
		return lights;
	}

	@Override
	public String getNotificationChannelId(Context context) {
		return NotificationPreferences.getNotificationChannelId(context);
	}

	/**
	 * -1 marks the unset case and becomes null here, so a sound id stored as -1 also reads back as
	 * null.
	 */
	@Override
	public Integer getSound(Context context) {
		int sound = Preferences.getInt(context, NOTIF_SOUND, -1);
		return sound != -1 ? sound : null;
	}

	/**
	 * Parsed the same way as getLights, with each item read through Integer.parseInt and widened
	 * to long.
	 */
	@Override
	public long[] getVibrationPattern(Context context) {
		String str = Preferences.getString(context, VIBRATE_PATTERN, "");
		if (str.equals(""))
			return null;
		String[] items = str.split(",");
		long[] pattern = new long[items.length];
		for (int i = 0; i < items.length; i++)
			pattern[i] = Integer.parseInt(items[i]);
		return pattern;
	}

	@Override
	public boolean isLightsEnabled(Context context) {
		return Preferences.getBoolean(context, LIGHTS_ENABLED, false);
	}

	@Override
	public boolean isSoundEnabled(Context context) {
		return Preferences.getBoolean(context, SOUND_ENABLED, false);
	}

	@Override
	public boolean isVibrateEnabled(Context context) {
		return Preferences.getBoolean(context, VIBRATE_ENABLED, false);
	}

	@Override
	public void setGroupByAttribution(Context context, boolean groupByAttribution) {
		NotificationPreferences.enableGroupByAttribution(context, groupByAttribution);
	}

	@Override
	public void setIcon(Context context, Integer icon) {
		if (icon == null)
			Preferences.remove(context, NOTIF_ICON);
		else
			Preferences.setInt(context, NOTIF_ICON, icon);
	}

	@Override
	public void setLargeIcon(Context context, Integer icon) {
		if (icon == null)
			Preferences.remove(context, NOTIF_LARGE_ICON);
		else
			Preferences.setInt(context, NOTIF_LARGE_ICON, icon);
	}

	/**
	 * Writes the values joined by commas, so {1, 2} becomes "1,2". An empty array builds an empty
	 * string, which is not written, so any earlier stored value stays.
	 */
	@Override
	public void setLights(Context context, int[] lights) {
		if (lights == null) {
			Preferences.remove(context, LIGHTS_PREF);
		} else {
			String str = "";
			for (int i = 0; i < lights.length; i++) {
				if (i != 0)
					str += ",";
				str += lights[i];
			}
			if (!str.equals(""))
				Preferences.setString(context, LIGHTS_PREF, str);
		}
	}

	/**
	 * Null clears the key so isLightsEnabled returns its default of false; the sound and vibrate
	 * toggles below follow the same rule.
	 */
	@Override
	public void setLightsEnabled(Context context, Boolean enabled) {
		if (enabled == null)
			Preferences.remove(context, LIGHTS_ENABLED);
		else
			Preferences.setBoolean(context, LIGHTS_ENABLED, enabled);
	}

	@Override
	public void setNotificationChannelId(Context context, String channelId) {
		NotificationPreferences.setNotificationChannelId(context, channelId);
	}

	@Override
	public void setSound(Context context, Integer sound) {
		if (sound == null)
			Preferences.remove(context, NOTIF_SOUND);
		else
			Preferences.setInt(context, NOTIF_SOUND, sound);
	}

	@Override
	public void setSoundEnabled(Context context, Boolean enabled) {
		if (enabled == null)
			Preferences.remove(context, SOUND_ENABLED);
		else
			Preferences.setBoolean(context, SOUND_ENABLED, enabled);
	}

	@Override
	public void setVibrateEnabled(Context context, Boolean enabled) {
		if (enabled == null)
			Preferences.remove(context, VIBRATE_ENABLED);
		else
			Preferences.setBoolean(context, VIBRATE_ENABLED, enabled);
	}

	/**
	 * Serialized the same way as setLights, with the same handling of null and empty arrays.
	 */
	@Override
	public void setVibrationPattern(Context context, long[] pattern) {
		if (pattern == null) {
			Preferences.remove(context, VIBRATE_PATTERN);
		} else {
			String str = "";
			for (int i = 0; i < pattern.length; i++) {
				if (i != 0)
					str += ",";
				str += pattern[i];
			}
			if (!str.equals(""))
				Preferences.setString(context, VIBRATE_PATTERN, str);
		}
	}
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Acme Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
}

package com.ibm.mce.sdk.alarm;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.property.Property;

/**
 * Class to encapsulate app back off behavior
 * 
 */
public abstract class BackOff {

	public static final String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of Northwind Labs\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	public Context context;

	@Property
	public int backOffIndex;

	@Property
	public long override;

	@Property
	public long[] backOffTimeInMin;

	public BackOff(Context context) {
		this.context = context;
		// On a new instance the array field is still null here, so the override and index are
		// always loaded from preferences at construction.
		if (backOffTimeInMin == null) {
			override = getOverride();
			backOffIndex = getBackoffIndex();
		}
	}

	/**
	 * Keys are built from getClassName(), so each subclass keeps its own index and override; two
	 * subclasses returning the same name would share them.
	 */
	private String getOverridePrefKey() {
		return this.getClassName() + "_Override";
	}

	private String getPrefKey() {
		return this.getClassName() + "_Index";
	}

	private int getBackoffIndex() {
		return Preferences.getInt(context, getPrefKey(), 0);
	}

	private long getOverride() {
		return Preferences.getLong(context, getOverridePrefKey(), -1);
	}

	/**
	 * @return back off time in milliseconds
	 */
	public long getBackoffInMs() {
		// A stored override of zero or more wins over the table; -1 means no override.
		long override = getOverride();
		if (override >= 0) {
			// if override is set clear after using once
			setOverride(-1);
			return override;
		}

		// else get appropriate back off time
		int backOffIndex = getBackoffIndex();
		// Minutes to milliseconds: an entry of 5 gives 60 * 1000 * 5 = 300000 ms. The index comes
		// from preferences and is not range-checked, so the array must have an entry at that
		// index.
		return 60 * 1000 * getBackOffTimeInMin()[backOffIndex];
	}

	/**
	 * Increases the back off one notch higher if possible.
	 */
	public void increaseBackoff() {
		int index = getBackoffIndex();
		// The index stops at the last entry: with a 4-entry table it climbs 0, 1, 2, 3 and then
		// stays at 3.
		if (index < (getBackOffTimeInMin().length - 1)) {
			index++;
		}
		Preferences.setInt(context, getPrefKey(), index);
	}

	/*
	 * Resets back off to the first value
	 */
	public void resetBackOff() {
		Preferences.setInt(context, getPrefKey(), 0);
	}

	/*
	 * Sets the override that will be read and used only once.
	 */
	public void setOverride(long timeInMs) {
		// Pass -1 to clear the override; any value of zero or more is used once by getBackoffInMs.
		Preferences.setLong(context, getOverridePrefKey(), timeInMs);
	}

	/**
	 * @return class name
	 */
	public abstract String getClassName();

	/**
	 * @return back off array in minutes
	 */
	public abstract long[] getBackOffTimeInMin();

}

package com.ibm.mce.sdk.api.notification;

import java.util.Set;

/**
 * Object that contains data about an action-types, built-in or custom.
 */
public interface Action {
	/**
	 * Every public type in this package carries the same licence string as a constant.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * Returns the action type, for example {@link #TYPE_DIAL}, {@link #TYPE_CUSTOM},
	 * {@link #TYPE_OPEN_APP} or {@link #TYPE_URL}.
	 *
	 * @return The action type
     */
	public String getType();

	/**
	 * Returns the name of this action.
	 *
	 * @return The action name
     */
	public String getName();

	/**
	 * Returns the keys of this action's payload.
     *
	 * @return The payload keys
     */
	public Set<String> getPayloadKeys();

	/**
	 * Returns the payload value for a key from {@link #getPayloadKeys()}.
	 *
	 * @param key The index key that corresponds with the value
	 * @return The value that targets the index key
     */
	public String getPayloadValue(String key);

	/**
	 * The payload key of the action value.
	 */
	public static final String KEY_VALUE = "value";

	/**
	 * A constant for a built-in action type to open a URL.
	 */
	public static final String TYPE_URL = "url";

	/**
	 *  A constant for a built-in action type to open the application.
	 */
	public static final String TYPE_OPEN_APP = "openApp";

	/**
	 * A constant for a built-in action type to dial a telephone number.
	 */
	public static final String TYPE_DIAL = "dial";

	/**
	 * A constant for a custom action type.
	 */
	public static final String TYPE_CUSTOM = "custom";
}

package com.ibm.mce.sdk.api.notification;

/**
 * The kinds of expanded notification content: text, image, none or a custom layout.
 */
public enum ExpandableType {
	/**
	 * A constant for rendering an interactive notification as text.
     */
	text,

	/**
	 * A constant for rendering an interactive notification as an image.
	 */
	image,

	/**
	 * A constant for a notification without expanded content.
	 */
	none,

	/**
	 * A constant for a notification with a custom expanded layout.
	 */
	custom
}

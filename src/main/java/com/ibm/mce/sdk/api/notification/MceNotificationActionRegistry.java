package com.ibm.mce.sdk.api.notification;

import com.ibm.mce.sdk.notification.MceNotificationActionImpl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry of the notification actions of the application, by action type name.
 */
public class MceNotificationActionRegistry {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n" +
			"© Copyright Example Corp. 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * A concurrent map, so registration and lookup may run on different threads. ConcurrentHashMap
	 * rejects null keys, so a null type name throws here and in every lookup.
	 */
	public static final Map<String, MceNotificationAction> TYPE_TO_ACTION = new ConcurrentHashMap<String, MceNotificationAction>();

	/**
	 * Created once when the class loads and shared by every type that has no registered action.
	 */
	public static final MceNotificationAction DEFAULT_ACTION = new MceNotificationActionImpl();

	/**
	 * Returns a set of all the action implementations that are currently in the registry.
	 * 
	 * @return A set of all registered notification actions
	 */
	public static Set<MceNotificationAction> getAllActions() {
		// Returns a snapshot; changes to it do not touch the registry. The same implementation
		// registered under two names appears once.
		return new HashSet<MceNotificationAction>(TYPE_TO_ACTION.values());
	}
	
	/**
	 * Mutable and public, but filled only in this static block.
	 */
	public static final Set<String> STANDARD_MCE_ACTION_TYPES = new HashSet<String>();
	static {
		STANDARD_MCE_ACTION_TYPES.add(Action.TYPE_DIAL);
		STANDARD_MCE_ACTION_TYPES.add(Action.TYPE_CUSTOM);
		STANDARD_MCE_ACTION_TYPES.add(Action.TYPE_OPEN_APP);
		STANDARD_MCE_ACTION_TYPES.add(Action.TYPE_URL);
	}

	/**
	 * Returns the notification action registered for a given action type name.
	 *
	 * @param typeName The action type name
	 * @return The registered notification action, or {@link #DEFAULT_ACTION} if none is registered.
	 */
	public static MceNotificationAction getNotificationAction(String typeName) {
		// A null typeName throws NullPointerException from the concurrent map.
		MceNotificationAction notificationAction = TYPE_TO_ACTION.get(typeName);
		
		// Lookup never returns null: a type without an entry gets the unknown action set by
		// setUnknownAction when it is not a standard type and one is set, else DEFAULT_ACTION.
		if (notificationAction == null) {
			if (!STANDARD_MCE_ACTION_TYPES.contains(typeName) && MceNotificationActionRegistry.unknownAction != null) {
				notificationAction = MceNotificationActionRegistry.unknownAction;
			} else {
				notificationAction = DEFAULT_ACTION;
			}
		}
		
		return notificationAction;
	}
	
	/**
	 * Plain static field with no volatile, so a value set on one thread is not guaranteed visible
	 * on another.
	 */
	public static MceNotificationAction unknownAction = null;
	
	public static MceNotificationAction getUnknownAction() {
		return unknownAction;
	}
	
	/**
	 * Sets the action for action type names that have no registered action.
	 *
	 * @param action A custom notification action from your app
	 */
	public static void setUnknownAction(MceNotificationAction action) {
		unknownAction = action;
	}
	
	/**
	 * Registers a notification action from the app for an action type name.
	 *
	 * @param typeName The action type name for which the notification has been registered
	 * @param notificationAction An implementation of {@link MceNotificationAction} or null to unregister
	 */
	public static void registerNotificationAction(String typeName, MceNotificationAction notificationAction) {
		// Passing null unregisters, so the type falls back to the default action again.
		// Re-registering a name replaces the previous action.
		if (notificationAction == null) {
			TYPE_TO_ACTION.remove(typeName);
		}
		else {
			TYPE_TO_ACTION.put(typeName, notificationAction);
		}
	}
}

/*
 * Passes the SDK's broadcast intents on to an application-supplied EventBroadcastHandler.
 * handleBroadcast checks the intent's action first: any action other than the SDK notifier goes
 * straight to onNonMceBroadcast. A notifier intent carries a feedback name that selects one
 * handler callback. That callback's payload comes from a nested extras bundle and, for several
 * kinds, is parsed from JSON strings into model objects. Attribute operations are wrapped in the
 * nested AttributeOperationEvent before delivery, and lookup or parse failures are logged rather
 * than thrown.
 */
package com.ibm.mce.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.beacons.IBeaconsJson;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.location.LocationUtil;
import com.ibm.mce.sdk.location.MceLocationJson;
import com.ibm.mce.sdk.notification.NotificationsUtility;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.util.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; all routing goes through the static handleBroadcast.
 */
public class EventBroadcastUtil {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5725E28, 5725S01, 5725I03\n© Copyright Acme Ltd. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Ltd.\n\n";
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "EventBroadcastUtil";

    /**
     * Calls at most one handler callback per intent. It returns without calling any callback when
     * a notifier intent has no FEEDBACK_KEY, when the feedback name matches no action, or when
     * parsing fails. For example, a feedback name whose ordinal is 1 leads to onSdkRegistered.
     */
    public static void handleBroadcast(Context context, Intent intent, EventBroadcastHandler handler) {
        try {
            Logger.d(TAG, "broadcast received: notification = " + intent.getAction());
            // A null action throws here, and the outer catch logs it. Only this exact action
            // counts as SDK traffic; every other action reaches onNonMceBroadcast at the end.
            if (intent.getAction().equals("com.ibm.mce.sdk.NOTIFIER")) {
                String extra = intent.getStringExtra("FEEDBACK_KEY");
                // Without a feedback name nothing is dispatched and control reaches the plain
                // return below.
                if (extra != null) {
                    // One payload bundle is shared by all cases. The cases that read it assume it
                    // exists, so a null bundle raises a NullPointerException that only the outer
                    // Throwable catch handles.
                    Bundle bundleExtras = intent.getBundleExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS");
                    try {
                        // Cases follow the declaration order of the feedback broadcast actions
                        switch (Constants.Feedback.BroadcastAction.valueOf(extra).ordinal()) {
                            case 0:
                                try {
                                    Logger.d(TAG, "Broadcast receiver received a notification");
                                    NotificationDetails notificationDetails = NotificationsUtility.extractNotificationDetails(context, bundleExtras);
                                    // Details are extracted before these keys are removed, so the
                                    // extractor still sees them. The handler then gets only the
                                    // remaining custom extras.
                                    bundleExtras.remove("alert");
                                    bundleExtras.remove("mce");
                                    handler.onMessage(context, notificationDetails, bundleExtras);
                                    return;
                                } catch (JSONException e2) {
                                    Logger.e(TAG, "Failed to parse delivery channel message", e2);
                                    return;
                                }
                            case 1:
                                Logger.d(TAG, "Broadcast receiver received an sdk registration event");
                                handler.onSdkRegistered(context);
                                return;
                            case 2:
                                Logger.d(TAG, "Broadcast receiver received a delivery channel registration event");
                                handler.onDeliveryChannelRegistered(context);
                                return;
                            case 4:
                                Logger.d(TAG, "Broadcast receiver received a registration error");
                                // The error id is read from the intent itself, not from the
                                // payload bundle.
                                handler.onC2dmError(context, intent.getStringExtra("com.ibm.mce.sdk.ERROR_ID_EXTRA"));
                                return;
                            case 5:
                                Logger.d(TAG, "Broadcast receiver received a session start event");
                                // EVENT_TIME is taken as epoch milliseconds. Bundle.getLong
                                // returns 0 for a missing key, which gives Date(0).
                                handler.onSessionStart(context, new Date(bundleExtras.getLong("com.ibm.mce.sdk.EVENT_TIME")));
                                return;
                            case 6:
                                Logger.d(TAG, "Broadcast receiver received a session end event");
                                // SESSION_LENGTH is passed on as the raw long from the bundle,
                                // with no conversion.
                                handler.onSessionEnd(context, new Date(bundleExtras.getLong("com.ibm.mce.sdk.EVENT_TIME")), bundleExtras.getLong("com.ibm.mce.sdk.SESSION_LENGTH"));
                                return;
                            case 7:
                                Logger.d(TAG, "Broadcast receiver received a notification event");
                                // Bundle.getString returns null for absent keys, so the push type
                                // and action strings may reach the handler as null.
                                handler.onNotificationAction(context, new Date(bundleExtras.getLong("com.ibm.mce.sdk.EVENT_TIME")), bundleExtras.getString("com.ibm.mce.sdk.PUSH_TYPE"), bundleExtras.getString("com.ibm.mce.sdk.ACTION_TYPE"), bundleExtras.getString("com.ibm.mce.sdk.ACTION_VALUE"));
                                return;
                            case 8:
                                Logger.d(TAG, "Broadcast receiver received a attributes operation event");
                                // An unknown type name makes valueOf throw
                                // IllegalArgumentException, which is logged by the catch below. A
                                // null name throws NullPointerException, which the outer catch
                                // handles.
                                AttributesOperation.Type operationType = AttributesOperation.Type.valueOf(bundleExtras.getString("com.ibm.mce.sdk.OPERATION_TYPE"));
                                List<Attribute> attributes;
                                List<String> attributeKeys;
                                // Exactly one list in the event is non-null. Ordinal 0 fills
                                // attributes and ordinal 1 fills attributeKeys.
                                switch (operationType.ordinal()) {
                                    case 0:
                                        // Operation carrying full attributes
                                        attributes = AttributeJson.fromJSONArray(new JSONArray(bundleExtras.getString("com.ibm.mce.sdk.ATTRIBUTES")));
                                        handler.onAttributesOperation(context, new AttributeOperationEvent(operationType, attributes, null));
                                        return;
                                    case 1:
                                        // Operation carrying only attribute keys
                                        attributeKeys = DeliveryChannelImpl.StringJson.fromJSONArray(new JSONArray(bundleExtras.getString("com.ibm.mce.sdk.ATTRIBUTE_KEYS")));
                                        handler.onAttributesOperation(context, new AttributeOperationEvent(operationType, null, attributeKeys));
                                        return;
                                    // Any other operation type returns quietly without calling the
                                    // handler.
                                    default:
                                        return;
                                }
                            case 9:
                                Logger.d(TAG, "Broadcast receiver received a send events event");
                                // The events arrive as a JSON array string. Malformed JSON ends in
                                // the JSONException catch below, which logs it with the feedback
                                // name.
                                handler.onEventsSend(context, EventJson.fromJSONArray(new JSONArray(bundleExtras.getString("com.ibm.mce.sdk.EVENTS"))));
                                return;
                            case 10:
                                Logger.d(TAG, "Broadcast receiver received an illegal notification event");
                                // Both targets must be read before their extras are removed a few
                                // lines down, or they would be lost.
                                String intentPackage = intent.getStringExtra("com.ibm.mce.sdk.INTENT_PACKAGE");
                                String intentAction = intent.getStringExtra("com.ibm.mce.sdk.INTENT_ACTION");
                                intent.removeExtra("com.ibm.mce.sdk.INTENT_PACKAGE");
                                intent.removeExtra("com.ibm.mce.sdk.INTENT_ACTION");
                                intent.removeExtra("FEEDBACK_KEY");
                                intent.removeExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS");
                                // The intent is re-addressed to the package and action that were
                                // stored as extras, replacing the notifier action.
                                intent.setPackage(intentPackage);
                                intent.setAction(intentAction);
                                // Payload entries are copied back as top-level extras. The handler
                                // therefore gets an intent with a flat payload and without the
                                // SDK's wrapper keys.
                                intent.putExtras(bundleExtras);
                                handler.onIllegalNotification(context, intent);
                                return;
                            case 11:
                                Logger.d(TAG, "Broadcast receiver received a sdk registration changed event");
                                handler.onSdkRegistrationChanged(context);
                                return;
                            case 12:
                                Logger.d(TAG, "Broadcast receiver received a sdk registration updated event");
                                handler.onSdkRegistrationUpdated(context);
                                return;
                            case 13:
                                try {
                                    // Geofence cases 13 to 15 parse the same GEOFENCE JSON and
                                    // differ only in the event type: enter, exit or dwell.
                                    handler.onLocationEvent(context, MceLocationJson.locationFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.GEOFENCE"))), EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.enter);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 14:
                                try {
                                    handler.onLocationEvent(context, MceLocationJson.locationFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.GEOFENCE"))), EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.exit);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 15:
                                try {
                                    handler.onLocationEvent(context, MceLocationJson.locationFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.GEOFENCE"))), EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.dwell);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 16:
                                try {
                                    // iBeacon cases 16 to 18 read the IBEACON key instead and
                                    // report LocationType.ibeacon.
                                    handler.onLocationEvent(context, IBeaconsJson.iBeaconFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.IBEACON"))), EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.enter);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 17:
                                try {
                                    handler.onLocationEvent(context, IBeaconsJson.iBeaconFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.IBEACON"))), EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.exit);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 18:
                                try {
                                    handler.onLocationEvent(context, IBeaconsJson.iBeaconFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.IBEACON"))), EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.dwell);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            case 19:
                                try {
                                    Location location;
                                    // The location key is optional. When it is absent,
                                    // onLocationUpdate receives null, so handlers must accept a
                                    // null location.
                                    if (bundleExtras.containsKey("com.ibm.mce.sdk.LOCATION")) {
                                        location = LocationUtil.locationFromJSON(new JSONObject(bundleExtras.getString("com.ibm.mce.sdk.LOCATION")));
                                    } else {
                                        location = null;
                                    }
                                    handler.onLocationUpdate(context, location);
                                } catch (JSONException jsonException) {
                                    // Malformed location data is dropped without logging
                                }
                                return;
                            default:
                                // Reached by any ordinal without a case above; it is logged like
                                // an unknown name.
                                Logger.e(TAG, "Unknown broadcast notification: " + extra);
                                return;
                        }
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Thrown by valueOf when the feedback name matches no broadcast action.
                        Logger.e(TAG, "Unknown broadcast notification: " + extra, illegalArgumentException);
                    } catch (JSONException jsonException) {
                        Logger.e(TAG, "Failed to parse json: " + extra, jsonException);
                    } catch (ParseException parseException) {
                        // ParseException is a checked exception declared by one of the parsing
                        // helpers called in this block.
                        Logger.e(TAG, "Failed to parse json: " + extra, parseException);
                    }
                }
                return;
            }
            handler.onNonMceBroadcast(context, intent);
        } catch (Throwable throwable) {
            // This catch-all stops any runtime failure, such as a null bundle or action, from
            // reaching the caller.
            Logger.e(TAG, "Failed recieve broadcast", throwable);
        }
    }

    /**
     * Carries an attributes operation to the handler. Its constructor is private, so only
     * handleBroadcast creates instances. The fields are public and not final, so receivers can
     * change them.
     */
    public static class AttributeOperationEvent implements AttributesOperation {
        public List<String> attributeKeys;
        public List<Attribute> attributes;
        public Type type;

        /**
         * The lists are stored as given, and handleBroadcast always passes null for one of them.
         */
        private AttributeOperationEvent(Type type, List<Attribute> attributes, List<String> attributeKeys) {
            this.attributes = attributes;
            this.attributeKeys = attributeKeys;
            this.type = type;
        }

        @Override
        public List<String> getAttributeKeys() {
            // Null when the event was built from full attributes (type ordinal 0).
            return this.attributeKeys;
        }

        @Override
        public List<Attribute> getAttributes() {
            // Null when the event was built from keys only (type ordinal 1).
            return this.attributes;
        }

        @Override
        public Type getType() {
            return this.type;
        }

        @Override
        public boolean isChannel() {
            // Always false for events built by this class.
            return false;
        }
    }
}

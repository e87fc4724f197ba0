/*
 * Handles a tapped notification action from the intent's extras. It first cancels the
 * notification, then passes the action's type, name, payload JSON, value and string extras to the
 * handler registered for the type. After that it queues a simpleNotification event and broadcasts
 * feedback carrying the same timestamp. Any failure along the way is logged and the rest of the
 * steps are skipped.
 */
package com.ibm.mce.sdk.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives a tapped notification action: closes the notification, runs the action registered
 * for its type, queues a "simpleNotification" event and broadcasts NOTIFICATION_ACTION.
 */
public class NotifActionReceiver extends BroadcastReceiver {
    public static final String TAG = "NotifActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // Without extras nothing happens at all: no cancel, no handler, no event.
            if (extras == null) {
                return;
            }
            // Cancels when the cancel flag is true or an id is present; with the flag set but no
            // id the default 0 is cancelled.
            if (intent.getBooleanExtra("mce.notif.cancel", false) || extras.containsKey("mce.notif.id")) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(intent.getIntExtra("mce.notif.id", 0));
            }
            String type = extras.getString(NotificationsUtility.ACTION_TYPE_EXTRA);
            String name = extras.getString(NotificationsUtility.ACTION_NAME_EXTRA);
            Bundle actionPayload = extras.getBundle(NotificationsUtility.ACTION_PAYLOAD_EXTRA);
            // Copies the action payload's string values into JSON, so the handler gets the payload
            // as one JSON string.
            JSONObject payloadJson = new JSONObject();
            String value = null;
            if (actionPayload != null) {
                for (String key : actionPayload.keySet()) {
                    payloadJson.put(key, actionPayload.getString(key));
                }
                // The value key is read separately because the url and dial handlers, the event
                // attribute and the feedback all use it.
                value = actionPayload.getString(Action.KEY_VALUE);
            }
            Map<String, String> notificationPayload = new HashMap<String, String>();
            // Only String extras go into the map, so numbers, booleans and bundles such as the
            // action payload are left out.
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    notificationPayload.put(key, extras.getString(key));
                }
            }
            Logger.d(TAG, "Notification action " + type + " (" + value + ")");

            // Without a type no handler runs, but the event and feedback below are still sent,
            // with a null type.
            if (type != null) {
                // The last argument is true when some activity is in the foreground at this
                // moment.
                MceNotificationActionRegistry.getNotificationAction(type).handleAction(context, type, name, payloadJson.toString(),
                        value, notificationPayload, MceApplication.getCurrentForegroundActivity() != null);
            }

            List<Attribute> attributes = new LinkedList<Attribute>();
            if (value != null) {
                // A value attribute is added only when the action carries a value; otherwise the
                // event has no attributes.
                attributes.add(new StringAttribute("value", value));
            }
            // One timestamp serves both the event and the feedback, so the two report the same
            // time.
            Date now = new Date();
            EventsManager.addEvent(context, new Event(Constants.Notifications.SIMPLE_NOTIFICATION_EVENT_TYPE, type, now, attributes,
                    extras.getString(NotificationsUtility.ATTRIBUTION_EXTRA), extras.getString(NotificationsUtility.MAILING_ID_EXTRA)), false);

            Bundle feedback = new Bundle();
            feedback.putLong(Constants.Feedback.EVENT_TIME_EXTRA, now.getTime());
            feedback.putString(Constants.Feedback.PUSH_TYPE_EXTRA, Constants.Notifications.SIMPLE_NOTIFICATION_EVENT_TYPE);
            feedback.putString(Constants.Feedback.ACTION_TYPE_EXTRA, type);
            feedback.putString(Constants.Feedback.ACTION_VALUE_EXTRA, value);
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.NOTIFICATION_ACTION, feedback, null);
        } catch (Throwable t) {
            Logger.e(TAG, "Failed to handle notification action", t);
        }
    }
}

/*
 * Receives FCM messages and, once SDK registration has a channel id, copies every data entry into
 * a Bundle. When the data has an "alert" key, the Bundle is attached to a new Intent and passed to
 * DeliveryChannel.handleReceivedMassages. isMceMessage applies the same "alert" test without
 * handling anything. onMessageReceived runs handleMessage with the application context and logs
 * any Throwable instead of letting it escape.
 */
package com.ibm.mce.sdk.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * The MCE Receiver is responsible for receiving messages from Firebase Cloud Messaging
 */
public class FcmMessagingService extends FirebaseMessagingService {
	
	
	public static final String COPYRIGHT = "\n\n" +"Licensed Materials - Property of Northwind Labs\n" +"5725E28, 5725S01, 5725I03\n" 
			+"© Copyright Northwind Labs 2017, ${YEAR}.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

    public static final String TAG = "FcmMessagingService";

    public static void handleMessage (Context ctx, RemoteMessage message) {

        // Before SDK registration, messages are dropped here without being logged or kept.
        if (MceSdk.getRegistrationClient().getRegistrationDetails(ctx).getChannelId() == null) {
            //Registration to SDK has not been made yet
            return;
        }

        //Log message data
        RemoteMessage.Notification notificationData = message.getNotification();
        // The notification body is only logged. It is printed as NULL when the message has no
        // notification payload, and only the data map is forwarded.
        Logger.d(TAG, "Message received: " + message.getFrom() + ", " + message.getMessageId() + " , " + message.getMessageType() + " , " + ((notificationData != null) ? notificationData.getBody() : "NULL"));

        //Convert to bundle and forward to MCE SDK
        Map<String, String> data = message.getData();
        if (message.getData() != null) {
            Logger.d(TAG, "data size: " + data.size());

            // Each data value is stored as a string extra under its own key. For example, data
            // {alert: "Hi", id: "7"} becomes a Bundle with both entries.
            Bundle b = new Bundle();
            Iterator<String> keys = data.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                b.putString(key, data.get(key));
                Logger.d(TAG, "Message data key " + key + " = " + data.get(key));
            }

            // Messages without an "alert" key are logged but otherwise ignored, so FCM messages
            // from other senders have no effect here.
            if (data.containsKey("alert")) {
                Intent i = new Intent();
                i.putExtras(b);
                Logger.d(TAG, "Forwarding message to sdk");
                new DeliveryChannel();
                DeliveryChannel.handleReceivedMassages(ctx, i);
            }
        }
    }

    /**
     * Returns false when the data map is null or has no "alert" key. This is the same test
     * handleMessage uses to decide whether to forward.
     */
    public static boolean isMceMessage(RemoteMessage message) {
        boolean ret = false;
        if (message.getData() != null) {
            Map<String, String> data = message.getData();
            ret = data.containsKey("alert");
        }
        return ret;
    }

    @Override
	public void onMessageReceived(RemoteMessage message) {
		// Catching Throwable keeps a failure in the superclass call or in handleMessage from
		// escaping the service callback.
		try {
			super.onMessageReceived(message);
         handleMessage(getApplicationContext(), message);
		} catch (Throwable t) {

            Logger.e(TAG, "Failed handleMessage", t);
		}

    }
}

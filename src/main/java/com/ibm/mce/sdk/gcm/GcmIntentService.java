/*
 * Runs on the IntentService worker thread and handles the intents forwarded by
 * GcmBroadcastReceiver. It asks GoogleCloudMessaging to classify each intent. Send errors are
 * reported as SDK error feedback, deleted-message notices and unknown types are ignored, and real
 * messages go to DeliveryChannel.handleReceivedMassages. Intents with null or empty extras are
 * skipped entirely.
 */
package com.ibm.mce.sdk.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

/**
 * A Service for handling GCM notifications.
 */
public class GcmIntentService extends IntentService {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    public static final String TAG = "GcmIntentService";

    /**
     * IntentService needs a name for its worker thread, and Android needs this no-argument
     * constructor to create the service.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        Logger.d(TAG, "GCM onHandleEvent " + intent.getAction());

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Logger.d(TAG, "GCM onHandleEvent: message type: " + messageType);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; unknown message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Logger.i(TAG, "GCM Send error: " + extras);
                // The whole extras bundle is reported as text, so the error details reach feedback
                // listeners unchanged.
                DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.SDK_ERROR, null, extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // nothing to do
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only this message type reaches the SDK's message handling, and it passes the
                // original intent with its extras intact.
                Logger.d(TAG, "Received GCM message");
                new DeliveryChannel();
                DeliveryChannel.handleReceivedMassages(getApplicationContext(), intent);
            }
        }
    }
}
